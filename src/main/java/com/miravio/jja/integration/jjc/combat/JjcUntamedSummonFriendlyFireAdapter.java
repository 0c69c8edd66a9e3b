/*
 * Adjusts two JJC friendly-fire checks for the case where an untamed summon attacks a player. Both
 * the immediate entity and the source entity are tested through the support class.
 * allowOwnerDamage can only narrow an allowed result, turning it false when either entity is such
 * an attack. resolvePvpRule can only widen a false JUJUTSUPVP result to true for such an attack.
 * Every other rule key passes through unchanged.
 */
package com.miravio.jja.integration.jjc.combat;

import com.miravio.jja.integration.jjc.adapter.WhenEntityAttackedTechniqueAdapterSupport;

import net.mcreator.jujutsucraft.init.JujutsucraftModGameRules;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.GameRules;
import net.minecraft.world.level.LevelAccessor;

/**
 * Adjusts JJC's summon friendly-fire checks for an untamed summon attacking its own owner.
 */
public final class JjcUntamedSummonFriendlyFireAdapter {

    private JjcUntamedSummonFriendlyFireAdapter() {
    }

    public static boolean allowOwnerDamage(boolean original, Entity defender, Entity immediateSourceEntity,
            Entity sourceEntity) {
        if (!original || defender == null) {
            return original;
        }
        // Uses the defender's own level rather than a passed world. The attack is allowed only if
        // neither entity matches.
        return !isUntamedOwnerAttack(defender.m_9236_(), immediateSourceEntity, defender)
                && !isUntamedOwnerAttack(defender.m_9236_(), sourceEntity, defender);
    }

    public static boolean resolvePvpRule(boolean original, LevelAccessor world, Entity defender,
            Entity immediateSourceEntity, Entity sourceEntity, GameRules.Key<GameRules.BooleanValue> key) {
        // An already-true result, a null defender or any rule other than JUJUTSUPVP keeps the
        // original value.
        if (original || defender == null || key != JujutsucraftModGameRules.JUJUTSUPVP) {
            return original;
        }
        return isUntamedOwnerAttack(world, immediateSourceEntity, defender)
                || isUntamedOwnerAttack(world, sourceEntity, defender);
    }

    private static boolean isUntamedOwnerAttack(LevelAccessor world, Entity source, Entity defender) {
        return WhenEntityAttackedTechniqueAdapterSupport.isUntamedAttackAgainstPlayer(world, source, defender);
    }
}
