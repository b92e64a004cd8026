/*
 * Predicate over strings that leaves its test to IntentSanitizer.Builder._lambda$new$4; and, or
 * and negate return AndPredicate, OrPredicate or NegatedPredicate wrappers through
 * PredicateHelpers.
 */
package app.adapters;

import androidx.core.content.IntentSanitizer;
import androidx.core.util.Predicate;

public final class ExtraStringPredicate implements Predicate {

  // Singleton
  public static final ExtraStringPredicate instance = new ExtraStringPredicate();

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
    // An argument that is not a String throws ClassCastException; null passes the cast and reaches
    // the delegate.
    return IntentSanitizer.Builder._lambda$new$4((String) object);
  }
}
