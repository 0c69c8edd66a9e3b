// Stand-in for Forge's net.minecraftforge.eventbus.EventBus: a small bus that really dispatches by event type and priority.
package net.minecraftforge.eventbus;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.GenericEvent;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.eventbus.api.SubscribeEvent;

public class EventBus implements IEventBus {
    private static final Pattern CAST_TARGET = Pattern.compile("cannot be cast to class (\\S+)");

    private static final class Listener {
        final Object owner;
        final EventPriority priority;
        final boolean receiveCanceled;
        final Type genericFilter;
        final Consumer<Event> invoker;
        final Consumer<?> lambda;
        volatile Class<?> eventType;

        Listener(Object owner, EventPriority priority, boolean receiveCanceled, Class<?> eventType, Type genericFilter,
                Consumer<Event> invoker, Consumer<?> lambda) {
            this.owner = owner;
            this.priority = priority;
            this.receiveCanceled = receiveCanceled;
            this.eventType = eventType;
            this.genericFilter = genericFilter;
            this.invoker = invoker;
            this.lambda = lambda;
        }
    }

    private final List<Listener> listeners = new CopyOnWriteArrayList<>();
    private final Set<Object> registeredTargets = new HashSet<>();

    @Override
    public synchronized void register(Object target) {
        if (!registeredTargets.add(target)) {
            return;
        }
        boolean byClass = target instanceof Class<?>;
        Class<?> type = byClass ? (Class<?>) target : target.getClass();
        Set<String> seen = new HashSet<>();
        for (Class<?> k = type; k != null && k != Object.class; k = k.getSuperclass()) {
            for (Method method : k.getDeclaredMethods()) {
                SubscribeEvent subscribe = method.getAnnotation(SubscribeEvent.class);
                if (subscribe == null || method.isSynthetic()) {
                    continue;
                }
                boolean isStatic = Modifier.isStatic(method.getModifiers());
                if (byClass && !isStatic) {
                    throw new IllegalArgumentException("Expected @SubscribeEvent method " + method + " to be static because register() was called with a class type");
                }
                if (!byClass && isStatic) {
                    throw new IllegalArgumentException("Expected @SubscribeEvent method " + method + " to NOT be static because register() was called with an instance");
                }
                if (!seen.add(method.getName() + Arrays.toString(method.getParameterTypes()))) {
                    continue;
                }
                addMethod(target, byClass ? null : target, method, subscribe);
            }
        }
    }

    private void addMethod(Object owner, Object instance, Method method, SubscribeEvent subscribe) {
        Class<?>[] params = method.getParameterTypes();
        if (params.length != 1 || !Event.class.isAssignableFrom(params[0])) {
            throw new IllegalArgumentException("Method " + method + " has @SubscribeEvent annotation, but takes " + params.length
                    + " arguments; event handler methods require a single Event argument");
        }
        method.setAccessible(true);
        Type filter = null;
        if (GenericEvent.class.isAssignableFrom(params[0]) && method.getGenericParameterTypes()[0] instanceof ParameterizedType p) {
            Type arg = p.getActualTypeArguments()[0];
            filter = arg instanceof ParameterizedType pa ? pa.getRawType() : (arg instanceof Class<?> ? arg : null);
        }
        Consumer<Event> invoker = event -> {
            try {
                method.invoke(instance, event);
            } catch (InvocationTargetException e) {
                throw EventBus.<RuntimeException>sneaky(e.getCause());
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        };
        insert(new Listener(owner, subscribe.priority(), subscribe.receiveCanceled(), params[0], filter, invoker, null));
    }

    @SuppressWarnings("unchecked")
    private static <E extends Throwable> E sneaky(Throwable t) throws E {
        throw (E) t;
    }

    private void insert(Listener listener) {
        int index = 0;
        while (index < listeners.size() && listeners.get(index).priority.ordinal() <= listener.priority.ordinal()) {
            index++;
        }
        listeners.add(index, listener);
    }

    @Override
    public <T extends Event> void addListener(Consumer<T> consumer) {
        addListener(EventPriority.NORMAL, false, consumer);
    }

    @Override
    public <T extends Event> void addListener(EventPriority priority, Consumer<T> consumer) {
        addListener(priority, false, consumer);
    }

    @Override
    public <T extends Event> void addListener(EventPriority priority, boolean receiveCancelled, Consumer<T> consumer) {
        // Forge resolves a lambda's event type here, at registration, and throws
        // IllegalStateException when it cannot; this stub accepts the listener with a null type
        // instead and settles it during post.
        addConsumer(priority, receiveCancelled, resolveConsumerType(consumer), null, consumer);
    }

    @Override
    public <T extends Event> void addListener(EventPriority priority, boolean receiveCancelled, Class<T> eventType, Consumer<T> consumer) {
        addConsumer(priority, receiveCancelled, eventType, null, consumer);
    }

    @Override
    public <T extends GenericEvent<? extends F>, F> void addGenericListener(Class<F> genericClassFilter, Consumer<T> consumer) {
        addGenericListener(genericClassFilter, EventPriority.NORMAL, consumer);
    }

    @Override
    public <T extends GenericEvent<? extends F>, F> void addGenericListener(Class<F> genericClassFilter, EventPriority priority, Consumer<T> consumer) {
        addConsumer(priority, false, resolveConsumerType(consumer), genericClassFilter, consumer);
    }

    @SuppressWarnings("unchecked")
    private synchronized void addConsumer(EventPriority priority, boolean receiveCancelled, Class<?> type, Type filter, Consumer<?> consumer) {
        Consumer<Event> invoker = (Consumer<Event>) consumer;
        insert(new Listener(consumer, priority, receiveCancelled, type, filter, invoker, type == null ? consumer : null));
    }

    // Lambdas and method references carry no type information; their type is learned from the first cast they reject.
    private static Class<?> resolveConsumerType(Consumer<?> consumer) {
        for (Class<?> k = consumer.getClass(); k != null && k != Object.class; k = k.getSuperclass()) {
            for (Type t : k.getGenericInterfaces()) {
                if (t instanceof ParameterizedType p && p.getRawType() == Consumer.class) {
                    Type arg = p.getActualTypeArguments()[0];
                    if (arg instanceof Class<?> c) {
                        return c;
                    }
                    if (arg instanceof ParameterizedType pa && pa.getRawType() instanceof Class<?> c) {
                        return c;
                    }
                }
            }
        }
        return null;
    }

    @Override
    public synchronized void unregister(Object object) {
        registeredTargets.remove(object);
        listeners.removeIf(listener -> listener.owner == object);
    }

    @Override
    public boolean post(Event event) {
        for (Listener listener : listeners) {
            if (event.isCanceled() && !listener.receiveCanceled) {
                continue;
            }
            if (listener.genericFilter != null
                    && (!(event instanceof GenericEvent<?> generic) || generic.getGenericType() != listener.genericFilter)) {
                continue;
            }
            Class<?> type = listener.eventType;
            if (type != null) {
                if (type.isInstance(event)) {
                    listener.invoker.accept(event);
                }
                continue;
            }
            try {
                callUntyped(listener, event);
            } catch (ClassCastException e) {
                if (!learnType(listener, e)) {
                    throw e;
                }
            }
        }
        return event.isCancelable() && event.isCanceled();
    }

    private static void callUntyped(Listener listener, Event event) {
        listener.invoker.accept(event);
    }

    // A cast rejected by the lambda's own entry (no frame of handler code above this bus) names the listener's event type.
    private static boolean learnType(Listener listener, ClassCastException e) {
        StackTraceElement[] trace = e.getStackTrace();
        String lambdaName = listener.lambda.getClass().getName();
        int first = 0;
        while (first < trace.length && trace[first].getClassName().equals(lambdaName)) {
            first++;
        }
        if (first >= trace.length || !trace[first].getClassName().equals(EventBus.class.getName())
                || !trace[first].getMethodName().equals("callUntyped") || e.getMessage() == null) {
            return false;
        }
        Matcher matcher = CAST_TARGET.matcher(e.getMessage());
        if (!matcher.find()) {
            return false;
        }
        try {
            Class<?> type = Class.forName(matcher.group(1), false, listener.lambda.getClass().getClassLoader());
            listener.eventType = type;
            return true;
        } catch (ClassNotFoundException notFound) {
            return false;
        }
    }

    @Override
    public List<Object> listenerOwners() {
        List<Object> owners = new ArrayList<>();
        for (Listener listener : listeners) {
            owners.add(listener.owner);
        }
        return owners;
    }
}
