package app.adapters;

import android.content.ClipData;

import androidx.core.util.Predicate;

/**
 * Wraps a {@link java.util.function.Predicate} over clip data items as an androidx {@link Predicate}.
 */
public final class ClipItemPredicate implements Predicate<ClipData.Item> {

    public final java.util.function.Predicate<ClipData.Item> predicate;

    /**
     * Bridges java.util.function to the androidx Predicate. Results and exceptions pass through
     * unchanged from the wrapped predicate.
     */
    public ClipItemPredicate(java.util.function.Predicate<ClipData.Item> predicate) {this.predicate = predicate;}

    @Override
    public final boolean test(ClipData.Item input) {
        return predicate.test(input);
    }

}
