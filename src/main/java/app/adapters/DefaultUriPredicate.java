package app.adapters;

import android.net.Uri;

import androidx.core.content.IntentSanitizer;
import androidx.core.util.Predicate;

/**
 * URI predicate that delegates to a check inside {@link IntentSanitizer.Builder}.
 */
public final class DefaultUriPredicate implements Predicate<Uri> {

    /**
     * One shared instance; the class has no fields, so every caller can reuse it.
     */
    public static final DefaultUriPredicate instance = new DefaultUriPredicate();

    @Override
    public final boolean test(Uri input) {
        // The result comes only from IntentSanitizer.Builder._lambda$new$1; this class adds no
        // check of its own.
        return IntentSanitizer.Builder._lambda$new$1(input);
    }

}
