package app.adapters;

import androidx.core.content.IntentSanitizer;
import androidx.core.util.Predicate;

/**
 * String predicate that delegates to a check inside {@link IntentSanitizer.Builder}.
 */
public final class DefaultStringPredicate implements Predicate<String> {

    public static final DefaultStringPredicate instance = new DefaultStringPredicate();

    @Override
    public final boolean test(String input) {
        // No checks of its own; the answer is exactly what IntentSanitizer.Builder._lambda$new$3
        // returns for the input.
        return IntentSanitizer.Builder._lambda$new$3(input);
    }

}
