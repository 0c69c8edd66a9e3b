package com.miravio.jja.world.jjc;

import java.util.Objects;

/**
 * Defers work by a number of server ticks through JJC's work queue.
 */
public final class JjcTickScheduler {
    private static volatile Port port;

    private JjcTickScheduler() {
    }

    public static void install(Port scheduler) {
        port = Objects.requireNonNull(scheduler, "scheduler");
    }

    public static void schedule(int delayTicks, Runnable work) {
        Objects.requireNonNull(port, "JJC tick scheduler has not been installed").schedule(delayTicks, work);
    }

    public interface Port {
        void schedule(int delayTicks, Runnable work);
    }
}
