/*
 * Predicate that tests a Uri against the string fixed at construction through
 * IntentSanitizer.Builder._lambda$allowExtraOutput$16; and, or and negate wrap it through
 * PredicateHelpers.
 */
package app.adapters;

import android.net.Uri;

import androidx.core.content.IntentSanitizer;
import androidx.core.util.Predicate;

public final class ExtraOutputPredicate implements Predicate {

  public final String value;

  public ExtraOutputPredicate(String value) {
    this.value = value;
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
    // An argument that is not a Uri throws ClassCastException at the cast.
    return IntentSanitizer.Builder._lambda$allowExtraOutput$16(value, (Uri) object);
  }
}
