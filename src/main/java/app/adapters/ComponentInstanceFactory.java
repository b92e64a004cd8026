/*
 * ComponentFactory that always returns the one object given to its constructor, after passing that
 * object and the requesting container to Component._lambda$of$1; repeated create calls share the
 * object.
 */
package app.adapters;

import com.google.firebase.components.Component;
import com.google.firebase.components.ComponentContainer;
import com.google.firebase.components.ComponentFactory;

public final class ComponentInstanceFactory implements ComponentFactory {

  public final Object instance;

  public ComponentInstanceFactory(Object instance) {
    this.instance = instance;
  }

  @Override
  public final Object create(ComponentContainer componentContainer) {
    Object instance = this.instance;
    Component._lambda$of$1(instance, componentContainer);
    return instance;
  }
}
