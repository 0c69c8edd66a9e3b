/*
 * Calls the server-side adapters with the values their mixins pass, on players joined to a host
 * started with false. Most tests check that an ordinary player keeps vanilla's answers: suppress
 * checks say false, overrides are null, heals, held stacks and results pass through. One test
 * grants a revive, hurts the player and checks that, once the revive wait is entered, no death
 * screen goes out and attack admission, enemy status and heals are all cut off. Each test joins
 * its own players under distinct names and random UUIDs; they stay in the level afterwards.
 */
package com.miravio.jja.mixin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.miravio.jja.integration.minecraft.adapter.AbstractArrowAdapter;
import com.miravio.jja.integration.minecraft.adapter.BlockStateBaseAdapter;
import com.miravio.jja.integration.minecraft.adapter.EntityAdapter;
import com.miravio.jja.integration.minecraft.adapter.FoodDataAdapter;
import com.miravio.jja.integration.minecraft.adapter.LivingEntityAdapter;
import com.miravio.jja.integration.minecraft.adapter.MobEffectAdapter;
import com.miravio.jja.integration.minecraft.adapter.PlayerAdapter;
import com.miravio.jja.integration.minecraft.adapter.PlayerEntityInteractionAdapter;
import com.miravio.jja.integration.minecraft.adapter.ServerLevelAdapter;
import com.miravio.jja.integration.minecraft.adapter.ServerPlayerAdapter;
import com.miravio.jja.integration.minecraft.adapter.ServerPlayerGameModeAdapter;
import com.miravio.jja.jujutsu.revival.ReviveFlowService;
import com.mojang.authlib.GameProfile;

import host.JjaHostExample;

import java.util.UUID;

import net.minecraft.core.Direction;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.FluidTags;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.CollisionContext;
import org.junit.jupiter.api.Test;

/** The Minecraft adapters, called with what the mixins in mixin/minecraft pass, on a started mod. */
class MinecraftMixinAdaptersTest {
    private static final JjaHostExample HOST = JjaHostExample.start(false);
    /**
     * A plain Item with default properties, used where a test needs a held stack whose identity is
     * then compared with assertSame.
     */
    private static final Item PEARL = new Item(new Item.Properties());

    /**
     * Makes a ServerPlayer with a random UUID and the given name, adds it to the level and to the
     * list from m_6846_; the name must match what a command names, as "Downed" does below.
     */
    private static ServerPlayer join(String name) {
        ServerPlayer player = new ServerPlayer(HOST.server, HOST.server.m_129783_(), new GameProfile(UUID.randomUUID(), name));
        HOST.server.m_129783_().m_7967_(player);
        HOST.server.m_6846_().add(player);
        return player;
    }

    /**
     * ServerPlayerMixin: die sends the death screen to a player who really dies; once the revive gate
     * has put the player into the wait, no death screen goes out, and what the wait suspends follows
     * (LivingEntityMixin's attack admission and enemy check, FoodDataMixin's and MobEffectMixin's heals).
     */
    @Test
    void aDeathThatEntersTheReviveWaitSendsNoDeathScreen() {
        ServerPlayer downed = join("Downed");
        DamageSource source = downed.m_269291_().m_269425_();
        // With no revive granted yet, the kill packet is still to be sent.
        assertTrue(ServerPlayerAdapter.shouldSendCombatKillPacket(downed, source, null));

        // One revive is granted by name, then 1000 damage is dealt, so the checks after it see the
        // player after that hurt.
        HOST.run("jja set remaining_revives 1 Downed");
        downed.m_6469_(source, 1000.0F);
        // Entering the wait must succeed and be visible through isWaiting; from then on the kill
        // packet check turns to false.
        assertTrue(ServerPlayerAdapter.tryEnterReviveWaitingAfterVanillaDeathMessage(downed, source));
        assertTrue(ReviveFlowService.isWaiting(downed));
        assertFalse(ServerPlayerAdapter.shouldSendCombatKillPacket(downed, source, null));

        // During the wait attack admission is false even when the incoming answer is true, enemy
        // status is false even when vanilla says true, and the heals shrink to 0.0 (2.0 natural,
        // 1.0 regeneration).
        assertFalse(LivingEntityAdapter.resolveLivingAttackAdmission(downed, source, true));
        assertFalse(LivingEntityAdapter.resolveCanBeSeenAsCombatEnemy(downed, true));
        assertFalse(FoodDataAdapter.shouldAllowNaturalHeal(downed));
        assertEquals(0.0F, FoodDataAdapter.prepareNaturalHeal(downed, 2.0F));
        assertEquals(0.0F, MobEffectAdapter.prepareRegenerationHeal(MobEffects.f_19605_, downed, 1.0F));
    }

    /** LivingEntityMixin on an ordinary player: vanilla's answers stand, and hurt is compared with its snapshot. */
    @Test
    void livingEntityHooksLeaveAnOrdinaryPlayerToVanilla() {
        ServerPlayer plain = join("Plain");
        DamageSource source = plain.m_269291_().m_269425_();
        // The incoming false answer stands as false.
        assertFalse(LivingEntityAdapter.resolveLivingAttackAdmission(plain, source, false), "a Forge veto stands");
        // The enemy check returns the vanilla answer it is given, for both true and false.
        assertTrue(LivingEntityAdapter.resolveCanBeSeenAsCombatEnemy(plain, true));
        assertFalse(LivingEntityAdapter.resolveCanBeSeenAsCombatEnemy(plain, false));
        assertFalse(LivingEntityAdapter.shouldSuppressVanillaHurtKnockback(source));
        assertFalse(LivingEntityAdapter.tryUseExtraHandTotem(plain, source));
        assertFalse(LivingEntityAdapter.shouldTreatHanamiPlantAsLadder(plain));
        assertFalse(LivingEntityAdapter.shouldSuppressDeniedTechniqueStartEffect(plain,
                new MobEffectInstance(MobEffects.f_19605_, 20)));

        // Health is set to 10 and the snapshot is taken before the hurt, then handleAfterHurt and
        // the drop flush run in that order; a hurt of 3 must leave exactly 7.
        plain.m_21153_(10.0F);
        LivingEntityAdapter.HurtSnapshot before = LivingEntityAdapter.capturePostHurtSnapshot(plain);
        assertEquals(10.0F, before.visibleHealth(), 1e-4);
        boolean hurt = plain.m_6469_(source, 3.0F);
        LivingEntityAdapter.handleAfterHurt(plain, source, before, hurt);
        LivingEntityAdapter.flushPendingBodyPartDropsAfterHurt(plain);
        assertTrue(hurt);
        assertEquals(7.0F, plain.m_21223_(), 1e-4);
    }

    /**
     * PlayerMixin: an attack's knockback is captured inside its scope, and the target's own
     * interact, with no interaction scope routing it, keeps the hand and vanilla's result.
     */
    @Test
    void playerAttackAndInteractionKeepVanillaForOrdinaryTargets() {
        ServerPlayer player = join("Hitter");
        ServerPlayer target = join("Target");
        // The scope is closed by try-with-resources; inside it captureMotion must return the very
        // same vector object m_20184_ gives, not a copy.
        try (PlayerAdapter.MotionCaptureScope scope = PlayerAdapter.beginAttackMotionCapture()) {
            assertSame(target.m_20184_(), PlayerAdapter.captureMotion(target));
            PlayerAdapter.recordMotionAfterKnockback(target, PlayerAdapter.captureMotion(target));
        }

        ItemStack held = new ItemStack(PEARL);
        player.m_21008_(InteractionHand.MAIN_HAND, held);
        // Inside the target-input scope the main hand must hold the same stack object; after the
        // scope, resolveTargetResult must hand PASS back and the hand must still be unchanged.
        try (PlayerEntityInteractionAdapter.TargetInputScope input =
                     PlayerEntityInteractionAdapter.beginTargetInput(player, target, InteractionHand.MAIN_HAND)) {
            assertSame(held, player.m_21120_(InteractionHand.MAIN_HAND));
        }
        assertEquals(InteractionResult.PASS, PlayerEntityInteractionAdapter.resolveTargetResult(InteractionResult.PASS,
                player, target, InteractionHand.MAIN_HAND));
        assertSame(held, player.m_21120_(InteractionHand.MAIN_HAND));
    }

    /** EntityMixin in the overworld: no override, gravity on, the below-world removal stays. */
    @Test
    void entityHooksGiveNoOverrideOutsideTheShadowDimension() {
        ServerPlayer mover = join("Mover");
        // For an ordinary player each entity hook answers no: null overrides, gravity not
        // disabled, and the below-world transition not suppressed.
        assertNull(EntityAdapter.resolveInvulnerabilityOverride(mover, mover.m_269291_().m_269425_()));
        assertFalse(EntityAdapter.shouldDisableGravity(mover));
        assertFalse(EntityAdapter.shouldSuppressBelowWorldTransition(mover));
        assertNull(EntityAdapter.resolveEyeInFluidOverride(mover, FluidTags.f_13131_));
        assertNull(EntityAdapter.resolveInWallOverride(mover));
    }

    /**
     * FoodDataMixin and MobEffectMixin: with body health not taking the heal, vanilla gets the whole
     * amount; other effects keep theirs, and a poison tick opens and closes its damage scope.
     */
    @Test
    void naturalAndRegenerationHealsReachVanillaWhenBodyHealthDoesNotTakeThem() {
        ServerPlayer eater = join("Eater");
        eater.m_21153_(10.0F);
        // Inside the natural-heal scope the full 2.0 must pass through.
        try (FoodDataAdapter.NaturalHealScope scope = FoodDataAdapter.enterNaturalHealScope()) {
            assertEquals(2.0F, FoodDataAdapter.prepareNaturalHeal(eater, 2.0F), 1e-4);
        }
        // f_19605_ passes 1.0 and f_19614_ keeps its 4.0, both within 1e-4.
        assertEquals(1.0F, MobEffectAdapter.prepareRegenerationHeal(MobEffects.f_19605_, eater, 1.0F), 1e-4);
        assertEquals(4.0F, MobEffectAdapter.prepareRegenerationHeal(MobEffects.f_19614_, eater, 4.0F), 1e-4);
        // A damage scope for f_19614_ is opened around a hurt of 1.0 that must still land, and is
        // closed after.
        try (MobEffectAdapter.EffectDamageScope scope = MobEffectAdapter.enterEffectDamageScope(MobEffects.f_19614_)) {
            assertTrue(eater.m_6469_(eater.m_269291_().m_269425_(), 1.0F));
        }
    }

    /**
     * AbstractArrowMixin, BlockStateBaseMixin, ServerLevelMixin and ServerPlayerGameModeMixin: outside
     * their contexts the hit, the shape, the particle and the held stack pass through unchanged.
     */
    @Test
    void arrowShapeParticleAndBlockUseHooksPassThroughOutsideTheirContexts() {
        ServerPlayer player = join("User");
        // With no arrow, neither the output-only hit nor the knockback suppression applies.
        assertFalse(AbstractArrowAdapter.applyRctOutputOnly(null, player, player.m_269291_().m_269425_(), 5.0F));
        assertFalse(AbstractArrowAdapter.shouldSuppressRctGraniteKnockback(null, player));

        // The default state of Blocks.f_50016_ gets no collision shape override at the player's
        // position.
        assertNull(BlockStateBaseAdapter.resolveCollisionShapeOverride(Blocks.f_50016_.m_49966_(), player.m_9236_(),
                player.m_20183_(), CollisionContext.m_82750_(player)));
        // The particle type must come back as the same instance.
        assertSame(ParticleTypes.f_123797_, ServerLevelAdapter.remapCEParticle(ParticleTypes.f_123797_));

        ItemStack held = new ItemStack(PEARL);
        // A hit facing UP at the player's position and block position, with a PEARL stack as the
        // held item.
        BlockHitResult hit = BlockHitResult.m_82426_(player.m_20182_(), Direction.UP, player.m_20183_());
        ServerPlayerGameModeAdapter.BlockUseAdjustment adjustment =
                ServerPlayerGameModeAdapter.adjustDomainBarrierBlockUse(player, player.m_9236_(), held, hit);
        // Outside a domain window the adjustment keeps the same stack, is not eligible, and
        // complete hands back the result it is given.
        assertSame(held, adjustment.itemStack());
        assertFalse(adjustment.eligibleDomainWindow());
        assertEquals(InteractionResult.PASS, adjustment.complete(InteractionResult.PASS));
    }
}
