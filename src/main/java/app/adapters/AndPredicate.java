/*
 * Combines two predicates so that test is true only when both accept the value;
 * PredicateHelpers.and builds it, and it can be combined again through the same helpers.
 */
package app.adapters;

import androidx.core.util.Predicate;

public final class AndPredicate implements Predicate {

  public final Predicate first;
  public final Predicate second;

  public AndPredicate(Predicate first, Predicate second) {
    this.first = first;
    this.second = second;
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
    // Short-circuits: second is not consulted when first returns false.
    return PredicateHelpers.testAnd(first, second, object);
  }
}
