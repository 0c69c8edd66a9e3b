package com.miravio.jja.jujutsu.ct.jjc.summon;

/**
 * While a release runs through JJC's shikigami interaction, the shikigami's own "kill @s" is
 * suppressed so the release does not count as a death. Scopes nest per thread.
 */
public final class ShikigamiReleaseKillSuppressionContext {
    private static final ThreadLocal<int[]> DEPTH = ThreadLocal.withInitial(() -> new int[1]);

    private ShikigamiReleaseKillSuppressionContext() {
    }

    public static boolean isActive() {
        return DEPTH.get()[0] > 0;
    }

    public static Scope enter() {
        DEPTH.get()[0]++;
        return new Scope();
    }

    public static final class Scope implements AutoCloseable {
        private boolean closed;

        private Scope() {
        }

        @Override
        public void close() {
            if (!this.closed) {
                this.closed = true;
                int[] depth = DEPTH.get();
                depth[0] = Math.max(0, depth[0] - 1);
            }
        }
    }
}
