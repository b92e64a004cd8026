/*
 * EventListener.Factory that returns one shared listener for every call, after passing that
 * listener and the call to EventListener.l.
 */
package app.adapters;

import okhttp3.Call;
import okhttp3.EventListener;

public final class EventListenerFactory implements EventListener.Factory {

  public final EventListener eventListener;

  public EventListenerFactory(EventListener eventListener) {
    this.eventListener = eventListener;
  }

  @Override
  public final EventListener create(Call call) {
    EventListener eventListener = this.eventListener;
    EventListener.l(eventListener, call);
    return eventListener;
  }
}
