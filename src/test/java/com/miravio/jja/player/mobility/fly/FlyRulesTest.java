/*
 * Tests the fly rules on the host's player, with a plain beneficial effect installed as the fly
 * effect. One test covers how grants of the effect stack and how long afterwards falls stay
 * harmless. The other covers how a space press starts controlled flight, which then glides until
 * the player lands or the effect ends. Both tests start from the state that installFlyEffect
 * resets, and the second advances the server with tick commands so that the per-tick glide rules
 * run.
 */
package com.miravio.jja.player.mobility.fly;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.miravio.jja.world.jjc.content.JjcEffect;
import com.miravio.jja.world.jjc.content.JjcEffects;

import host.JjaHostExample;
import net.mcreator.jujutsucraft.entity.CursedSpiritGrade010Entity;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.living.LivingFallEvent;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class FlyRulesTest {
    /**
     * A fresh effect that JjcEffects hands out for FLY_EFFECT, so the tests can check its presence
     * and duration on the player.
     */
    private static final MobEffect FLY = new MobEffect(MobEffectCategory.BENEFICIAL, 0) {};
    private static JjaHostExample host;
    private ServerPlayer player;

    @BeforeAll
    static void start() {
        host = JjaHostExample.start(false);
    }

    @BeforeEach
    void installFlyEffect() {
        JjcEffects.install(effect -> effect == JjcEffect.FLY_EFFECT ? FLY : MobEffects.f_19590_);
        player = host.player;
        player.m_21195_(FLY);
        // Clears the stored jjaAddonFlyTick and the flight runtime state, because both tests share
        // the host's single player and would otherwise leak state into each other.
        player.getPersistentData().m_128473_("jjaAddonFlyTick");
        FlySpaceControlService.clearRuntimeState(player);
        player.m_6853_(false);
    }

    /**
     * Sets the fall distance first so the test can see whether the handler zeroes it, then reports
     * whether the event was cancelled.
     */
    private boolean fallCancelled(float distance) {
        player.f_19789_ = distance;
        LivingFallEvent event = new LivingFallEvent(player, distance, 1.0F);
        MinecraftForge.EVENT_BUS.post(event);
        return event.isCanceled();
    }

    @Test
    void grantsRenewUpToFortyTicksAndGuardFallsForAHundredTicksAfter() {
        assertFalse(fallCancelled(12.0F), "never granted");
        assertEquals(12.0F, player.f_19789_);

        player.f_19797_ = 1000;
        // A grant of 0 ticks adds no effect and records no grant, so nothing is suppressed.
        FlyEffectGrantRules.applyGroundedFlyEffect(player, 0);
        assertFalse(player.m_21023_(FLY));
        assertFalse(FlyEffectGrantRules.shouldSuppressFallDamageAfterAddonFly(player), "nothing granted");
        // Each 10-tick grant adds to the remaining duration up to a cap: 10, 20, 30, 40, and then
        // still 40.
        for (int grant = 1; grant <= 5; grant++) {
            FlyEffectGrantRules.applyGroundedFlyEffect(player, 10);
            assertEquals(Math.min(grant * 10, 40), player.m_21124_(FLY).m_19557_());
        }

        assertTrue(fallCancelled(12.0F));
        assertEquals(0.0F, player.f_19789_);
        // With the effect removed, the grant at tick 1000 keeps falls suppressed through tick
        // 1100, but not at 1101 and not at 999, which is before the grant.
        player.m_21195_(FLY);
        player.f_19797_ = 1100;
        assertTrue(FlyEffectGrantRules.shouldSuppressFallDamageAfterAddonFly(player));
        player.f_19797_ = 1101;
        assertFalse(fallCancelled(12.0F));
        assertEquals(12.0F, player.f_19789_);
        player.f_19797_ = 999;
        assertFalse(FlyEffectGrantRules.shouldSuppressFallDamageAfterAddonFly(player), "tick before the grant");

        // The chestplate gate blocks the player's tick but not a cursed spirit's.
        assertTrue(FlyChestplateCharacterGate.shouldBlockTick(player));
        assertFalse(FlyChestplateCharacterGate.shouldBlockTick(new CursedSpiritGrade010Entity(null, player.m_9236_())));
    }

    @Test
    void spaceLiftsAirborneFlyersThenTheyGlideUntilLandingOrTheEffectEnds() {
        player.m_20256_(new Vec3(0.3, -0.5, 0.0));
        FlySpaceControlService.onSpacePressed(player);
        assertFalse(FlySpaceControlService.isControlledFlightActive(player), "no fly effect");
        player.m_7292_(new MobEffectInstance(FLY, 200, 0));
        player.m_6853_(true);
        FlySpaceControlService.onSpacePressed(player);
        assertFalse(FlySpaceControlService.isControlledFlightActive(player), "on the ground");

        player.m_6853_(false);
        player.f_19789_ = 6.0F;
        player.f_19864_ = false;
        FlySpaceControlService.onSpacePressed(player);
        assertTrue(FlySpaceControlService.isControlledFlightActive(player));
        // An airborne press with the effect sets the rise to 0.42, keeps the horizontal 0.3,
        // clears the fall distance and sets f_19864_.
        assertEquals(new Vec3(0.3, 0.42, 0.0), player.m_20184_());
        assertEquals(0.0F, player.f_19789_);
        assertTrue(player.f_19864_);
        player.m_20256_(new Vec3(0.0, 0.8, 0.0));
        FlySpaceControlService.onSpacePressed(player);
        assertEquals(0.8, player.m_20184_().f_82480_, 1e-9, "a faster rise is kept");

        // Held this tick: no glide. Released: a fast fall is slowed to the glide speed, a slow one kept.
        player.m_20256_(new Vec3(0.3, -0.5, 0.0));
        // Runs a tick command so the server applies its per-tick rules once.
        host.run("tick 1");
        assertEquals(-0.5, player.m_20184_().f_82480_, 1e-9);
        host.run("tick 1");
        // The glide speed is -0.08: the -0.5 fall drops to it and x stays at 0.3.
        assertEquals(new Vec3(0.3, -0.08, 0.0), player.m_20184_());
        player.m_20256_(new Vec3(0.0, -0.01, 0.0));
        player.f_19789_ = 3.0F;
        host.run("tick 1");
        // Gliding also clears the fall distance, here from 3.0 to 0.
        assertEquals(-0.01, player.m_20184_().f_82480_, 1e-9);
        assertEquals(0.0F, player.f_19789_);

        player.m_6853_(true);
        host.run("tick 1");
        assertFalse(FlySpaceControlService.isControlledFlightActive(player), "landed");
        player.m_6853_(false);
        FlySpaceControlService.onSpacePressed(player);
        player.m_21195_(FLY);
        host.run("tick 1");
        assertFalse(FlySpaceControlService.isControlledFlightActive(player), "effect ended");

        // A jump-boosted backstep loses the boost's lift, never below zero.
        Vec3 backstep = new Vec3(1.0, 0.5, 0.0);
        assertEquals(backstep, FlySpaceControlService.removeJumpBoostFromBackstep(player, backstep));
        player.m_7292_(new MobEffectInstance(MobEffects.f_19603_, 100, 1));
        // Jump boost at amplifier 1 removes 0.2 of lift, so 0.5 becomes 0.3, and a lift of 0.1
        // ends at 0.
        assertEquals(0.3, FlySpaceControlService.removeJumpBoostFromBackstep(player, backstep).f_82480_, 1e-9);
        assertEquals(0.0, FlySpaceControlService.removeJumpBoostFromBackstep(player, new Vec3(0, 0.1, 0)).f_82480_, 1e-9);
        player.m_21195_(MobEffects.f_19603_);
    }
}
