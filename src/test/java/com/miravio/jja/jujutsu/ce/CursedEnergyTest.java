/*
 * Checks cursed energy accounting on a shared player through its JjcPlayerState, which the tests
 * fetch with find, change and write back with commit. The config helper sets each config entry
 * whose key ends with a given path in every registered spec, so tests can switch pool and
 * efficiency scaling between steps. The first test follows the pool through server ticks and
 * commands to the maximum, then prices queued spends; the second pays natural recovery in whole
 * units from a fraction carried between calls; the third covers pure scaling and Black Flash rules
 * plus the Zone stack; the last checks a Rika owned by a player without technique 5.
 */
package com.miravio.jja.jujutsu.ce;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.miravio.jja.jujutsu.ce.blackflash.BlackFlashChanceRules;
import com.miravio.jja.jujutsu.ce.state.CursedEnergyStateRepository;
import com.miravio.jja.jujutsu.ce.zone.BlackFlashZoneStackService;
import com.miravio.jja.jujutsu.ct.character.okkotsu.OkkotsuRikaReserveService;
import com.miravio.jja.jujutsu.talent.JjaTalentService;
import com.miravio.jja.player.jjc.JjcPlayerState;
import com.miravio.jja.player.jjc.JjcPlayerStates;
import com.miravio.jja.world.jjc.content.JjcEffect;
import com.miravio.jja.world.jjc.content.JjcEffects;
import com.miravio.jja.world.jjc.entity.JjcEntityRelations;

import host.JjaHostExample;

import net.mcreator.jujutsucraft.entity.RikaEntity;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.minecraftforge.common.ForgeConfigSpec;
import net.minecraftforge.fml.ModLoadingContext;
import net.minecraftforge.fml.config.ModConfig;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Cursed energy: pool refresh on the server tick, spend pricing, natural recovery settlement, scaling, Black Flash and Zone. */
class CursedEnergyTest {
    private static JjaHostExample host;
    private static ServerPlayer dev;

    @BeforeAll
    static void start() {
        host = JjaHostExample.start(false);
        dev = host.player;
    }

    /**
     * Matching by key suffix lets one call reach an entry in any spec, and sets every entry that
     * ends the same way.
     */
    @SuppressWarnings("unchecked")
    static void config(String path, Object value) {
        for (ModConfig config : ModLoadingContext.get().getConfigs()) {
            if (config.getSpec() instanceof ForgeConfigSpec spec) {
                spec.getValues().forEach((key, entry) -> {
                    if (key.endsWith(path)) {
                        ((ForgeConfigSpec.ConfigValue<Object>) entry).set(value);
                    }
                });
            }
        }
    }

    /**
     * Tests call this again after each commit instead of keeping the object, and read the
     * committed values from the new result.
     */
    private static JjcPlayerState state() {
        return JjcPlayerStates.find(dev);
    }

    @Test
    void serverTickRefreshesThePoolMaximumAndQueuedSpendsArePricedByTechniqueEfficiency() {
        config("cursed_energy.pool_scaling", true);
        config("cursed_energy.efficiency_scaling", true);
        JjcPlayerState fresh = state();
        // Zero usage and a 200 pool give the first tick a known starting point.
        fresh.PlayerTechniqueUsedNumber = 0.0;
        fresh.commit();
        JjaTalentService.setCEPool(dev, 200);

        // The first server tick end refreshes every online player's pool: former = pool, max = former * 1.1 at level 1.
        host.run("tick 1");
        // At level 1 the maximum is the former power times 1.1: 200 * 1.1 = 220.
        assertEquals(200.0, state().PlayerCursePowerFormer, 1e-9);
        assertEquals(220.0, state().PlayerCursePowerMAX, 1e-9);

        // Technique usage raises the former power through the mastery refresh (difficulty 0: 60000 of 120000 is half way).
        host.run("jja set ct_used 60000");
        // Half way raises the former power by half, 200 to 300, and the maximum follows as 300 *
        // 1.1 = 330.
        assertEquals(300.0, state().PlayerCursePowerFormer, 1e-9);
        assertEquals(330.0, state().PlayerCursePowerMAX, 1e-9);

        // A raw spend of 20 is queued raw and priced at 0.75 when read and when settled.
        JjcPlayerState state = state();
        state.PlayerCursePower = 100.0;
        state.PlayerCursePowerChange = 0.0;
        state.commit();
        // The spend is stored unpriced as -20; pricing happens only when the power is read or
        // settled.
        JjaCEAccountingService.queueRawSpend(state(), 20.0);
        assertEquals(-20.0, state().PlayerCursePowerChange, 1e-9);
        // At half progress the efficiency multiplier lies between 1.0 for no usage and 0.5 at
        // full, which is 0.75, so 100 - 20 * 0.75 = 85.
        assertEquals(85.0, JjaCEAccountingService.resolveEffectivePower(dev, 0.0), 1e-9);
        assertEquals(-15.0, PlayerTickCESettlementService.settleQueuedSpend(dev, state(), -20.0), 1e-9);
        // Only spends are priced; a positive change of 4 settles unchanged.
        assertEquals(4.0, PlayerTickCESettlementService.settleQueuedSpend(dev, state(), 4.0), 1e-9);
        config("cursed_energy.efficiency_scaling", false);
        // With efficiency scaling off the full raw spend counts: 100 - 20 = 80.
        assertEquals(80.0, JjaCEAccountingService.resolveEffectivePower(dev, 0.0), 1e-9);
        config("cursed_energy.efficiency_scaling", true);
        // Nothing else is queued: zero, negative and non-finite spends and missing states.
        JjaCEAccountingService.queueRawSpend(state(), 0.0);
        JjaCEAccountingService.queueRawSpend(state(), -5.0);
        JjaCEAccountingService.queueRawSpend(state(), Double.NaN);
        JjaCEAccountingService.queueRawSpend(null, 5.0);
        // The change is still the first -20, so each of the four rejected calls left it alone.
        assertEquals(-20.0, state().PlayerCursePowerChange, 1e-9);

        // Lowering the pool lowers the maximum, and power above it is cut back.
        state = state();
        state.PlayerCursePower = 330.0;
        state.commit();
        // Halving the pool to 100 gives a former power of 150 at the same usage and a maximum of
        // 165, and the stored 330 is cut down to that.
        host.run("jja set talent ce_pool 100");
        assertEquals(165.0, state().PlayerCursePowerMAX, 1e-9);
        assertEquals(165.0, state().PlayerCursePower, 1e-9);
    }

    @Test
    void naturalRecoveryIsPaidInWholeUnitsHalvedWhileHurtAndCappedAtTheMaximum() {
        dev.m_21153_(dev.m_21233_());
        // Clearing the carried fraction makes the recovery sums below start from zero.
        CursedEnergyStateRepository.setRecoveryFraction(dev, 0.0);
        JjcPlayerState state = state();
        state.PlayerCursePower = 10.0;
        state.PlayerCursePowerMAX = 20.0;
        state.PlayerCursePowerChange = 0.0;
        state.commit();

        assertEquals(0L, PlayerTickCESettlementService.settleNaturalRecovery(dev, state(), 0.4));
        assertEquals(0L, PlayerTickCESettlementService.settleNaturalRecovery(dev, state(), 0.4));
        // Three calls of 0.4 carry 0.4, then 0.8, then 1.2, which pays one whole unit and keeps
        // 0.2.
        assertEquals(1L, PlayerTickCESettlementService.settleNaturalRecovery(dev, state(), 0.4));
        assertEquals(0.2, CursedEnergyStateRepository.recoveryFraction(dev), 1e-9);
        // Hurt: half of 1.0 joins the carried 0.2, then 0.7 + 0.5 pays one unit.
        dev.m_21153_(10.0F);
        assertEquals(0L, PlayerTickCESettlementService.settleNaturalRecovery(dev, state(), 1.0));
        // Each hurt call adds 0.5: 0.2 + 0.5 = 0.7 pays nothing, 0.7 + 0.5 = 1.2 pays one unit.
        assertEquals(1L, PlayerTickCESettlementService.settleNaturalRecovery(dev, state(), 1.0));
        dev.m_21153_(dev.m_21233_());
        // A negative amount pays nothing.
        assertEquals(0L, PlayerTickCESettlementService.settleNaturalRecovery(dev, state(), -3.0));
        assertEquals(0L, PlayerTickCESettlementService.settleNaturalRecovery(dev, null, 5.0));
        assertEquals(0.0, CursedEnergyStateRepository.recoveryFraction(dev), 1e-9, "a missing state drops the carried fraction");

        assertFalse(PlayerTickCESettlementService.shouldApplySettlement(false, state(), 0L));
        // Settlement applies when a unit was paid, or whenever the first flag is set, even with
        // nothing paid.
        assertTrue(PlayerTickCESettlementService.shouldApplySettlement(false, state(), 1L));
        assertTrue(PlayerTickCESettlementService.shouldApplySettlement(true, state(), 0L));
        // 10 + 15 would be 25, so the result is capped at the maximum of 20.
        assertEquals(20.0, PlayerTickCESettlementService.applyNaturalRecovery(dev, state(), 10.0, 15L), 1e-9);
        assertEquals(12.0, PlayerTickCESettlementService.applyNaturalRecovery(dev, state(), 12.0, 0L), 1e-9);
        state = state();
        state.PlayerCursePower = 30.0;
        state.commit();
        assertEquals(30.0, PlayerTickCESettlementService.applyNaturalRecovery(dev, state(), 30.0, 5L), 1e-9,
                "power already above the maximum is kept, not raised");

        state = state();
        state.PlayerCursePower = 19.0;
        // addPower keeps the same cap: 19 + 5 stops at 20.
        JjaCEAccountingService.addPower(dev, state, 5.0);
        assertEquals(20.0, state().PlayerCursePower, 1e-9);
        // With no player the given power is returned as it is.
        assertEquals(7.0, JjaCEAccountingService.resolveEffectivePower(null, 7.0), 1e-9);
    }

    @Test
    void scalingBlackFlashChanceAndTheZoneStack() {
        // Progress is clamped to the 0 to 1 range, and a non-finite usage counts as none.
        assertEquals(0.5, CEScalingRules.resolveBaseTechniqueEfficiencyProgress(120000, 10), 1e-9);
        assertEquals(1.0, CEScalingRules.resolveBaseTechniqueEfficiencyProgress(500000, 0), 1e-9);
        assertEquals(0.0, CEScalingRules.resolveBaseTechniqueEfficiencyProgress(Double.NaN, 0), 1e-9);
        // Full progress halves the cost only while scaling is enabled; otherwise the multiplier
        // stays at 1.0.
        assertEquals(0.5, CEScalingRules.resolveBaseTechniqueEfficiencyMultiplier(500000, 0, true), 1e-9);
        assertEquals(1.0, CEScalingRules.resolveBaseTechniqueEfficiencyMultiplier(500000, 0, false), 1e-9);

        assertEquals(120.0, CEScalingRules.resolvePlayerCEMax(1, 0, 100, 2, false, 0), 1e-9);
        assertEquals(240.0, CEScalingRules.resolvePlayerCEMax(1, 5, 100, 2, false, 0), 1e-9, "Okkotsu doubles");
        assertEquals(440.0, CEScalingRules.resolvePlayerCEMax(5, 0, 100, 2, true, 1), 1e-9, "Sukuna adds 100 per level");
        // Negative inputs fall back to a result of 100.
        assertEquals(100.0, CEScalingRules.resolvePlayerCEMax(1, 0, -50, -3, true, -2), 1e-9);
        assertTrue(CEScalingRules.isMakiCurseTechnique(-1.0));
        assertFalse(CEScalingRules.isMakiCurseTechnique(1.0));
        assertEquals(0.4, BlackFlashChanceRules.resolveProbability(400, 1.5, true, false, 100), 1e-9);
        assertEquals(0.0, BlackFlashChanceRules.resolveProbability(400, 1.5, false, true, 100), 1e-9);
        // A probability that would exceed 1.0 is clamped to 1.0.
        assertEquals(1.0, BlackFlashChanceRules.resolveProbability(900, 2.0, false, false, 0), 1e-9);
        // A non-finite multiplier and a negative last argument still give 0.1, not NaN.
        assertEquals(0.1, BlackFlashChanceRules.resolveProbability(100, Double.NaN, false, false, -5), 1e-9);
        assertEquals(2.0, BlackFlashChanceRules.resolveControlMultiplier(true, 0, 0), 1e-9);
        // The roll count follows the player's technique usage through the installed chance context.
        host.run("jja set ct_used 60000");
        // Half progress scales the 10 base rolls by 1.5, giving 15.
        assertEquals(15.0, BlackFlashChanceRules.resolveRollCount(dev, 10.0), 1e-9);

        MobEffect zone = JjcEffects.get(JjcEffect.ZONE);
        dev.m_21195_(zone);
        // Any effect other than Zone is refused and false is returned.
        assertFalse(BlackFlashZoneStackService.apply(dev, new MobEffectInstance(MobEffects.f_19597_, 100, 0)));
        assertTrue(BlackFlashZoneStackService.apply(dev, new MobEffectInstance(zone, 100, 0)));
        assertEquals(0, dev.m_21124_(zone).m_19564_());
        // The first tier starts at amplifier 0 for 6000 ticks whatever duration the offered
        // instance carries.
        assertEquals(6000, dev.m_21124_(zone).m_19557_());
        assertTrue(BlackFlashZoneStackService.apply(dev, new MobEffectInstance(zone, 100, 0)));
        assertTrue(BlackFlashZoneStackService.apply(dev, new MobEffectInstance(zone, 100, 0)));
        assertEquals(2, dev.m_21124_(zone).m_19564_(), "each Black Flash stacks one tier above the current top");
        // Tiers 0, 1 and 2 last 6000, 3000 and 1500 ticks, halving at each step.
        assertEquals(1500, dev.m_21124_(zone).m_19557_(), "each tier lasts half as long as the one below");
        assertFalse(ZoneEffectRules.recoversCE());
    }

    @Test
    void anOrimotoRikaAddsNoPowerToATechniqueStartOfAPlayerWithoutOkkotsusTechnique() {
        RikaEntity rika = new RikaEntity(EntityType.Builder.<RikaEntity>m_20704_(RikaEntity::new, MobCategory.MONSTER).m_20712_("rika"),
                host.server.m_129783_());
        host.server.m_129783_().m_7967_(rika);
        // Ownership plus the RIKA_UUID tag on the player link this Rika to the shared player.
        JjcEntityRelations.setOwner(rika, dev);
        dev.getPersistentData().m_128359_("RIKA_UUID", rika.m_20149_());
        // Her power pays only for a player with technique 5, so it is not offered to others.
        assertFalse(JjcPlayerStates.hasTechnique(dev, 5));
        // Without technique 5 the reserve adds nothing, so the 10 passed in comes back unchanged.
        assertEquals(10.0, OkkotsuRikaReserveService.resolveTechniqueStartAvailablePower(dev, 10.0), 1e-9);
        rika.m_146870_();
    }
}
