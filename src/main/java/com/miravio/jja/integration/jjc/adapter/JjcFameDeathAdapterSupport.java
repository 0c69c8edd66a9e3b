/*
 * Adapts fame awarding on mob death to the shared fame policy. Helpers pick which entity gains
 * fame from a defeated mob, withhold fame when the policy finds an untamed owned summon among its
 * attackers, and leave the Sukuna block decision to config. After fame changes, every player in a
 * level can be walked to resync special grade from stored fame. Several helpers take the value the
 * native path computed and return the one it should use instead.
 */
package com.miravio.jja.integration.jjc.adapter;

import com.miravio.jja.jujutsu.progression.fame.FameFeatureConfig;
import com.miravio.jja.jujutsu.progression.fame.FameGainPolicy;
import com.miravio.jja.jujutsu.progression.grade.SorcererGradeAdvancementHelper;
import com.miravio.jja.player.jjc.JjcPlayerState;
import com.miravio.jja.player.jjc.JjcPlayerStates;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.player.Player;

final class JjcFameDeathAdapterSupport {
    private JjcFameDeathAdapterSupport() {}

    static LivingEntity resolveFameTarget(Mob mob) {
        return FameGainPolicy.resolveFameTarget(mob);
    }

    static boolean allowWhenUntargeted() {
        return FameGainPolicy.allowFameWhenUntargeted();
    }

    static boolean shouldBlockSukuna(boolean originalHasSukunaEffect) {
        return FameFeatureConfig.shouldBlockSukunaFame(originalHasSukunaEffect);
    }

    static boolean allowForDefeatedMob(boolean original, Mob defeatedMob) {
        // Only narrows the native decision: a false original stays false, and a true one becomes
        // false when FameGainPolicy.hasUntamedOwnedSummonAttacker reports true for the mob.
        return original && !FameGainPolicy.hasUntamedOwnedSummonAttacker(defeatedMob);
    }

    /**
     * Returns the argument list itself when nothing changes and a new copy with the target
     * appended otherwise, so callers must use the return value. Non-mob entities, non-player
     * targets and targets already listed leave recipients as they were, which keeps one player
     * from being counted twice.
     */
    static List<Entity> appendResolvedTarget(Entity defeatedEntity, List<Entity> recipients) {
        if (!(defeatedEntity instanceof Mob defeatedMob)) {
            return recipients;
        }
        LivingEntity target = FameGainPolicy.resolveFameTarget(defeatedMob);
        if (!(target instanceof Player) || recipients.contains(target)) return recipients;
        java.util.ArrayList<Entity> expanded = new java.util.ArrayList<>(recipients);
        expanded.add(target);
        return expanded;
    }

    static void syncSpecialGrades(ServerLevel level, double config) {
        // Players with no state found are skipped; config is passed through unchanged to the grade
        // helper.
        for (ServerPlayer player : level.m_6907_()) {
            JjcPlayerState state = JjcPlayerStates.find(player);
            if (state != null) {
                SorcererGradeAdvancementHelper.syncSpecialTierFromFame(player, state.PlayerFame, config);
            }
        }
    }
}
