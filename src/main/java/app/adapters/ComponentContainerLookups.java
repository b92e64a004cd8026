/*
 * Static helpers over a Firebase ComponentContainer that wrap a Class in Qualified.unqualified
 * before lookup, or take a Qualified directly, and return the instance, a Deferred, a Provider or
 * a set of the service type.
 */
package app.adapters;

import com.google.firebase.components.ComponentContainer;
import com.google.firebase.components.Qualified;
import com.google.firebase.inject.Deferred;
import com.google.firebase.inject.Provider;

import java.util.Set;

/**
 * Adapter methods
 */
public final class ComponentContainerLookups {

    //region Injection

    public static Object getService(ComponentContainer container, Class clazz) {
        return container.get(Qualified.unqualified(clazz));
    }

    /**
     * Returns null instead of failing when the container has no provider for the qualified type;
     * otherwise returns the provider's current value.
     */
    public static Object getServiceOrNull(ComponentContainer container, Qualified clazz) {
        Provider provider = container.getProvider(clazz);
        if (provider == null) {
            return null;
        }
        return provider.get();
    }

    public static Deferred getDeferredService(ComponentContainer container, Class clazz) {
        return container.getDeferred(Qualified.unqualified(clazz));
    }

    public static Provider getServiceProvider(ComponentContainer container, Class clazz) {
        return container.getProvider(Qualified.unqualified(clazz));
    }

    /**
     * Resolves the set through its provider and casts it, unlike getSetOfService, which asks the
     * container for the set directly.
     */
    public static Set getSetService(ComponentContainer container, Qualified clazz) {
        return (Set) container.setOfProvider(clazz).get();
    }

    public static Set getSetOfService(ComponentContainer container, Class clazz) {
        return container.setOf(Qualified.unqualified(clazz));
    }

    public static Provider getSetServiceProvider(ComponentContainer container, Class clazz) {
        return container.setOfProvider(Qualified.unqualified(clazz));
    }

    //endregion
}
