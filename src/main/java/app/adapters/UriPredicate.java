/*
 * Predicate over Uri values that leaves its test to IntentSanitizer.Builder._lambda$new$6; and, or
 * and negate return AndPredicate, OrPredicate or NegatedPredicate wrappers through
 * PredicateHelpers.
 */
package app.adapters;

import android.net.Uri;

import androidx.core.content.IntentSanitizer;
import androidx.core.util.Predicate;

public final class UriPredicate implements Predicate {

  // Singleton
  public static final UriPredicate instance = new UriPredicate();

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
    // An argument that is not a Uri throws ClassCastException; null passes the cast.
    return IntentSanitizer.Builder._lambda$new$6((Uri) object);
  }
}
