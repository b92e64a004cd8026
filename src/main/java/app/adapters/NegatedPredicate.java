/*
 * Inverts a wrapped predicate: test returns the opposite of the inner result, and further and, or
 * or negate calls wrap this object again through PredicateHelpers.
 */
package app.adapters;

import androidx.core.util.Predicate;

public final class NegatedPredicate implements Predicate {

  public final Predicate predicate;

  public NegatedPredicate(Predicate predicate) {
    this.predicate = predicate;
  }

  @Override
  public Predicate and(Predicate predicate) {
    return PredicateHelpers.and(this, predicate);
  }

  @Override
  public Predicate negate() {
    // Negating builds a new wrapper around this one rather than handing back the inner predicate.
    return PredicateHelpers.negate(this);
  }

  @Override
  public Predicate or(Predicate predicate) {
    return PredicateHelpers.or(this, predicate);
  }

  @Override
  public final boolean test(Object object) {
    return PredicateHelpers.testNegate(predicate, object);
  }
}
