/*
 * Drives the physical attack procedure adapters with the values their mixins pass, on one host
 * started before all tests with body health enabled. Each adapter checks the attacker's current
 * state and either keeps the procedure's native value or replaces it. That state is leg health,
 * the Zone effect, skill and cnt values in persistent data, and the main-hand item. All tests
 * share the dev player, so they put back the body health, Zone effect and main hand they change.
 */
package com.miravio.jja.combat.physical;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.miravio.jja.integration.forge.config.common.JjaCommonConfig;
import com.miravio.jja.integration.jjc.adapter.procedure.AttackOverheadProcedureAdapter;
import com.miravio.jja.integration.jjc.adapter.procedure.AttackStrongPunchProcedureAdapter;
import com.miravio.jja.integration.jjc.adapter.procedure.AttackTackleProcedureAdapter;
import com.miravio.jja.integration.jjc.adapter.procedure.AttackWeakProcedureAdapter;
import com.miravio.jja.integration.jjc.adapter.procedure.AttackWeakPunchProcedureAdapter;
import com.miravio.jja.jujutsu.ct.jjc.character.itadori.ItadoriFourConsecutiveAttackBlackFlashService;
import com.miravio.jja.world.jjc.content.JjcEffect;
import com.miravio.jja.world.jjc.content.JjcEffects;

import host.JjaHostExample;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.SwordItem;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.ForgeConfigSpec;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The physical attack procedures' hooks, called with the values their mixins pass, on the started mod. */
class PhysicalAttackProcedureHooksTest {
    /**
     * Set once in start and shared by every test.
     */
    private static JjaHostExample host;
    private static ServerPlayer dev;

    /**
     * Body health is switched on in the common config and one tick runs before any test.
     */
    @BeforeAll
    static void start() {
        host = JjaHostExample.start(false);
        dev = host.player;
        ((ForgeConfigSpec.BooleanValue) JjaCommonConfig.spec().getValues().get("JJA.body_health.enabled")).set(true);
        host.run("tick 1");
    }

    @Test
    void withoutLegsAnAttackWritesNoDamageOrKnockbackGetsNoTargetMotionOrEffectAndSkipsItsAreaAttack() {
        // The target is the attacker itself; the checks only compare identity, nulls and values.
        ServerPlayer target = host.player;
        Vec3 dash = new Vec3(1.0, 0.0, 2.0);
        // With full body health each hook keeps the native value: damage 12, the same target,
        // duration 40, and the area attack runs.
        host.run("jja set body_health all 100");
        assertEquals(12.0, AttackTackleProcedureAdapter.resolvePersistentDoubleWrite(dev, "Damage", 12.0));
        assertSame(target, AttackTackleProcedureAdapter.resolveMovementTarget(dev, target));
        assertEquals(40, AttackTackleProcedureAdapter.resolveMovementEffectDuration(dev, 40));
        assertTrue(AttackTackleProcedureAdapter.shouldRunInitialAreaAttack(dev, true));

        // With both legs at 0, writes to Damage and y_knockback become 0, the movement target
        // becomes null and the effect duration becomes 0. The area attack is skipped and the
        // velocity becomes the Vec3 constant compared below.
        host.run("jja set body_health right_leg 0");
        host.run("jja set body_health left_leg 0");
        assertEquals(0.0, AttackTackleProcedureAdapter.resolvePersistentDoubleWrite(dev, "Damage", 12.0));
        assertEquals(0.0, AttackOverheadProcedureAdapter.resolvePersistentDoubleWrite(dev, "y_knockback", 0.5));
        assertEquals(7.0, AttackTackleProcedureAdapter.resolvePersistentDoubleWrite(dev, "cnt1", 7.0), "keys that carry no force stay");
        assertNull(AttackTackleProcedureAdapter.resolveMovementTarget(dev, target));
        assertEquals(0, AttackTackleProcedureAdapter.resolveMovementEffectDuration(dev, 40));
        assertFalse(AttackTackleProcedureAdapter.shouldRunInitialAreaAttack(dev, true));
        assertEquals(Vec3.f_82478_, AttackTackleProcedureAdapter.resolveMovementVelocity(dev.m_9236_(), dev, dash));

        // The charge cost: only the exact -2.0 change is left out.
        assertTrue(AttackWeakProcedureAdapter.shouldSuppressChargeEnergyCost(dev, -2.0));
        // -3.0 is not suppressed because only an exact -2.0 matches.
        assertFalse(AttackWeakProcedureAdapter.shouldSuppressChargeEnergyCost(dev, -3.0));
        // Restores full health for the other tests sharing dev.
        host.run("jja set body_health all 100");
    }

    @Test
    void zoneEndsTheChargeEarlierAndTheComboRangeAttackSeesTheEntryCnt6UntilItCloses() {
        // At cnt6 4.5 without Zone the charge is not full and is still running.
        CompoundTag data = dev.getPersistentData();
        data.m_128347_("cnt6", 4.5);
        assertFalse(AttackOverheadProcedureAdapter.isFullChargeReached(dev, false));
        assertTrue(AttackOverheadProcedureAdapter.isStillCharging(dev, true));
        dev.m_7292_(new MobEffectInstance(JjcEffects.get(JjcEffect.ZONE), 100, 0));
        // 5 / 1.2 = 4.17: the zone makes 4.5 a full charge.
        assertTrue(AttackOverheadProcedureAdapter.isFullChargeReached(dev, false));
        assertFalse(AttackOverheadProcedureAdapter.isStillCharging(dev, true));
        // Zone is removed so later checks and tests run without it.
        dev.m_21195_(JjcEffects.get(JjcEffect.ZONE));

        // Itadori's fourth consecutive punch (skill 2106) has reset cnt6 to -1 by the time it hits.
        data.m_128347_("skill", 2106.0);
        // With skill 2106, the entry scope writes the passed 5.0 into cnt6 and closing it restores
        // -1. The combo range attack sees the entry value only while the scope is open.
        data.m_128347_("cnt5", 50.0);
        data.m_128347_("cnt6", -1.0);
        try (ItadoriFourConsecutiveAttackBlackFlashService.Scope scope = AttackWeakPunchProcedureAdapter.enterFourConsecutiveBlackFlashCharge(dev, 5.0)) {
            assertEquals(5.0, data.m_128459_("cnt6"));
        }
        assertEquals(-1.0, data.m_128459_("cnt6"));
        // Skill 2105 leaves cnt6 untouched inside the scope.
        data.m_128347_("skill", 2105.0);
        try (ItadoriFourConsecutiveAttackBlackFlashService.Scope scope = AttackWeakPunchProcedureAdapter.enterFourConsecutiveBlackFlashCharge(dev, 5.0)) {
            assertEquals(-1.0, data.m_128459_("cnt6"), "another skill keeps its own cnt6");
        }
    }

    @Test
    void aSwordInTheMainHandGivesThePunchesTheSwordSwingAnimationsAndABareHandKeepsTheProcedures() {
        CompoundTag data = dev.getPersistentData();
        // With an empty main hand both resolvers return the procedure's value unchanged.
        assertEquals(-3.0, AttackStrongPunchProcedureAdapter.resolveAnimation1(dev, -3.0));
        assertEquals(7.0, AttackWeakPunchProcedureAdapter.resolveAnimation2(dev, 7.0));
        // With a sword held, strong punch animations become 1 and 0 and weak punch animation 1
        // becomes 100. Weak punch animation 2 becomes cnt4 when that is positive, else 1.
        dev.m_8061_(EquipmentSlot.MAINHAND, new ItemStack(new SwordItem(null, 3, -2.4F, new Item.Properties())));
        try {
            assertEquals(1.0, AttackStrongPunchProcedureAdapter.resolveAnimation1(dev, -3.0));
            assertEquals(0.0, AttackStrongPunchProcedureAdapter.resolveAnimation2(dev, 7.0));
            assertEquals(100.0, AttackWeakPunchProcedureAdapter.resolveAnimation1(dev, -3.0));
            data.m_128347_("cnt4", 3.0);
            assertEquals(3.0, AttackWeakPunchProcedureAdapter.resolveAnimation2(dev, 7.0), "a positive cnt4 picks the swing");
            data.m_128347_("cnt4", 0.0);
            assertEquals(1.0, AttackWeakPunchProcedureAdapter.resolveAnimation2(dev, 7.0));
        } finally {
            // Empties the main hand again, since dev is shared.
            dev.m_8061_(EquipmentSlot.MAINHAND, ItemStack.f_41583_);
        }
    }
}
