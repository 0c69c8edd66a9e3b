/*
 * Tracks the self-RCT command in effect on each thread so that native heals on that command's own
 * target can be capped and recorded against the target's heal context. enterCommand pushes a
 * CommandScope that links back to the scope it replaced, and closing the scope restores that
 * earlier one. beginNativeHeal reads the top scope. If the scope matches the entity, it either
 * enters a BodyHealth external-heal scope or caps the health increase. Otherwise it returns an
 * unscoped invocation that passes the health value through unchanged. Callers apply
 * targetHealth(), then close the invocation, and close scopes in the reverse order they were
 * entered.
 */
package com.miravio.jja.integration.jjc.forge.adapter;

import com.miravio.jja.jujutsu.body.BodyHealthExternalHealContext;
import com.miravio.jja.jujutsu.body.BodyHealthHealContext;
import com.miravio.jja.jujutsu.body.BodyHealthQuery;
import com.miravio.jja.jujutsu.rct.RCTEffectSupport;
import com.miravio.jja.jujutsu.rct.RCTRecoveryConstraints;

import javax.annotation.Nullable;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;

/**
 * Keeps the active self-RCT heal command per thread so native heals issued inside it can be
 * capped and recorded against the command's heal context.
 */
public final class JjcSelfRctHealContext {
    /**
     * Top of a per-thread linked stack: each scope holds the scope it replaced in previous, so
     * nested commands unwind one level at a time.
     */
    private static final ThreadLocal<CommandScope> ACTIVE_COMMAND = new ThreadLocal<>();

    private JjcSelfRctHealContext() {
    }

    /**
     * A source that is not a LivingEntity still pushes a scope with a null target and context, so
     * heals inside it are unscoped rather than being charged to an outer command.
     */
    public static CommandScope enterCommand(Entity source) {
        LivingEntity target = source instanceof LivingEntity living ? living : null;
        CommandScope scope = new CommandScope(
                target,
                target == null ? null : RCTEffectSupport.selfRctHealContext(target),
                ACTIVE_COMMAND.get()
        );
        ACTIVE_COMMAND.set(scope);
        return scope;
    }

    public static NativeHealInvocation beginNativeHeal(LivingEntity target, float health) {
        CommandScope command = ACTIVE_COMMAND.get();
        // The target check is by identity, so heals on any other entity, or heals made outside a
        // command, keep the requested health and record nothing on close.
        if (command == null || command.closed || command.target != target || command.healContext == null) {
            return NativeHealInvocation.unscoped(target, health);
        }
        BodyHealthHealContext context = command.healContext;
        boolean bodyHealthActive = BodyHealthQuery.isActive(target);
        // Captured before the heal so that close() can measure the actual effective gain against
        // it.
        double effectiveBefore = BodyHealthQuery.effectiveHealth(target);
        BodyHealthExternalHealContext.Scope bodyHealthScope = null;
        float targetHealth = health;
        if (bodyHealthActive) {
            bodyHealthScope = BodyHealthExternalHealContext.enter(context);
        } else if (health > target.m_21223_()) {
            double requested = health - target.m_21223_();
            double capped = RCTRecoveryConstraints.capHealAmount(target, requested, context);
            targetHealth = target.m_21223_() + (float) Math.max(capped, 0.0D);
        }
        return new NativeHealInvocation(
                target,
                targetHealth,
                context,
                bodyHealthActive,
                effectiveBefore,
                bodyHealthScope
        );
    }

    public static final class CommandScope implements AutoCloseable {
        @Nullable
        private final LivingEntity target;
        @Nullable
        private final BodyHealthHealContext healContext;
        @Nullable
        private final CommandScope previous;
        private boolean closed;

        private CommandScope(
                @Nullable LivingEntity target,
                @Nullable BodyHealthHealContext healContext,
                @Nullable CommandScope previous) {
            this.target = target;
            this.healContext = healContext;
            this.previous = previous;
        }

        /**
         * Safe to call more than once. When the outermost scope closes, the thread-local is
         * removed instead of being set to null.
         */
        @Override
        public void close() {
            if (closed) {
                return;
            }
            closed = true;
            if (previous == null) {
                ACTIVE_COMMAND.remove();
            } else {
                ACTIVE_COMMAND.set(previous);
            }
        }
    }

    public static final class NativeHealInvocation implements AutoCloseable {
        /**
         * Gains at or below this are not recorded as an actual heal.
         */
        private static final double EPSILON = 0.0001D;

        private final LivingEntity target;
        private final float targetHealth;
        @Nullable
        private final BodyHealthHealContext healContext;
        private final boolean bodyHealthActive;
        private final double effectiveHealthBefore;
        @Nullable
        private final BodyHealthExternalHealContext.Scope bodyHealthScope;
        private boolean closed;

        private NativeHealInvocation(
                LivingEntity target,
                float targetHealth,
                @Nullable BodyHealthHealContext healContext,
                boolean bodyHealthActive,
                double effectiveHealthBefore,
                @Nullable BodyHealthExternalHealContext.Scope bodyHealthScope) {
            this.target = target;
            this.targetHealth = targetHealth;
            this.healContext = healContext;
            this.bodyHealthActive = bodyHealthActive;
            this.effectiveHealthBefore = effectiveHealthBefore;
            this.bodyHealthScope = bodyHealthScope;
        }

        /**
         * Has no context and no BodyHealth scope, so close() does nothing beyond marking itself
         * closed.
         */
        private static NativeHealInvocation unscoped(LivingEntity target, float targetHealth) {
            return new NativeHealInvocation(target, targetHealth, null, false, 0.0D, null);
        }

        public float targetHealth() {
            return targetHealth;
        }

        @Override
        public void close() {
            if (closed) {
                return;
            }
            closed = true;
            // The BodyHealth scope is exited before effective health is measured, so the gain is
            // read after that scope ends.
            if (bodyHealthScope != null) {
                bodyHealthScope.close();
            }
            if (healContext == null) {
                return;
            }
            double effectiveGain = Math.max(
                    BodyHealthQuery.effectiveHealth(target) - effectiveHealthBefore,
                    0.0D
            );
            // Only record the heal here when BodyHealth was not active for this invocation.
            if (!bodyHealthActive && effectiveGain > EPSILON) {
                RCTRecoveryConstraints.recordActualHeal(target, effectiveGain, healContext);
            }
            // Runs for every scoped invocation, including BodyHealth-active ones and a gain
            // clamped to 0.
            RCTEffectSupport.trackSelfRctHeal(target, effectiveGain);
        }
    }
}
