/*
 * Mutable record of one service entry: a type, a service class and visible and enabled flags, kept
 * in public fields that default to null and false and are read through getters.
 */
package app.component;

public class ServiceInfo{
    public Class<?>  type;
    public boolean visible;
    public boolean enabled;

    public Class<?> serviceClass;

    public Class<?> getServiceClass() {
        return serviceClass;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public boolean isVisible() {
        return visible;
    }

    public Class<?> getType() {
        return type;
    }
}
