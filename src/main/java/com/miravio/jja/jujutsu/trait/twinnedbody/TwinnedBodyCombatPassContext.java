package com.miravio.jja.jujutsu.trait.twinnedbody;

import java.util.ArrayDeque;
import java.util.Deque;

import javax.annotation.Nullable;

import net.minecraft.world.entity.Entity;

/**
 * Per-thread context of a twinned body combat pass: the primary pass with the attacker's own hand,
 * or the echo pass with an extra arm. Passes nest; the innermost one is current.
 */
public final class TwinnedBodyCombatPassContext {
    private static final ThreadLocal<Deque<Pass>> PASSES = ThreadLocal.withInitial(ArrayDeque::new);

    private TwinnedBodyCombatPassContext() {
    }

    /**
     * Opens a pass; close the returned scope exactly once.
     */
    public static Scope enter(@Nullable Entity attacker, @Nullable Entity target, PassKind passKind, TwinnedBodyResolvedHand hand) {
        Deque<Pass> passes = PASSES.get();
        Pass pass = new Pass(attacker, target, passKind, hand);
        passes.push(pass);
        return () -> passes.remove(pass);
    }

    /**
     * Runs the action inside a pass; the pass closes even if the action throws.
     */
    public static void withScope(@Nullable Entity attacker, @Nullable Entity target, PassKind passKind, TwinnedBodyResolvedHand hand,
            Runnable action) {
        Scope scope = enter(attacker, target, passKind, hand);
        try {
            action.run();
        } finally {
            scope.close();
        }
    }

    public static boolean hasContext() {
        return !PASSES.get().isEmpty();
    }

    @Nullable
    public static PassKind currentPassKind() {
        Pass pass = PASSES.get().peek();
        return pass == null ? null : pass.passKind();
    }

    /**
     * The pass's hand; outside a pass, an empty main hand.
     */
    public static TwinnedBodyResolvedHand currentHand() {
        Pass pass = PASSES.get().peek();
        return pass == null || pass.hand() == null ? TwinnedBodyResolvedHand.empty(TwinnedBodyHandSource.MAIN_HAND) : pass.hand();
    }

    public static boolean isExtraArmAttack() {
        return currentPassKind() == PassKind.ECHO;
    }

    /**
     * True when the current pass belongs to this attacker and either names no target or this one.
     */
    public static boolean matches(@Nullable Entity attacker, @Nullable Entity target) {
        Pass pass = PASSES.get().peek();
        return pass != null
                && attacker != null
                && pass.attacker() == attacker
                && (pass.target() == null || pass.target() == target);
    }

    public enum PassKind {
        PRIMARY,
        ECHO
    }

    @FunctionalInterface
    public interface Scope extends AutoCloseable {
        @Override
        void close();
    }

    private record Pass(@Nullable Entity attacker, @Nullable Entity target, PassKind passKind, @Nullable TwinnedBodyResolvedHand hand) {
    }
}
