/*
 * Exercises the combat hooks that the range-attack, logic-attack and incoming-attack mixins call,
 * against one host shared by the whole class. Tests join fresh players through join, build
 * jujutsucraft damage sources through jjcDamage, and call the adapter statics directly with the
 * values a mixin would pass. The range-attack hooks need a set call order: enterLogicalHit opens a
 * hit before any probe or damage check, and exitLogicalHit in a finally block closes it so the
 * next attack starts clean. Tests that change the shared config or HOST.player's effects put them
 * back afterwards.
 */
package com.miravio.jja.combat.damage;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.miravio.jja.integration.forge.config.common.JjaCommonConfig;
import com.miravio.jja.integration.jjc.adapter.JjcRangeAttackCombatAdapterSupport;
import com.miravio.jja.integration.jjc.adapter.procedure.LogicAttackProcedureAdapter;
import com.miravio.jja.integration.jjc.combat.JjcIncomingAttackAdapter;
import com.miravio.jja.integration.jjc.combat.JjcRangeAttackDamageAdapter;
import com.miravio.jja.integration.jjc.combat.JjcTechniqueDefenseAdapter;
import com.miravio.jja.world.jjc.content.JjcEffect;
import com.miravio.jja.world.jjc.content.JjcEffects;
import com.mojang.authlib.GameProfile;

import host.JjaHostExample;

import java.util.UUID;

import net.minecraft.core.registries.Registries;
import net.minecraftforge.common.ForgeConfigSpec;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import org.junit.jupiter.api.Test;

/**
 * The hooks a hit rests on, called with what RangeAttackProcedureMixin, LogicAttackProcedureMixin and
 * WhenEntityAttackedProcedureMixin pass, on the started mod.
 */
class CombatMixinHooksTest {
    /**
     * One host started once for every test in the class, with false passed to start as is. State
     * left on its server or on HOST.player carries over between tests, which is why the arm test
     * resets the config in finally and the Black Flash test removes its effects at the end.
     */
    private static final JjaHostExample HOST = JjaHostExample.start(false);

    /**
     * Uses a random UUID, so two calls with the same name still give distinct players. The player
     * is handed to the two host calls that follow before it is returned.
     */
    private static ServerPlayer join(String name) {
        ServerPlayer player = new ServerPlayer(HOST.server, HOST.server.m_129783_(), new GameProfile(UUID.randomUUID(), name));
        HOST.server.m_129783_().m_7967_(player);
        HOST.server.m_6846_().add(player);
        return player;
    }

    /**
     * Looks up the damage type jujutsucraft:path in the level's registry and wraps it in a
     * DamageSource with the attacker passed as both entity arguments.
     */
    private static DamageSource jjcDamage(String path, ServerPlayer attacker) {
        ServerLevel level = HOST.server.m_129783_();
        return new DamageSource(level.m_9598_().m_175515_(Registries.f_268580_).m_246971_(ResourceKey.m_135785_(
                Registries.f_268580_, ResourceLocation.fromNamespaceAndPath("jujutsucraft", path))), attacker, attacker);
    }

    /** One range attack probes and damages each target once per damage type; what the hit took is measured. */
    @Test
    void aRangeAttackHitsEachTargetOncePerTypeAndMeasuresWhatItTook() {
        ServerPlayer attacker = join("Caster");
        ServerPlayer target = join("Struck");
        DamageSource combat = jjcDamage("damage_combat", attacker);
        DamageSource curse = jjcDamage("damage_curse", attacker);
        // The per-target records that refuse a repeated probe or repeated curse damage belong to
        // this logical hit. Closing it in finally is what lets the later attack hit the same
        // target again.
        JjcRangeAttackCombatAdapterSupport.enterLogicalHit(attacker);
        try {
            // The first combat probe on this target in this hit passes and a repeat is refused;
            // curse damage is tracked apart from it, so its probe still passes.
            assertTrue(JjcRangeAttackCombatAdapterSupport.allowProbeHit(attacker, target, combat));
            assertFalse(JjcRangeAttackCombatAdapterSupport.allowProbeHit(attacker, target, combat));
            assertTrue(JjcRangeAttackCombatAdapterSupport.allowProbeHit(attacker, target, curse), "curse damage is no probe");
            // prepare returns an Invocation that is closed by the try block; finish takes the
            // native hurt result and reports what the hit did.
            try (JjcRangeAttackDamageAdapter.Invocation hit =
                    JjcRangeAttackDamageAdapter.prepare(HOST.server.m_129783_(), attacker, target, curse, 6.0F)) {
                assertEquals(6.0F, hit.nativeAmount());
                // The target's hurt call runs between prepare and finish, using the source and
                // amount the invocation hands out.
                JjcRangeAttackDamageAdapter.Result result = hit.finish(target.m_6469_(hit.source(), hit.nativeAmount()));
                assertTrue(result.hurtSucceeded());
                assertTrue(result.blackFlashDamage() > 0.0, "the effective damage of the hit");
            }
            // A second prepare for the same target in the same logical hit gets a native amount of
            // 0. finish then reports no successful hurt even when it is told the native call
            // succeeded.
            try (JjcRangeAttackDamageAdapter.Invocation again =
                    JjcRangeAttackDamageAdapter.prepare(HOST.server.m_129783_(), attacker, target, curse, 6.0F)) {
                assertEquals(0.0F, again.nativeAmount(), "the same target takes the attack's curse damage once");
                assertFalse(again.finish(true).hurtSucceeded());
            }
        } finally {
            JjcRangeAttackCombatAdapterSupport.exitLogicalHit(attacker);
        }
        // A fresh enter/exit pair starts a new attack, so the earlier per-target record no longer
        // refuses the combat probe.
        JjcRangeAttackCombatAdapterSupport.enterLogicalHit(attacker);
        try {
            assertTrue(JjcRangeAttackCombatAdapterSupport.allowProbeHit(attacker, target, combat), "a new attack hits again");
        } finally {
            JjcRangeAttackCombatAdapterSupport.exitLogicalHit(attacker);
        }
    }

    /**
     * The origin of a range attack's hit decides what LogicAttackProcedureMixin lets land: a physical
     * hit needs an arm, a technique hit does not; a native refusal stands.
     */
    @Test
    void aPhysicalHitNeedsAnArmToLandWhileATechniqueHitDoesNot() {
        ServerPlayer attacker = join("Armless");
        ServerPlayer target = join("Mark");
        ServerLevel level = HOST.server.m_129783_();
        // Without body-health rules the adapter passes the native result through: true stays true
        // and false stays false.
        assertTrue(LogicAttackProcedureAdapter.resolveAttackResult(true, level, attacker, target));
        assertFalse(LogicAttackProcedureAdapter.resolveAttackResult(false, level, attacker, target));
        // Body health is enabled only inside this try, and finally turns it off again for the
        // other tests.
        bodyHealth(true);
        try {
            // One tick runs first, then both arms of the player named Armless are set to 0.
            HOST.run("tick 1");
            HOST.run("jja set body_health right_arm 0 Armless");
            HOST.run("jja set body_health left_arm 0 Armless");
            // With both arms at 0, a physical hit is refused even though the native result was
            // true.
            assertFalse(LogicAttackProcedureAdapter.resolveAttackResult(true, level, attacker, target));
            // Setting skill 105 and attack in persistent data, then entering a manual technique,
            // makes this hit count as a technique hit, which lands without arms. The exit in
            // finally keeps the manual state from leaking into later checks.
            attacker.getPersistentData().m_128347_("skill", 105);
            attacker.getPersistentData().m_128379_("attack", true);
            AttackExecution.enterManualTechnique(attacker);
            try {
                assertTrue(LogicAttackProcedureAdapter.resolveAttackResult(true, level, attacker, target));
            } finally {
                AttackExecution.exitManualTechnique(attacker);
            }
        } finally {
            bodyHealth(false);
        }
    }

    /**
     * Flips the shared JJA.body_health.enabled entry, looked up by key and cast to a boolean
     * config value.
     */
    private static void bodyHealth(boolean enabled) {
        ((ForgeConfigSpec.BooleanValue) JjaCommonConfig.spec().getValues().get("JJA.body_health.enabled")).set(enabled);
    }

    /** Guarded damage: a guard-ready Mahoraga adaptation caps a real hit at 0.01; otherwise JJA's guard rules decide. */
    @Test
    void aGuardReadyAdaptationCapsGuardedDamage() {
        ServerPlayer attacker = join("Puncher");
        ServerPlayer defender = join("Guard");
        DamageSource combat = jjcDamage("damage_combat", attacker);
        ServerLevel level = HOST.server.m_129783_();
        // The defender has no guard-ready adaptation here, so the guard rules decide the results
        // below.
        assertFalse(JjcTechniqueDefenseAdapter.usesGuardReadyMahoragaAdaptation(defender, combat, attacker, attacker));
        // With the last argument true, a guarded 4.0 against a raw 5.0 comes out at 0.01, while a
        // guarded 0.0 stays 0.0.
        assertEquals(0.01, JjcTechniqueDefenseAdapter.guardedDamage(4.0, 5.0, level, combat, attacker, attacker, defender,
                true), 1e-9);
        assertEquals(0.0, JjcTechniqueDefenseAdapter.guardedDamage(0.0, 5.0, level, combat, attacker, attacker, defender,
                true), 1e-9);
        assertEquals(5.0, JjcTechniqueDefenseAdapter.guardedDamage(4.0, 5.0, level, combat, attacker, attacker, defender,
                false), 1e-9, "arms that do not guard take the raw damage");
        // Giving the defender the GUARD effect turns the false case from the raw 5.0 into the
        // guarded 4.0.
        defender.m_7292_(new MobEffectInstance(JjcEffects.get(JjcEffect.GUARD), 100, 0));
        assertEquals(4.0, JjcTechniqueDefenseAdapter.guardedDamage(4.0, 5.0, level, combat, attacker, attacker, defender,
                false), 1e-9);
        assertTrue(JjcTechniqueDefenseAdapter.guardSucceeds(false, true));
        assertFalse(JjcTechniqueDefenseAdapter.blocksAdaptationGuardForCombat(true, true));
    }

    /**
     * Black Flash through the range-attack hooks: the roll count follows technique use and the held
     * weapon; Zone added by the attack stacks a tier, also when reconciled after a native add; brain
     * damage is neither added nor removed.
     */
    @Test
    void blackFlashRollCountAndTheZoneStackThroughTheRangeAttackHooks() {
        ServerPlayer dev = HOST.player;
        // With ct_used at 60000 and an empty main hand, a base chance of 10 becomes 15.
        HOST.run("jja set ct_used 60000");
        dev.m_21008_(InteractionHand.MAIN_HAND, ItemStack.f_41583_);
        assertEquals(15.0, JjcRangeAttackCombatAdapterSupport.adjustBlackFlashChance(dev, 10.0), 1e-9);

        MobEffect zone = JjcEffects.get(JjcEffect.ZONE);
        // Zone is removed first so stacking starts from nothing. Two adds through the hook give
        // amplifier 1, because the second add stacks one tier over the first.
        dev.m_21195_(zone);
        assertTrue(JjcRangeAttackCombatAdapterSupport.addEffect(dev, new MobEffectInstance(zone, 100, 0)));
        assertTrue(JjcRangeAttackCombatAdapterSupport.addEffect(dev, new MobEffectInstance(zone, 100, 0)));
        assertEquals(1, dev.m_21124_(zone).m_19564_());
        // previous is the instance from before the native add. Reconciling resets to it and stacks
        // once, so amplifier 1 becomes 2 rather than taking the incoming level-0 instance.
        MobEffectInstance previous = dev.m_21124_(zone);
        MobEffectInstance incoming = new MobEffectInstance(zone, 100, 0);
        // The native add runs with null as its second argument, and its result is passed on to the
        // reconcile hook.
        boolean nativeAdd = dev.m_147207_(incoming, null);
        assertTrue(JjcRangeAttackCombatAdapterSupport.reconcileAddedEffect(dev, incoming, previous, nativeAdd));
        assertEquals(2, dev.m_21124_(zone).m_19564_(), "reset to the previous top, then stacked once");

        // addEffect refuses brain damage and leaves no instance. Once it is applied directly,
        // removeEffect refuses too and the effect stays.
        MobEffect brain = JjcEffects.get(JjcEffect.BRAIN_DAMAGE);
        dev.m_21195_(brain);
        assertFalse(JjcRangeAttackCombatAdapterSupport.addEffect(dev, new MobEffectInstance(brain, 100, 0)));
        assertNull(dev.m_21124_(brain));
        dev.m_7292_(new MobEffectInstance(brain, 100, 0));
        assertFalse(JjcRangeAttackCombatAdapterSupport.removeEffect(dev, brain));
        assertTrue(dev.m_21023_(brain));
        // Both effects are cleared because HOST.player is shared with the other tests.
        dev.m_21195_(brain);
        dev.m_21195_(zone);
    }

    /** Weapon wear after an incoming hit: under Star Rage the held weapon wears by what the hit took. */
    @Test
    void underStarRageAnIncomingHitWearsTheAttackersWeapon() {
        ServerPlayer attacker = join("Wielder");
        ServerPlayer target = join("Anvil");
        // The item has a durability of 100 and starts at 0 damage, so its damage value equals the
        // wear taken.
        ItemStack weapon = new ItemStack(new Item(new Item.Properties().m_41503_(100)));
        attacker.m_21008_(InteractionHand.MAIN_HAND, weapon);
        JjcIncomingAttackAdapter.damagePhysicalTechniqueWeapon(target, attacker, 20.0, 17.0, false, 5.0);
        assertEquals(0, weapon.m_41773_(), "no Star Rage, no wear");
        attacker.m_7292_(new MobEffectInstance(JjcEffects.get(JjcEffect.STAR_RAGE), 200, 0));
        // The same arguments under Star Rage wear the weapon by 5. The message names this as the
        // larger of the two losses.
        JjcIncomingAttackAdapter.damagePhysicalTechniqueWeapon(target, attacker, 20.0, 17.0, false, 5.0);
        assertEquals(5, weapon.m_41773_(), "the larger of health and body-part loss");
    }
}
