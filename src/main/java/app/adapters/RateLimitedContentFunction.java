package app.adapters;

import com.google.firebase.inappmessaging.internal.InAppMessageStreamManager;
import com.google.internal.firebase.inappmessaging.v1.CampaignProto;

import io.reactivex.functions.Function;

/**
 * Passes the rate-limit result to {@link InAppMessageStreamManager} and maps it to the held campaign content.
 */
public final class RateLimitedContentFunction implements Function<Boolean, CampaignProto.ThickContent> {

    public final CampaignProto.ThickContent content;

    public RateLimitedContentFunction(CampaignProto.ThickContent content) {this.content = content;}

    @Override
    public final CampaignProto.ThickContent apply(Boolean input) throws Exception {
        // The Boolean is passed on only for the side effect; whatever its value, the same held
        // content is returned. An exception here reaches the Rx chain as an error.
        InAppMessageStreamManager._lambda$getContentIfNotRateLimited$24(content, input);
        return content;
    }

}
