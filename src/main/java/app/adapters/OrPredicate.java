/*
 * Combines two predicates so that test is true when either accepts the value; PredicateHelpers.or
 * builds it, and it can be combined again through the same helpers.
 */
package app.adapters;

import androidx.core.util.Predicate;

public final class OrPredicate implements Predicate {

  public final Predicate first;
  public final Predicate second;

  public OrPredicate(Predicate first, Predicate second) {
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
    // Short-circuits: second is tested only when first returns false.
    return PredicateHelpers.testOr(first, second, object);
  }
}
