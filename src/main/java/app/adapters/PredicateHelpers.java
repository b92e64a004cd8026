/*
 * Builds the AndPredicate, OrPredicate and NegatedPredicate wrappers and evaluates them with
 * short-circuit logic.
 */
package app.adapters;

import androidx.core.util.Predicate;

import java.util.Objects;

public final class PredicateHelpers {

  @SuppressWarnings("WeakerAccess")
  public static Predicate and(Predicate instance, Predicate other) {
    // Only the second predicate is null-checked, so a null other throws NullPointerException here,
    // while a null instance fails only later, in test.
    Objects.requireNonNull(other);
    return new AndPredicate(instance, other);
  }

  @SuppressWarnings("WeakerAccess")
  public static Predicate negate(Predicate instance) {
    return new NegatedPredicate(instance);
  }

  @SuppressWarnings("WeakerAccess")
  public static Predicate or(Predicate instance, Predicate other) {
    Objects.requireNonNull(other);
    return new OrPredicate(instance, other);
  }

  public static boolean testAnd(Predicate first, Predicate second,  Object value) {
    // For example, if first rejects the value, second is never called and the result is false.
    return first.test(value) && second.test(value);
  }

  public static boolean testNegate(Predicate predicate,  Object value) {
    return !predicate.test(value);
  }

  public static boolean testOr(Predicate first, Predicate second,  Object value) {
    // For example, if first accepts the value, second is skipped and the result is true.
    return first.test(value) || second.test(value);
  }

}
