/*
 * Builds and caches one handler per protobuf message class in a concurrent map, shared through the
 * static instance c. The class's n0_2 info, and whether the class extends w_2, choose the helper
 * strategies and whether t0_2 or s0_2.y builds the handler. b looks up by a message's runtime
 * class.
 */
package y6;

import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;

public final class z0_2 {
    public static final z0_2 c = new z0_2();
    public final ConcurrentHashMap b = new ConcurrentHashMap<>();
    public final h0 a;

    /** Returns the cached handler for the message class, building and caching it on first use. */
    public final <T> d1_2<T> a(Class<T> messageType) {
        Objects.requireNonNull(messageType, "messageType");
        d1_2 handler = (d1_2) b.get(messageType);
        if (handler == null) {
            // Classes outside w_2 are rejected only if e1.a is present and they do not extend it.
            if (!w_2.class.isAssignableFrom(messageType)) {
                Class optionalBase = e1.a;
                if (optionalBase != null && !optionalBase.isAssignableFrom(messageType)) {
                    throw new IllegalArgumentException("Message classes must extend GeneratedMessageV3 or GeneratedMessageLite");
                }
            }
            n0_2 info = a.a.a(messageType);
            // If info.b() is true, the handler is a t0_2 over info.c(); the variant for classes
            // outside w_2 requires a non-null r_2.b.
            if (info.b()) {
                if (w_2.class.isAssignableFrom(messageType)) {
                    handler = new t0_2<>(e1.d, r_2.a, info.c());
                } else {
                    p_2 runtimeSupport = r_2.b;
                    if (runtimeSupport == null) {
                        throw new IllegalStateException("Protobuf runtime is not correctly loaded.");
                    }
                    handler = new t0_2<>(e1.b, runtimeSupport, info.c());
                }
            } else {
                boolean lite = w_2.class.isAssignableFrom(messageType);
                p_2 runtimeSupport = null;
                u0_2 instanceSource;
                f0_2 fieldSource;
                i1_2 fieldSetSupport;
                k0_2 entrySupport;
                if (lite) {
                    // For w_2 classes, info.a() == 1 only adds r_2.a as runtime support; the other
                    // helpers are the same either way.
                    if (info.a() == 1) {
                        instanceSource = w0_2.b;
                        fieldSource = f0_2.b;
                        fieldSetSupport = e1.d;
                        runtimeSupport = r_2.a;
                    } else {
                        instanceSource = w0_2.b;
                        fieldSource = f0_2.b;
                        fieldSetSupport = e1.d;
                    }
                    entrySupport = m0_2.b;
                } else {
                    // For other classes, info.a() == 1 picks e1.b and requires r_2.b, while any
                    // other value uses e1.c with no runtime support.
                    if (info.a() == 1) {
                        instanceSource = w0_2.a;
                        fieldSource = f0_2.a;
                        fieldSetSupport = e1.b;
                        runtimeSupport = r_2.b;
                        if (runtimeSupport == null) {
                            throw new IllegalStateException("Protobuf runtime is not correctly loaded.");
                        }
                    } else {
                        instanceSource = w0_2.a;
                        fieldSource = f0_2.a;
                        fieldSetSupport = e1.c;
                    }
                    entrySupport = m0_2.a;
                }
                handler = s0_2.y(info, instanceSource, fieldSource, fieldSetSupport, runtimeSupport, entrySupport);
            }
            // Concurrent first lookups may each build a handler. putIfAbsent keeps the first one
            // stored and returns it to every caller, so each class ends up with one handler.
            d1_2 previous = (d1_2) b.putIfAbsent(messageType, handler);
            if (previous != null) {
                handler = previous;
            }
        }
        return handler;
    }

    public z0_2() {
        a = new h0();
    }

    @SuppressWarnings("unchecked")
    public final <T> d1_2<T> b(T message) {
        return a((Class<T>) message.getClass());
    }
}
