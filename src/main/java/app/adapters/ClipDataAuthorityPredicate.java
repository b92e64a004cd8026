/*
 * Predicate that checks a Uri against the authority string fixed at construction, leaving the
 * decision to IntentSanitizer.Builder._lambda$allowClipDataUriWithAuthority$11; and, or and negate
 * wrap it through PredicateHelpers.
 */
package app.adapters;

import android.net.Uri;

import androidx.core.content.IntentSanitizer;
import androidx.core.util.Predicate;

public final class ClipDataAuthorityPredicate implements Predicate {

  public final String authority;

  public ClipDataAuthorityPredicate(String authority) {
    this.authority = authority;
  }

  @Override
  public Predicate and(Predicate predicate) {
    return PredicateHelpers.and(this, predicate);
  }

  @Override
  public Predicate negate() {
    return PredicateHelpers.negate(this);
  }

  @Override
  public Predicate or(Predicate predicate) {
    return PredicateHelpers.or(this, predicate);
  }

  @Override
  public final boolean test(Object object) {
    // The argument must be a Uri, otherwise the cast throws ClassCastException.
    return IntentSanitizer.Builder._lambda$allowClipDataUriWithAuthority$11(authority, (Uri) object);
  }
}
