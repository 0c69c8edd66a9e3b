/*
 * Re-rolls a player's character traits after a forced random reroll. The profession flag is
 * applied and the curse energy pool is rolled for every player. Six Eyes, Twinned Body, prodigy
 * and RCT output are then each rolled and always written back, so a failed roll clears a trait the
 * player had before and revokes its advancement. A cursed spirit profession forces all four of
 * those results to false. After each write, the player state is synced and RCT progression is
 * refreshed where it depends on the result.
 */
package com.miravio.jja.feature.jja.technique.shared.selection;

import com.miravio.jja.compat.jujutsucraft.JjaJujutsucraftRuntimeApi;
import com.miravio.jja.feature.jja.rct.RctProgressionService;
import com.miravio.jja.feature.jja.resource.ce.JjaCurseEnergyApi;
import com.miravio.jja.feature.jja.talent.JjaTalentApi;
import com.miravio.jja.feature.jja.traits.JjaTraitsApi;
import com.miravio.jja.feature.jja.traits.twinnedbody.TwinnedBodySyncService;
import com.miravio.jja.feature.player.progression.JjaPlayerProgressionApi;
import com.miravio.jja.feature.player.state.JjaPlayerStateApi;

import java.util.Objects;

import net.mcreator.jujutsucraft.init.JujutsucraftModMobEffects;
import net.mcreator.jujutsucraft.network.JujutsucraftModVariables;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;

public final class ForceRandomTraitTalentRollService {
    /**
     * 0.01 is compared with Math.random(), giving a 1% chance per roll.
     */
    private static final double SIX_EYES_ROLL_CHANCE = 0.01D;
    private static final double TWINNED_BODY_ROLL_CHANCE = 0.01D;
    /**
     * Curse technique id that guarantees the prodigy talent, compared against the rounded
     * technique values.
     */
    private static final int HIGURUMA_TECHNIQUE_ID = 27;
    private static final ResourceLocation SIX_EYES_ADVANCEMENT_ID = ResourceLocation.fromNamespaceAndPath("jujutsucraft", "advancement_six_eyes");
    private static final ResourceLocation TWINNED_BODY_ADVANCEMENT_ID = ResourceLocation.fromNamespaceAndPath("jja", "twinned_body");

    private ForceRandomTraitTalentRollService() {
    }

    /**
     * The profession flag must be handled before isCursedSpiritProfession is read, otherwise the
     * trait gates would see the previous profession.
     */
    public static void applyPostCharacterRolls(ServerPlayer player) {
        ForceRandomProfessionFlagService.handle(player);
        rollCePool(player);
        boolean cursedSpirit = ForceRandomProfessionFlagService.isCursedSpiritProfession(player);
        rollSixEyes(player, cursedSpirit);
        rollTwinnedBody(player, cursedSpirit);
        rollProdigyTalent(player, cursedSpirit);
        rollRctOutputTalent(player, cursedSpirit);
    }

    private static void rollCePool(ServerPlayer player) {
        JjaTalentApi.setCePool(player, JjaTalentApi.rollCePool());
        JjaPlayerStateApi.sync(player);
        JjaCurseEnergyApi.refreshPlayerCursePowerFormer(player);
    }

    private static void rollSixEyes(ServerPlayer player, boolean cursedSpirit) {
        // Cursed spirits skip the random draw through short-circuiting and always end up with
        // false.
        boolean selected = !cursedSpirit && Math.random() < SIX_EYES_ROLL_CHANCE;
        setSixEyes(player, selected);
    }

    private static void setSixEyes(ServerPlayer player, boolean value) {
        JujutsucraftModVariables.PlayerVariables variables = JjaJujutsucraftRuntimeApi.jjaGetPlayerVariables(player);
        // Without player variables nothing changes: the flag, the effect and the advancement all
        // keep their current state.
        if (variables == null) {
            return;
        }

        // The effect is looked up before the flag is written, so a missing registry entry throws
        // before any state has been changed.
        MobEffect sixEyesEffect = Objects.requireNonNull(JujutsucraftModMobEffects.SIX_EYES.get());
        variables.FlagSixEyes = value;
        variables.syncPlayerVariables(player);

        if (value) {
            // The effect lasts Integer.MAX_VALUE ticks at amplifier 0, is not ambient and shows no
            // particles.
            player.m_7292_(new MobEffectInstance(sixEyesEffect, Integer.MAX_VALUE, 0, false, false));
            JjaPlayerProgressionApi.award(player, SIX_EYES_ADVANCEMENT_ID);
        } else {
            // A false roll removes the effect and revokes the advancement, undoing a Six Eyes
            // result from an earlier roll.
            player.m_21195_(sixEyesEffect);
            JjaPlayerProgressionApi.revoke(player, SIX_EYES_ADVANCEMENT_ID);
        }
    }

    private static void rollTwinnedBody(ServerPlayer player, boolean cursedSpirit) {
        boolean selected = !cursedSpirit && Math.random() < TWINNED_BODY_ROLL_CHANCE;
        setTwinnedBody(player, selected);
    }

    private static void setTwinnedBody(ServerPlayer player, boolean value) {
        if (value) {
            JjaTraitsApi.markTwinnedBody(player);
            JjaPlayerProgressionApi.award(player, TWINNED_BODY_ADVANCEMENT_ID);
        } else {
            JjaTraitsApi.clearTwinnedBody(player);
            JjaPlayerProgressionApi.revoke(player, TWINNED_BODY_ADVANCEMENT_ID);
        }

        // The tracking state is synced whichever branch ran, so clients also see a cleared trait.
        TwinnedBodySyncService.syncTrackingState(player);
    }

    private static void rollRctOutputTalent(ServerPlayer player, boolean cursedSpirit) {
        // Unlike Six Eyes and Twinned Body, the chance for this talent comes from JjaTalentApi
        // rather than a local constant.
        boolean selected = !cursedSpirit && JjaTalentApi.rollRctOutputTalent();
        JjaTalentApi.setRctOutput(player, selected);
        JjaPlayerStateApi.sync(player);
        RctProgressionService.refresh(player);
    }

    private static void rollProdigyTalent(ServerPlayer player, boolean cursedSpirit) {
        // A player holding the Higuruma technique in either slot always gets prodigy unless they
        // are a cursed spirit, and in that case the random roll is never drawn.
        boolean selected = !cursedSpirit && (hasHigurumaTechnique(player) || JjaTalentApi.rollProdigyTalent());
        JjaTalentApi.setProdigy(player, selected);
        JjaPlayerStateApi.sync(player);
        RctProgressionService.refresh(player);
    }

    private static boolean hasHigurumaTechnique(ServerPlayer player) {
        JujutsucraftModVariables.PlayerVariables variables = JjaJujutsucraftRuntimeApi.jjaGetPlayerVariables(player);
        if (variables == null) {
            return false;
        }
        // Technique ids are stored as doubles, so they are rounded first; for example 27.0 or 26.6
        // both match 27.
        return Math.round(variables.PlayerCurseTechnique) == HIGURUMA_TECHNIQUE_ID
                || Math.round(variables.PlayerCurseTechnique2) == HIGURUMA_TECHNIQUE_ID;
    }
}
