/*
 * ComponentFactory that returns the object stored at construction on every create call, after
 * passing it and the container to Component._lambda$of$2; no new object is built per call.
 */
package app.adapters;

import com.google.firebase.components.Component;
import com.google.firebase.components.ComponentContainer;
import com.google.firebase.components.ComponentFactory;

public final class ComponentValueFactory implements ComponentFactory {

  public final Object component;

  public ComponentValueFactory(Object component) {
    this.component = component;
  }

  @Override
  public final Object create(ComponentContainer componentContainer) {
    Object component = this.component;
    Component._lambda$of$2(component, componentContainer);
    return component;
  }
}
