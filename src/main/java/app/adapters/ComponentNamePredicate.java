/*
 * Predicate that casts its argument to ComponentName and lets
 * IntentSanitizer.Builder._lambda$allowAnyComponent$10 decide; and, or and negate build combined
 * predicates through PredicateHelpers.
 */
package app.adapters;

import android.content.ComponentName;

import androidx.core.content.IntentSanitizer;
import androidx.core.util.Predicate;

public final class ComponentNamePredicate implements Predicate {

  // Singleton
  public static final ComponentNamePredicate instance = new ComponentNamePredicate();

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
    // Any argument that is not a ComponentName throws ClassCastException before the delegate runs.
    return IntentSanitizer.Builder._lambda$allowAnyComponent$10((ComponentName) object);
  }
}
