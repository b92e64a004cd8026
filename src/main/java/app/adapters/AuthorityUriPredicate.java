/*
 * Holds one authority string and answers each URI test by passing that authority and the URI to a
 * static check in IntentSanitizer.Builder.
 */
package app.adapters;

import android.net.Uri;

import androidx.core.content.IntentSanitizer;
import androidx.core.util.Predicate;

/**
 * URI predicate bound to an authority, delegating to {@link IntentSanitizer.Builder}.
 */
public final class AuthorityUriPredicate implements Predicate<Uri> {

    public final String authority;

    public AuthorityUriPredicate(String authority) {this.authority = authority;}

    @Override
    public final boolean test(Uri input) {
        return IntentSanitizer.Builder._lambda$allowDataWithAuthority$8(authority, input);
    }

}
