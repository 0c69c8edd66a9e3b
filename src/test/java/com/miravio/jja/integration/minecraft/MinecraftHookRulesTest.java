package com.miravio.jja.integration.minecraft;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.miravio.jja.integration.minecraft.adapter.FoodDataAdapter;
import com.miravio.jja.integration.minecraft.adapter.MobEffectInstanceAdapter;
import com.miravio.jja.integration.minecraft.adapter.ServerLevelAdapter;
import com.miravio.jja.jujutsu.ce.SixEyesCEParticleDistanceService;
import com.miravio.jja.world.jjc.content.JjcEffect;
import com.miravio.jja.world.jjc.content.JjcEffects;
import com.miravio.jja.world.jjc.entity.JjcEntityState;

import host.JjaHostExample;

import net.mcreator.jujutsucraft.network.JujutsucraftModVariables;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.network.protocol.game.ClientboundLevelParticlesPacket;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraftforge.registries.ForgeRegistries;
import org.junit.jupiter.api.Test;

/** The rules the vanilla hooks of FoodData, MobEffectInstance and ServerLevel rest on, with what their mixins pass. */
class MinecraftHookRulesTest {
    private static final JjaHostExample HOST = JjaHostExample.start(false);

    /** MobEffectInstanceMixin: the tick's count-down is undone for brain damage only. */
    @Test
    void brainDamageKeepsItsDurationThroughTheTickWhileOtherEffectsCountDown() {
        MobEffectInstance brainDamage = new MobEffectInstance(JjcEffects.get(JjcEffect.BRAIN_DAMAGE), 200);
        assertEquals(200, MobEffectInstanceAdapter.resolveNaturalDurationAfterTick(brainDamage, 199));
        MobEffectInstance sixEyes = new MobEffectInstance(JjcEffects.get(JjcEffect.SIX_EYES), 200);
        assertEquals(199, MobEffectInstanceAdapter.resolveNaturalDurationAfterTick(sixEyes, 199));
    }

    /**
     * FoodDataMixin's isHurt check: a full-health player with brain damage still counts as one to heal
     * naturally, unless natural healing is barred (a cursed spirit); vanilla's yes always stands.
     */
    @Test
    void brainDamageMakesAFullHealthPlayerANaturalHealCandidateUnlessHealingIsBarred() {
        assertFalse(FoodDataAdapter.shouldTreatAsNaturalHealCandidate(HOST.player, false));
        assertTrue(FoodDataAdapter.shouldTreatAsNaturalHealCandidate(HOST.player, true));

        HOST.player.m_7292_(new MobEffectInstance(JjcEffects.get(JjcEffect.BRAIN_DAMAGE), 200));
        try {
            assertTrue(FoodDataAdapter.shouldTreatAsNaturalHealCandidate(HOST.player, false));
            JjcEntityState.setCursedSpirit(HOST.player, true);
            assertFalse(FoodDataAdapter.shouldTreatAsNaturalHealCandidate(HOST.player, false));
            assertEquals(0.0F, FoodDataAdapter.prepareNaturalHeal(HOST.player, 1.0F));
        } finally {
            JjcEntityState.setCursedSpirit(HOST.player, false);
            HOST.player.m_21195_(JjcEffects.get(JjcEffect.BRAIN_DAMAGE));
        }
    }

    /**
     * ServerLevelMixin: a CE particle reaches a Six Eyes viewer, or any viewer inside the Sukuna targeted
     * scope, five times as far; other sends keep vanilla's distance.
     */
    @Test
    void ceParticlesReachASixEyesViewerFiveTimesAsFar() {
        ClientboundLevelParticlesPacket ce = new ClientboundLevelParticlesPacket(particle("particle_curse_power_red"));
        ClientboundLevelParticlesPacket other = new ClientboundLevelParticlesPacket(particle("particle_blood_red"));
        JujutsucraftModVariables.PlayerVariables variables = HOST.player
                .getCapability(JujutsucraftModVariables.PLAYER_VARIABLES_CAPABILITY, null).resolve().orElseThrow();
        variables.FlagSixEyes = false;
        assertEquals(32.0D, ServerLevelAdapter.resolveParticleSendDistance(32.0D, HOST.player, false, ce));
        // Inside the Sukuna targeted scope (a marked particle's send) any viewer gets the wider distance.
        SixEyesCEParticleDistanceService.enterSukunaTargetedParticleScope();
        try {
            assertEquals(160.0D, ServerLevelAdapter.resolveParticleSendDistance(32.0D, HOST.player, false, ce));
        } finally {
            SixEyesCEParticleDistanceService.clearSukunaTargetedParticleScope();
        }
        assertEquals(32.0D, ServerLevelAdapter.resolveParticleSendDistance(32.0D, HOST.player, false, ce));

        variables.FlagSixEyes = true;
        try {
            assertEquals(160.0D, ServerLevelAdapter.resolveParticleSendDistance(32.0D, HOST.player, false, ce));
            assertEquals(32.0D, ServerLevelAdapter.resolveParticleSendDistance(32.0D, HOST.player, false, other));
            assertEquals(512.0D, ServerLevelAdapter.resolveParticleSendDistance(512.0D, HOST.player, true, ce));
        } finally {
            variables.FlagSixEyes = false;
        }
    }

    private static ParticleOptions particle(String path) {
        return (ParticleOptions) ForgeRegistries.PARTICLE_TYPES.getValue(ResourceLocation.fromNamespaceAndPath("jujutsucraft", path));
    }
}
