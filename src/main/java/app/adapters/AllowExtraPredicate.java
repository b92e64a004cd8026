/*
 * Predicate that leaves its test to IntentSanitizer.Builder._lambda$allowExtra$14. Its and, or and
 * negate methods use PredicateHelpers to wrap this instance in AndPredicate, OrPredicate or
 * NegatedPredicate.
 */
package app.adapters;

import androidx.core.content.IntentSanitizer;
import androidx.core.util.Predicate;

public final class AllowExtraPredicate implements Predicate {

  // Singleton
  public static final AllowExtraPredicate instance = new AllowExtraPredicate();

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
    return IntentSanitizer.Builder._lambda$allowExtra$14(object);
  }
}
