/*
 * Calls the mixin entry points for the physical-ability tick, the technique cost read and RCT
 * output, each on a freshly joined player of one shared host. join gives every test its own player
 * with a random UUID, so unlocks, advancements and body health from one test do not reach another.
 * physicalAbilityTick replays the three after-tick adapter calls in a fixed order. The tests then
 * check the effects, advancements and part health that follow.
 */
package com.miravio.jja.integration.jjc.playerai;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.miravio.jja.integration.forge.config.common.JjaCommonConfig;
import com.miravio.jja.integration.jjc.adapter.PlayerPhysicalAbilityProcedureAdapter;
import com.miravio.jja.integration.jjc.adapter.StartCursedTechniqueProcedureAdapter;
import com.miravio.jja.jujutsu.body.BodyHealthAccess;
import com.miravio.jja.jujutsu.body.BodyPart;
import com.miravio.jja.jujutsu.ct.character.gojo.GojoTeleportProgression;
import com.miravio.jja.jujutsu.progression.PlayerAdvancementService;
import com.miravio.jja.jujutsu.progression.grade.SorcererGradeTier;
import com.miravio.jja.jujutsu.progression.state.ProgressionStateRepository;
import com.miravio.jja.jujutsu.rct.RCTAdvancementHelper;
import com.miravio.jja.jujutsu.rct.RCTOutputService;
import com.miravio.jja.player.jjc.JjcPlayerState;
import com.miravio.jja.player.jjc.JjcPlayerStates;
import com.miravio.jja.world.jjc.content.JjcEffect;
import com.miravio.jja.world.jjc.content.JjcEffects;
import com.mojang.authlib.GameProfile;

import host.JjaHostExample;

import java.util.Set;
import java.util.UUID;

import net.mcreator.jujutsucraft.entity.RoundDeerEntity;
import net.minecraft.advancements.Advancement;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraftforge.common.ForgeConfigSpec;
import org.junit.jupiter.api.Test;

/**
 * The first-commit entry points joined to their mixins: the physical-ability tick's double jump and Gojo progression,
 * Zone's technique cost and the RCT output's zero-part rule, each adapter called with what its mixin passes on the
 * started mod.
 */
class PlayerTechniqueJoinsTest {
    private static final JjaHostExample HOST = JjaHostExample.start(false);

    /**
     * The player is added to the level and to the server's player list, so commands such as the
     * body_health set can target it by name.
     */
    private static ServerPlayer join(String name) {
        ServerPlayer player = new ServerPlayer(HOST.server, HOST.server.m_129783_(), new GameProfile(UUID.randomUUID(), name));
        HOST.server.m_129783_().m_7967_(player);
        HOST.server.m_6846_().add(player);
        return player;
    }

    /** PlayerPhysicalAbilityProcedureMixin.jja$afterPhysicalAbilityTick on the procedure's entity. */
    private static void physicalAbilityTick(Entity entity) {
        PlayerPhysicalAbilityProcedureAdapter.tickTechniqueProgression(entity);
        PlayerPhysicalAbilityProcedureAdapter.applyObservedDoubleJumpEffect(entity);
        PlayerPhysicalAbilityProcedureAdapter.applyHanamiEyeDefenseAttributes(entity);
    }

    @Test
    void thePhysicalAbilityTickGivesTheDoubleJumpEffectToAnUnlockedPlayerOnly() {
        ServerPlayer unlocked = join("Unlocked");
        ServerPlayer locked = join("Locked");
        // Only the unlocked player carries the observed double-jump flag, so after one tick each,
        // only that player has the effect.
        ProgressionStateRepository.setObservedDoubleJumpUnlock(unlocked, true);
        physicalAbilityTick(unlocked);
        physicalAbilityTick(locked);
        assertTrue(unlocked.m_21023_(JjcEffects.get(JjcEffect.DOUBLE_JUMP_EFFECT)));
        assertFalse(locked.m_21023_(JjcEffects.get(JjcEffect.DOUBLE_JUMP_EFFECT)));
    }

    @Test
    void thePhysicalAbilityTickTeachesASpecialGradeGojoWithSixEyesAndRctTheTeleport() {
        ServerPlayer gojo = join("Gojo");
        JjcPlayerState state = JjcPlayerStates.find(gojo);
        // The technique and Six Eyes edits are committed before the tick reads them.
        state.PlayerCurseTechnique = 2;
        state.FlagSixEyes = true;
        state.commit();
        // JJC's data pack ships its Special grade advancement.
        HOST.server.m_129889_().add(new Advancement(SorcererGradeTier.SPECIAL.advancementId(), Set.of("granted")));
        // Special grade alone is not enough: the first tick grants no teleport. Only after RCT 1
        // is awarded does the next tick grant it.
        assertTrue(PlayerAdvancementService.award(gojo, SorcererGradeTier.SPECIAL.advancementId()));
        physicalAbilityTick(gojo);
        assertFalse(PlayerAdvancementService.has(gojo, GojoTeleportProgression.TELEPORT_ADVANCEMENT_ID), "not before RCT 1");
        assertTrue(PlayerAdvancementService.award(gojo, RCTAdvancementHelper.RCT_1_ID));
        physicalAbilityTick(gojo);
        assertTrue(PlayerAdvancementService.has(gojo, GojoTeleportProgression.TELEPORT_ADVANCEMENT_ID));
    }

    @Test
    void zoneDividesTheTechniqueCostTheStartReads() {
        ServerPlayer user = join("ZoneUser");
        // StartCursedTechniqueProcedureMixin.jja$resolveRuntimeTechniqueCost on JJC's PlayerSelectCurseTechniqueCost read.
        assertEquals(30.0, StartCursedTechniqueProcedureAdapter.resolveRuntimeTechniqueCost(user, 30.0), 1e-9);
        // With no Zone effect the cost of 30 comes back unchanged; with Zone active it becomes 25,
        // that is 30 / 1.2.
        user.m_7292_(new MobEffectInstance(JjcEffects.get(JjcEffect.ZONE), 100, 0));
        assertEquals(25.0, StartCursedTechniqueProcedureAdapter.resolveRuntimeTechniqueCost(user, 30.0), 1e-9);
    }

    @Test
    void rctOutputRestoresADestroyedPartOnlyForTheCastersItsRuleAllows() {
        ((ForgeConfigSpec.BooleanValue) JjaCommonConfig.spec().getValues().get("JJA.body_health.enabled")).set(true);
        // Body health is switched on in the common config before the players join. Each test here
        // then reaches its parts through the "jja set body_health" command by player name.
        ServerPlayer hurt = join("Hurt");
        ServerPlayer caster = join("Caster");
        HOST.run("tick 1");
        HOST.run("jja set body_health right_arm 0 Hurt");
        HOST.run("jja set body_health torso 4 Hurt");

        // Without RCT 2 a player's output heals, but not the destroyed arm.
        assertTrue(RCTOutputService.applyOutputFromCaster(caster, hurt));
        // The call reports true even though the destroyed arm stays at 0. RCT 2 on the caster is
        // what lets the same call raise it.
        assertEquals(0.0F, rightArm(hurt), 1e-4);
        assertTrue(PlayerAdvancementService.award(caster, RCTAdvancementHelper.RCT_2_ID));
        assertTrue(RCTOutputService.applyOutputFromCaster(caster, hurt));
        assertTrue(rightArm(hurt) > 0.0F, "RCT 2 restores it");

        // Round Deer (what SummonAutoRCTService passes) always may.
        HOST.run("jja set body_health right_arm 0 Hurt");
        // The deer is built with a null type and holds no advancements, yet as a caster it
        // restores the re-destroyed arm.
        LivingEntity deer = new RoundDeerEntity(null, HOST.server.m_129783_());
        assertTrue(RCTOutputService.applyOutputFromCaster(deer, hurt));
        assertTrue(rightArm(hurt) > 0.0F);
    }

    private static float rightArm(ServerPlayer player) {
        // Reads the right arm's current health from the body-health state.
        return BodyHealthAccess.getState(player).getHealth(BodyPart.RIGHT_ARM);
    }
}
