/*
 * Keeps a per-thread stack of heal contexts so code running between enter and close can learn
 * which BodyHealthHealContext caused a heal. Each scope links to the scope that was active when it
 * was entered, and current falls back to the generic context when no scope is open. Callers should
 * close every scope on the thread that entered it, ideally with try-with-resources.
 */
package com.miravio.jja.jujutsu.body;

import javax.annotation.Nullable;

public final class BodyHealthExternalHealContext {
    private static final ThreadLocal<Scope> ACTIVE_SCOPE = new ThreadLocal<>();

    private BodyHealthExternalHealContext() {
    }

    public static Scope enter(@Nullable BodyHealthHealContext context) {
        Scope scope = new Scope(resolve(context), ACTIVE_SCOPE.get());
        ACTIVE_SCOPE.set(scope);
        return scope;
    }

    static BodyHealthHealContext current() {
        Scope scope = ACTIVE_SCOPE.get();
        return scope == null ? BodyHealthHealContext.genericJjcHeal() : scope.context;
    }

    private static BodyHealthHealContext resolve(@Nullable BodyHealthHealContext context) {
        return context == null ? BodyHealthHealContext.genericJjcHeal() : context;
    }

    public static final class Scope implements AutoCloseable {
        private final BodyHealthHealContext context;
        @Nullable
        private final Scope previous;
        private boolean closed;

        private Scope(BodyHealthHealContext context, @Nullable Scope previous) {
            this.context = context;
            this.previous = previous;
        }

        @Override
        public void close() {
            // Repeated close calls do nothing; the first restores the previous scope, or removes
            // the thread-local entry when this scope was the outermost.
            if (this.closed) {
                return;
            }
            this.closed = true;
            if (this.previous == null) {
                ACTIVE_SCOPE.remove();
            } else {
                ACTIVE_SCOPE.set(this.previous);
            }
        }
    }
}
