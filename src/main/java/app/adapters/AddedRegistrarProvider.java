/*
 * Wraps a ComponentRegistrar as a Provider: get passes the registrar to
 * ComponentRuntime.Builder._lambda$addComponentRegistrar$0 and then returns that same registrar.
 */
package app.adapters;

import com.google.firebase.components.ComponentRegistrar;
import com.google.firebase.components.ComponentRuntime;
import com.google.firebase.inject.Provider;

public final class AddedRegistrarProvider implements Provider {

  public final ComponentRegistrar register;

  public AddedRegistrarProvider(ComponentRegistrar register) {
    this.register = register;
  }

  @Override
  public final Object get() {
    ComponentRegistrar register = this.register;
    ComponentRuntime.Builder._lambda$addComponentRegistrar$0(register);
    // The stored registrar itself is returned, not anything produced by the call above.
    return register;
  }
}
