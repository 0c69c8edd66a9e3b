/*
 * Reads and writes combat values kept in an entity's persistent data tag under fixed string keys.
 * A null entity counts as absent: reads return 0 or false, and writes do nothing. Counters are
 * addressed by an index appended to "cnt". resetCounters clears the damage value and counters 1 to
 * 10 in one pass, sets the cooldown to 10 and clears the attack and betrayal flags.
 */
package com.miravio.jja.combat.jjc;

import javax.annotation.Nullable;

import net.minecraft.world.entity.Entity;

public final class JjcCombatState {

    private JjcCombatState() {
    }

    public static double damage(@Nullable Entity entity) {
        return getDouble(entity, "Damage");
    }

    public static void setDamage(@Nullable Entity entity, double value) {
        putDouble(entity, "Damage", value);
    }

    public static boolean isGuarding(@Nullable Entity entity) {
        return getBoolean(entity, "guard");
    }

    public static boolean isAttacking(@Nullable Entity entity) {
        return getBoolean(entity, "attack");
    }

    public static boolean isDomainAttack(@Nullable Entity entity) {
        return getBoolean(entity, "DomainAttack");
    }

    public static double effect(@Nullable Entity entity) {
        return getDouble(entity, "effect");
    }

    public static double effectConfirmation(@Nullable Entity entity) {
        return getDouble(entity, "effectConfirm");
    }

    public static double counter(@Nullable Entity entity, int index) {
        // The key is built by appending the index, so index 3 maps to "cnt3". Any int is accepted,
        // including indices outside the 1 to 10 range that resetCounters clears.
        return getDouble(entity, "cnt" + index);
    }

    public static void setCounter(@Nullable Entity entity, int index, double value) {
        putDouble(entity, "cnt" + index, value);
    }

    public static void resetCounters(@Nullable Entity entity) {
        if (entity == null) {
            return;
        }
        setDamage(entity, 0);
        for (int index = 1; index <= 10; index++) {
            setCounter(entity, index, 0);
        }
        // The cooldown is set to 10 rather than cleared. It is written with the same double setter
        // used for Damage and the counters.
        entity.getPersistentData().m_128347_("COOLDOWN_TICKS", 10);
        entity.getPersistentData().m_128379_("attack", false);
        entity.getPersistentData().m_128379_("betrayal", false);
    }

    private static boolean getBoolean(@Nullable Entity entity, String key) {
        return entity != null && entity.getPersistentData().m_128471_(key);
    }

    private static double getDouble(@Nullable Entity entity, String key) {
        return entity == null ? 0 : entity.getPersistentData().m_128459_(key);
    }

    private static void putDouble(@Nullable Entity entity, String key, double value) {
        if (entity != null) {
            entity.getPersistentData().m_128347_(key, value);
        }
    }
}
