/*
 * RxJava Function that maps a Boolean to the ThickContent fixed at construction, after passing
 * both of them to InAppMessageStreamManager._lambda$createFirebaseInAppMessageStream$10.
 */
package app.adapters;

import com.google.firebase.inappmessaging.internal.InAppMessageStreamManager;
import com.google.internal.firebase.inappmessaging.v1.CampaignProto;

import io.reactivex.functions.Function;

public final class ThickContentFunction implements Function {

  public final CampaignProto.ThickContent thickContent;

  public ThickContentFunction(CampaignProto.ThickContent thickContent) {
    this.thickContent = thickContent;
  }

  @Override
  public final Object apply(Object object) throws Exception {
    CampaignProto.ThickContent thickContent = this.thickContent;
    InAppMessageStreamManager._lambda$createFirebaseInAppMessageStream$10(thickContent, (Boolean) object);
    // The output is always the stored thickContent, whatever the Boolean was.
    return thickContent;
  }
}
