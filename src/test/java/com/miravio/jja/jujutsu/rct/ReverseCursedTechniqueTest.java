/*
 * Exercises reverse cursed technique on a host server with body health on and a second player,
 * Ally, in the level. Toggle packets sent through JjaNetwork.CHANNEL take effect before the next
 * line runs, and RCT output heals Ally or burns a hostile cursed spirit on the following tick.
 * Each toggle also obeys its server setting. The last test calls the RCT maths and rule classes
 * directly with fixed inputs. dev and Ally are shared, so a mastery or toggle set in one test
 * stays for the others.
 */
package com.miravio.jja.jujutsu.rct;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.miravio.jja.integration.forge.network.JjaNetwork;
import com.miravio.jja.jujutsu.body.BodyHealthAccess;
import com.miravio.jja.jujutsu.body.BodyPart;
import com.miravio.jja.jujutsu.progression.PlayerAdvancementService;
import com.miravio.jja.jujutsu.rct.JjaRCTToggleMessage.Toggle;
import com.miravio.jja.jujutsu.rct.state.RCTStateRepository;
import com.miravio.jja.player.jjc.JjcPlayerState;
import com.miravio.jja.player.jjc.JjcPlayerStates;
import com.miravio.jja.world.jjc.content.JjcEffect;
import com.miravio.jja.world.jjc.content.JjcEffects;
import com.miravio.jja.world.jjc.entity.JjcEntityState;
import com.mojang.authlib.GameProfile;

import host.JjaHostExample;

import java.util.List;
import java.util.UUID;

import net.mcreator.jujutsucraft.entity.CursedSpiritGrade010Entity;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraftforge.common.ForgeConfigSpec;
import net.minecraftforge.fml.ModLoadingContext;
import net.minecraftforge.fml.config.ModConfig;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Reverse cursed technique: the toggle packet through the channel, output healing and burning, and the RCT maths. */
class ReverseCursedTechniqueTest {
    private static JjaHostExample host;
    private static ServerPlayer dev;
    private static ServerPlayer ally;

    @BeforeAll
    static void start() {
        host = JjaHostExample.start(false);
        dev = host.player;
        // Body health is switched on so the torso health set and read below is tracked.
        config("JJA.body_health.enabled", true);
        ally = new ServerPlayer(host.server, host.server.m_129783_(), new GameProfile(UUID.randomUUID(), "Ally"));
        host.server.m_129783_().m_7967_(ally);
        host.server.m_6846_().add(ally);
        host.run("tick 1");
    }

    /**
     * Sets the value at path in each registered Forge config that holds it; a path no config has
     * is skipped without error.
     */
    @SuppressWarnings("unchecked")
    private static void config(String path, Object value) {
        for (ModConfig config : ModLoadingContext.get().getConfigs()) {
            if (config.getSpec() instanceof ForgeConfigSpec spec && spec.getValues().get(path) != null) {
                ((ForgeConfigSpec.ConfigValue<Object>) spec.getValues().get(path)).set(value);
            }
        }
    }

    /**
     * Fills dev's CE to 100 of 100 and zeroes PlayerCursePowerChange, so a change read after one
     * tick is that tick's cost alone; commit writes the fields back.
     */
    private static void fillCE() {
        JjcPlayerState state = JjcPlayerStates.find(dev);
        state.PlayerCursePower = 100.0;
        state.PlayerCursePowerMAX = 100.0;
        state.PlayerCursePowerChange = 0.0;
        state.commit();
    }

    private static float torso(ServerPlayer player) {
        return BodyHealthAccess.getState(player).getHealth(BodyPart.TORSO);
    }

    @Test
    void theTogglePacketTurnsOutputOnAndTheRctChannelThenHealsAHurtAllyForCE() {
        host.run("jja set body_health torso 4 Ally");
        // dev gets the RCT effect for 400 ticks at amplifier 0, which the output tick needs
        // besides the toggle.
        dev.m_7292_(new MobEffectInstance(JjcEffects.get(JjcEffect.REVERSE_CURSED_TECHNIQUE), 400, 0));
        fillCE();
        assertFalse(RCTStateRepository.outputEnabled(dev));

        JjaNetwork.CHANNEL.sendToServer(new JjaRCTToggleMessage(Toggle.OUTPUT));
        assertTrue(RCTStateRepository.outputEnabled(dev));
        // The confirmation for the turned-on toggle shows up among the replies of the next tick.
        List<String> replies = host.run("tick 1");
        assertTrue(replies.contains("[Dev] message.jja.rct.output.on"), replies.toString());
        // Without the output mastery nothing goes out.
        assertEquals(4.0F, torso(ally), 1e-4);
        assertEquals(0.0, JjcPlayerStates.find(dev).PlayerCursePowerChange, 1e-9);

        assertTrue(PlayerAdvancementService.award(dev, RCTAdvancementHelper.MASTERY_RCT_OUTPUT_ID));
        host.run("tick 1");
        // Level 0 output on a 52-health body: 52 / 160 * 12.5 * 0.1; one reached target costs one active tick (2 CE).
        assertEquals(4.40625F, torso(ally), 1e-4);
        // 0.40625 added to the torso's 4 gives 4.40625, and the 2 CE show up as a change of -2.
        assertEquals(-2.0, JjcPlayerStates.find(dev).PlayerCursePowerChange, 1e-9);

        // A registered attack target is not healed.
        host.run("jja set attack_target Ally");
        // The attack_target command toggles, as issuing it again below clears it. CE is refilled
        // so that a zero change shows nothing was spent on the target.
        fillCE();
        host.run("tick 1");
        assertEquals(4.40625F, torso(ally), 1e-4);
        assertEquals(0.0, JjcPlayerStates.find(dev).PlayerCursePowerChange, 1e-9);
        host.run("jja set attack_target Ally");

        // A hostile cursed spirit is burned instead.
        CursedSpiritGrade010Entity spirit = new CursedSpiritGrade010Entity(null, host.server.m_129783_());
        host.server.m_129783_().m_7967_(spirit);
        JjcEntityState.setCursedSpirit(spirit, true);
        // The spirit is made hostile toward dev through its target.
        spirit.m_6710_(dev);
        float spiritHealth = spirit.m_21223_();
        host.run("tick 1");
        assertTrue(spirit.m_21223_() < spiritHealth, "the cursed spirit takes output damage");
        spirit.m_146870_();

        // Toggling again turns output off: no more healing.
        JjaNetwork.CHANNEL.sendToServer(new JjaRCTToggleMessage(Toggle.OUTPUT));
        assertFalse(RCTStateRepository.outputEnabled(dev));
        float torso = torso(ally);
        host.run("tick 1");
        assertEquals(torso, torso(ally), 1e-4);
    }

    @Test
    void togglesFollowTheirServerSettingAndAutoRctSwitchesItselfOnWhenHurt() {
        // With its server setting off, the brain regeneration toggle changes nothing and sends dev
        // no message.
        config("JJA.RCT.brain_regeneration", false);
        boolean before = RCTStateRepository.brainRegenerationEnabled(dev);
        int messages = dev.clientMessages().size();
        JjaNetwork.CHANNEL.sendToServer(new JjaRCTToggleMessage(Toggle.BRAIN_REGENERATION));
        assertEquals(before, RCTStateRepository.brainRegenerationEnabled(dev));
        assertEquals(messages, dev.clientMessages().size());
        config("JJA.RCT.brain_regeneration", true);
        JjaNetwork.CHANNEL.sendToServer(new JjaRCTToggleMessage(Toggle.BRAIN_REGENERATION));
        assertEquals(!before, RCTStateRepository.brainRegenerationEnabled(dev));

        // Auto RCT: with its mastery and the toggle on, a hurt player's RCT switches itself on; toggling off ends it.
        MobEffect rct = JjcEffects.get(JjcEffect.REVERSE_CURSED_TECHNIQUE);
        // Any RCT effect dev still has is removed, so only auto RCT can bring it back.
        dev.m_21195_(rct);
        fillCE();
        assertTrue(PlayerAdvancementService.award(dev, RCTAdvancementHelper.MASTERY_RCT_AUTO_ID));
        // A torso at 5 leaves dev hurt, the condition auto RCT waits for.
        host.run("jja set body_health torso 5");
        host.run("tick 1");
        assertFalse(dev.m_21023_(rct), "auto RCT is off until toggled");
        JjaNetwork.CHANNEL.sendToServer(new JjaRCTToggleMessage(Toggle.AUTO));
        assertTrue(RCTStateRepository.autoRctEnabled(dev));
        host.run("tick 1");
        assertTrue(dev.m_21023_(rct));
        assertTrue(RCTStateService.isAutoRctRunning(dev));
        // Turning the toggle off ends the running auto RCT and removes the effect at once, with no
        // tick.
        JjaNetwork.CHANNEL.sendToServer(new JjaRCTToggleMessage(Toggle.AUTO));
        assertFalse(RCTStateService.isAutoRctRunning(dev));
        assertFalse(dev.m_21023_(rct));

        // Ids 7 and 2 map to OUTPUT and AUTO, and the translation key names both the toggle and
        // its on or off state.
        assertEquals(Toggle.OUTPUT, Toggle.fromId(7));
        assertEquals(Toggle.AUTO, Toggle.fromId(2));
        assertEquals("message.jja.rct.brain_regeneration.off", Toggle.BRAIN_REGENERATION.translationKey(false));
    }

    @Test
    void rctAmountsCostsAndTargetRules() {
        // The multiplier at 2 is 2, while a negative value gives the same 1 as 0.
        assertEquals(1.0, RCTMath.getRctMultiplier(null, 0, true), 1e-9);
        assertEquals(2.0, RCTMath.getRctMultiplier(null, 2, false), 1e-9);
        assertEquals(1.0, RCTMath.getRctMultiplier(null, -3, false), 1e-9);
        // Self healing comes to 1.375 at both 2 and -2, against 0.625 at 0.
        assertEquals(0.625, RCTMath.getSelfRctFinalAmount(null, 0, false), 1e-9);
        assertEquals(1.375, RCTMath.getSelfRctFinalAmount(null, 2, false), 1e-9);
        assertEquals(1.375, RCTMath.getSelfRctFinalAmount(null, -2, false), 1e-9);
        // The active cost is 2 CE, the same amount the output tick took from dev.
        assertEquals(2.0, RCTMath.getActiveCECost(null), 1e-9);
        // Negative energy changes are doubled, and the positive one is passed through unchanged.
        assertEquals(-10.0, RCTCostRules.scaleNegativeRctEnergyChange(-5.0), 1e-9);
        assertEquals(5.0, RCTCostRules.scaleNegativeRctEnergyChange(5.0), 1e-9);
        assertEquals(2.0, RCTOutputContextService.resolveOutputDamageAmount(160, 20, 1), 1e-9);
        // A negative first argument yields no damage rather than a negative amount.
        assertEquals(0.0, RCTOutputContextService.resolveOutputDamageAmount(-160, 20, 1), 1e-9);
        assertEquals(5.0, RCTOutputContextService.resolveCursedSpiritOutputDamageAmount(200, 1), 1e-9);

        // In the cases checked for both policies, a set first flag passes only when the second is
        // set too.
        assertTrue(RCTOutputTargetPolicy.shouldTargetPlayer(false, false));
        assertTrue(RCTOutputTargetPolicy.shouldTargetPlayer(true, true));
        assertFalse(RCTOutputTargetPolicy.shouldTargetPlayer(true, false));
        assertTrue(RCTOutputTargetPolicy.shouldTargetEntity(false, false));
        assertFalse(RCTOutputTargetPolicy.shouldTargetEntity(true, false));
        assertTrue(RCTOutputTargetPolicy.shouldTargetEntity(true, true));

        assertFalse(RCTTechniqueRestrictionRules.canUseOutput(true, true, true, true), "cursed spirits have no positive energy");
        // canApplyOutput fails or passes here on its last flag alone.
        assertFalse(RCTTechniqueRestrictionRules.canApplyOutput(false, true, true, false));
        assertTrue(RCTTechniqueRestrictionRules.canApplyOutput(false, true, true, true));
        assertTrue(RCTTechniqueRestrictionRules.canUseBrainRegeneration(true, true, false, true));
        // Brain regeneration fails with the first flag cleared, and also with the second cleared
        // while the third is set.
        assertFalse(RCTTechniqueRestrictionRules.canUseBrainRegeneration(false, true, false, true));
        assertFalse(RCTTechniqueRestrictionRules.canUseBrainRegeneration(true, false, true, true));
    }
}
