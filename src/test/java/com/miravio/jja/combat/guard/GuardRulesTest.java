package com.miravio.jja.combat.guard;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.miravio.jja.combat.CombatPorts;


import net.minecraft.core.Holder;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageType;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class GuardRulesTest {
    private CombatPorts ports;
    private LivingEntity defender;
    private LivingEntity puncher;
    private LivingEntity slasher;

    @BeforeEach
    void installPorts() {
        ports = CombatPorts.install();
        defender = ports.mob();
        puncher = ports.mob();
        slasher = ports.mob();
        ports.skill.put(slasher, 105.0);
        ports.usableArms.add(defender);
        ports.guardAmplifier.put(defender, 0);
        ports.guardDamage.put(defender, 12.0);
    }

    private double resolve(double guarded, double raw, DamageSource source, Entity attacker) {
        return GuardDamage.resolveJjcDamage(guarded, raw, ports.level, source, attacker, attacker, defender);
    }

    @Test
    void jjcDamageChecksShieldBypassJustGuardSlashSureHitThenArms() {
        assertEquals(11.0, resolve(11.0, 20.0, null, puncher));
        // Slash attacks skip the guard, but not inside a sure hit, where absorption is recomputed.
        assertEquals(20.0, resolve(11.0, 20.0, null, slasher));
        // Hanami wood skills skip the guard as well, also on a projectile owned by a wood user.
        LivingEntity wood = ports.mob();
        ports.skill.put(wood, 1406.0);
        assertEquals(20.0, resolve(11.0, 20.0, null, wood));
        Entity seed = ports.thing();
        ports.owner.put(seed, wood);
        assertEquals(20.0, resolve(11.0, 20.0, null, seed));
        ports.sureHit = true;
        assertEquals(8.0, resolve(11.0, 20.0, null, slasher), 1e-9);
        assertEquals(0.01, resolve(11.0, 5.0, null, slasher), 1e-9);
        ports.sureHit = false;

        // Just Guard holds against slashes and without usable arms, but a sure hit cancels it
        // unless a Mahoraga probe runs for the defender.
        ports.usableArms.remove(defender);
        assertEquals(20.0, resolve(11.0, 20.0, null, puncher), "no usable arms");
        ports.guardAmplifier.put(defender, 1);
        assertEquals(11.0, resolve(11.0, 20.0, null, slasher));
        ports.sureHit = true;
        assertEquals(20.0, resolve(11.0, 20.0, null, puncher));
        try (MahoragaJustGuard.Scope probe = MahoragaJustGuard.enter(defender)) {
            assertEquals(11.0, resolve(11.0, 20.0, null, puncher));
        }

        // Damage that bypasses shields skips every guard rule, Just Guard included.
        ports.sureHit = false;
        // Generic damage bypasses armor, so shields too, in the game's data.
        Holder<DamageType> bypassesShield = puncher.m_269291_().m_269425_().m_269150_();
        assertEquals(20.0, resolve(11.0, 20.0, new DamageSource(bypassesShield, puncher, puncher), puncher));
    }

    @Test
    void scaleKeepsTheFractionLeftAfterAbsorptionAndProbesRestoreJustGuard() {
        assertEquals(0.55, GuardDamage.scale(20.0, 9.0), 1e-9);
        assertEquals(0.0, GuardDamage.scale(20.0, 25.0), 1e-9);
        assertEquals(1.0, GuardDamage.scale(0.0, 9.0), 1e-9);

        // Guard absorbs max(damage, 9 + 6 per level): 12 at level 0, 21 at level 2.
        assertEquals(0.6, GuardDamage.scale(puncher, defender, 30.0), 1e-9);
        assertEquals(1.0, GuardDamage.scale(slasher, defender, 30.0), 1e-9);
        ports.guardAmplifier.put(defender, 2);
        assertEquals(0.3, GuardDamage.scale(slasher, defender, 30.0), 1e-9);
        // A sure hit falls back to the normal absorption, max(9, damage - 6 per level).
        ports.sureHit = true;
        assertEquals(0.7, GuardDamage.scale(slasher, defender, 30.0), 1e-9);
        try (MahoragaJustGuard.Scope outer = MahoragaJustGuard.enter(defender);
                MahoragaJustGuard.Scope inner = MahoragaJustGuard.enter(defender)) {
            inner.close();
            inner.close();
            assertTrue(MahoragaJustGuard.isActive(defender), "outer probe still open");
            assertEquals(0.3, GuardDamage.scale(slasher, defender, 30.0), 1e-9);
        }
        assertFalse(MahoragaJustGuard.isActive(defender));

        // Without arms only Just Guard absorbs; with amplifier -1 only an explicit guard is active.
        ports.sureHit = false;
        ports.usableArms.remove(defender);
        assertEquals(0.3, GuardDamage.scale(puncher, defender, 30.0), 1e-9);
        ports.usableArms.add(defender);
        ports.guardAmplifier.put(defender, -1);
        assertEquals(1.0, GuardDamage.scale(puncher, defender, 30.0), 1e-9);
        ports.guarding.add(defender);
        assertEquals(0.6, GuardDamage.scale(puncher, defender, 30.0), 1e-9);

        // The Just Guard effect runs for an active probe, or for Just Guard outside a sure hit.
        ports.guardAmplifier.put(defender, 0);
        assertFalse(GuardState.shouldRunJustGuardEffect(ports.level, puncher, defender));
        ports.guardAmplifier.put(defender, 1);
        assertTrue(GuardState.shouldRunJustGuardEffect(ports.level, puncher, defender));
        ports.sureHit = true;
        assertFalse(GuardState.shouldRunJustGuardEffect(ports.level, puncher, defender));
        ports.guardAmplifier.put(defender, -1);
        try (MahoragaJustGuard.Scope probe = MahoragaJustGuard.enter(defender)) {
            assertTrue(GuardState.shouldRunJustGuardEffect(ports.level, puncher, defender));
        }
    }
}
