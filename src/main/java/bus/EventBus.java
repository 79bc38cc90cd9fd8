package bus;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.SubscriberMethod;
import org.greenrobot.eventbus.meta.SubscriberInfo;
import org.greenrobot.eventbus.meta.SubscriberInfoIndex;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

/**
 * The app's one event bus, over greenrobot's EventBus: register, unregister and post on a single
 * shared instance; subscribers mark their handlers with @Subscribe. Handlers of anonymous and
 * other non-public subscriber classes are made callable too, as they are on Android.
 */
public class EventBus {
    private static final EventBus INSTANCE = new EventBus();

    private final org.greenrobot.eventbus.EventBus bus =
            org.greenrobot.eventbus.EventBus.builder().addIndex(new AccessibleIndex()).build();

    public static EventBus getDefault() {
        // getDefault and getInstance return the same bus.
        return INSTANCE;
    }

    public static EventBus getInstance() {
        return INSTANCE;
    }

    public void register(Object subscriber) {
        bus.register(subscriber);
    }

    public void unregister(Object subscriber) {
        bus.unregister(subscriber);
    }

    public void post(Object event) {
        bus.post(event);
    }

    /** Lists a class's own @Subscribe methods, each set accessible. */
    static final class AccessibleIndex implements SubscriberInfoIndex {
        @Override
        public SubscriberInfo getSubscriberInfo(final Class<?> subscriberClass) {
            final List<SubscriberMethod> methods = new ArrayList<>();
            // getDeclaredMethods lists only this class's methods; the bus asks again for each
            // superclass.
            for (Method m : subscriberClass.getDeclaredMethods()) {
                Subscribe s = m.getAnnotation(Subscribe.class);
                // Only public methods with exactly one parameter count; any other @Subscribe
                // method is skipped without an error.
                if (s != null && Modifier.isPublic(m.getModifiers()) && m.getParameterTypes().length == 1) {
                    // Lets a public handler be invoked even when its declaring class is not
                    // public.
                    m.setAccessible(true);
                    methods.add(new SubscriberMethod(m, m.getParameterTypes()[0], s.threadMode(), s.priority(), s.sticky()));
                }
            }
            return new SubscriberInfo() {
                @Override
                public Class<?> getSubscriberClass() {
                    return subscriberClass;
                }

                @Override
                public SubscriberMethod[] getSubscriberMethods() {
                    // A new array on each call, so callers may change it freely.
                    return methods.toArray(new SubscriberMethod[0]);
                }

                @Override
                public SubscriberInfo getSuperSubscriberInfo() {
                    return null;
                }

                @Override
                public boolean shouldCheckSuperclass() {
                    return true;
                }
            };
        }
    }
}
