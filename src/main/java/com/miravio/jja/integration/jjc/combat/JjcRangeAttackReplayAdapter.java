/*
 * Tracks a per-thread stack of ranged-attack sessions so that hits from a primary attack can be
 * replayed once as an echo. begin pushes a session with the enabled flag and the primary and echo
 * damage values. recordPrimaryHit appends hits to the top session. finish pops that session and
 * reapplies its hits, scaled by echo over primary damage, inside the support class's echo pass.
 * discard pops without replaying. Each begin must be matched by exactly one finish or discard on
 * the same thread, because sessions are matched purely by stack order.
 */
package com.miravio.jja.integration.jjc.combat;

import com.miravio.jja.integration.jjc.adapter.JjcRangeAttackEchoAdapterSupport;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;

/**
 * Coordinates one echo replay of the hits recorded during a primary ranged attack.
 */
public final class JjcRangeAttackReplayAdapter {

    /**
     * One stack per thread. With nested begin calls, the innermost session is the one that
     * receives hits and is popped first.
     */
    private static final ThreadLocal<Deque<Session>> SESSIONS = ThreadLocal.withInitial(ArrayDeque::new);

    private JjcRangeAttackReplayAdapter() {
    }

    /** Starts one primary ranged-attack transaction. */
    public static void begin(Entity attacker) {
        boolean enabled = attacker != null && JjcRangeAttackEchoAdapterSupport.shouldReplay(attacker);
        // Primary damage is read from the attacker's persistent data under "Damage" at begin time.
        // A null attacker gives 0, which makes finish use a ratio of 1.
        double primaryDamage = attacker == null ? 0.0 : attacker.getPersistentData().m_128459_("Damage");
        // The echo runtime is captured only when replay is enabled. Otherwise echoDamage stays 0.
        CompoundTag echoRuntime = enabled ? JjcRangeAttackEchoAdapterSupport.captureRuntime(attacker) : null;
        double echoDamage = echoRuntime == null ? 0.0 : echoRuntime.m_128459_("Damage");
        // Disabled and null-attacker sessions are still pushed, so every later finish or discard
        // pops the session that matches this begin.
        SESSIONS.get().push(new Session(attacker, enabled, primaryDamage, echoDamage));
    }

    /** Records a primary hit with its effective damage for later replay. */
    public static void recordPrimaryHit(Entity attacker, Entity target, DamageSource source, double effectiveDamage) {
        Session session = SESSIONS.get().peek();
        // Hits are added only to the top session, and only when it is enabled and belongs to the
        // same attacker instance. Any other hit is dropped silently.
        if (session != null && session.enabled && session.attacker == attacker) {
            session.hits.add(new Hit(target, source, effectiveDamage));
        }
    }

    /** Runs the echo pass, reapplying the recorded hits scaled by the echo/primary damage ratio. */
    public static void finish(Entity attacker) {
        Deque<Session> sessions = SESSIONS.get();
        if (sessions.isEmpty()) {
            return;
        }
        // The session is popped before its checks run, so a disabled session or a mismatched
        // attacker still consumes it without replaying.
        Session session = sessions.pop();
        try {
            if (!session.enabled || session.attacker != attacker) {
                return;
            }
            JjcRangeAttackEchoAdapterSupport.markConsumed(attacker);
            // Example: primary 10 and echo 4 give a ratio of 0.4, so a recorded hit of 5 replays
            // as 2. A negative ratio is clamped to 0. A primary of 0 or less replays hits at their
            // full recorded damage.
            double ratio = session.primaryDamage > 0.0 ? Math.max(0.0, session.echoDamage / session.primaryDamage) : 1.0;
            JjcRangeAttackEchoAdapterSupport.runEchoPass(attacker, () -> {
                for (Hit hit : session.hits) {
                    // Null targets and hits with no positive recorded damage are skipped.
                    if (hit.target != null && hit.effectiveDamage > 0.0) {
                        hit.target.m_6469_(hit.source, (float) (hit.effectiveDamage * ratio));
                    }
                }
            });
        } finally {
            // Runs even if the echo pass throws. The thread-local is dropped once the last session
            // is gone.
            if (sessions.isEmpty()) {
                SESSIONS.remove();
            }
        }
    }

    /** Cancels the top transaction without replay. */
    public static void discard() {
        Deque<Session> sessions = SESSIONS.get();
        if (!sessions.isEmpty()) {
            sessions.pop();
        }
        if (sessions.isEmpty()) {
            SESSIONS.remove();
        }
    }

    /**
     * Everything except the hits list is fixed at begin. The hits list grows only through
     * recordPrimaryHit.
     */
    private static final class Session {
        private final Entity attacker;
        private final boolean enabled;
        private final double primaryDamage;
        private final double echoDamage;
        private final List<Hit> hits = new ArrayList<>();

        private Session(Entity attacker, boolean enabled, double primaryDamage, double echoDamage) {
            this.attacker = attacker;
            this.enabled = enabled;
            this.primaryDamage = primaryDamage;
            this.echoDamage = echoDamage;
        }
    }

    private record Hit(Entity target, DamageSource source, double effectiveDamage) {
    }
}
