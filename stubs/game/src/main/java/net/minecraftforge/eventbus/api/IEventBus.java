// Stand-in for Forge's event bus: subscribers by event type, posting, cancellation.
package net.minecraftforge.eventbus.api;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

import net.jodah.typetools.TypeResolver;

public interface IEventBus {
    void register(Object target);

    <T extends Event> void addListener(Consumer<T> listener);

    boolean post(Event event);

    static IEventBus create() {
        return new Bus();
    }

    /**
     * Listeners run in the order they were added, with none of Forge's priorities.
     */
    final class Bus implements IEventBus {
        private record Listener(Class<?> type, Consumer<Event> handler) {
        }

        private final List<Listener> listeners = new CopyOnWriteArrayList<>();

        /** A Class subscribes its static @SubscribeEvent methods, an object its instance ones. */
        @Override
        public void register(Object target) {
            boolean isClass = target instanceof Class;
            Class<?> type = isClass ? (Class<?>) target : target.getClass();
            for (Method method : type.getDeclaredMethods()) {
                // Annotated methods without exactly one parameter are skipped silently, where
                // Forge throws.
                if (method.isAnnotationPresent(SubscribeEvent.class) && Modifier.isStatic(method.getModifiers()) == isClass
                        && method.getParameterCount() == 1) {
                    method.setAccessible(true);
                    listeners.add(new Listener(method.getParameterTypes()[0], event -> {
                        try {
                            method.invoke(isClass ? null : target, event);
                        } catch (InvocationTargetException e) {
                            throw e.getCause() instanceof RuntimeException r ? r : new RuntimeException(e.getCause());
                        } catch (IllegalAccessException e) {
                            throw new IllegalStateException(e);
                        }
                    }));
                }
            }
        }

        @Override
        @SuppressWarnings("unchecked")
        public <T extends Event> void addListener(Consumer<T> listener) {
            Class<?> type = TypeResolver.resolveRawArgument(Consumer.class, listener.getClass());
            if (type == TypeResolver.Unknown.class) {
                throw new IllegalArgumentException("Cannot find the event type of " + listener);
            }
            listeners.add(new Listener(type, event -> ((Consumer<Event>) (Consumer<?>) listener).accept(event)));
        }

        /** Listeners after a cancellation are skipped; returns whether the event was cancelled. */
        @Override
        public boolean post(Event event) {
            for (Listener listener : listeners) {
                // Stops at the first cancellation, while Forge still calls the listeners that
                // receive cancelled events.
                if (event.isCanceled()) {
                    break;
                }
                if (listener.type.isInstance(event)) {
                    listener.handler.accept(event);
                }
            }
            return event.isCanceled();
        }
    }
}
