package app.adapters;

import androidx.core.content.IntentSanitizer;
import androidx.core.util.Predicate;

/**
 * Extra-value predicate that delegates to a check inside {@link IntentSanitizer.Builder}.
 */
public final class ExtraAllowPredicate implements Predicate<Object> {

    public static final ExtraAllowPredicate instance = new ExtraAllowPredicate();

    @Override
    public final boolean test(Object input) {
        // Accepts any extra value type; the decision rests entirely on
        // IntentSanitizer.Builder._lambda$allowExtra$12.
        return IntentSanitizer.Builder._lambda$allowExtra$12(input);
    }

}
