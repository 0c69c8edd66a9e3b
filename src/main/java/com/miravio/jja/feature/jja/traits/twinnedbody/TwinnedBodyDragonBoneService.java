/*
 * Lets a dragon bone held in an extra hand behave like one in a real hand. runWithExtraHandUse
 * sets a thread-local hand while an item use runs, so that tagSpawnedProjectileForReturn can mark
 * projectiles spawned meanwhile with that hand. tryReturnTaggedProjectile later sends the thrown
 * bone back to the owner's same extra hand, or to the next free place. tickExtraHandItem runs the
 * mod's in-hand tick on the extra stack through a virtual hand and writes back any change.
 * applyEnergyGainFromEffectCharacter charges power_energy on the extra-hand bones of an attacking
 * or defending player.
 */
package com.miravio.jja.feature.jja.traits.twinnedbody;

import java.util.Objects;

import javax.annotation.Nullable;

import net.mcreator.jujutsucraft.init.JujutsucraftModItems;
import net.mcreator.jujutsucraft.init.JujutsucraftModMobEffects;
import net.mcreator.jujutsucraft.procedures.DragonBoneToolInHandTickProcedure;
import net.mcreator.jujutsucraft.procedures.GetEntityFromUUIDProcedure;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.LevelAccessor;
import net.minecraftforge.items.ItemHandlerHelper;

public final class TwinnedBodyDragonBoneService {
    /**
     * Persistent-data key that stores the extra hand's enum name on a spawned projectile.
     */
    private static final String KEY_RETURN_HAND = "jjaTwinnedBodyDragonBoneReturnHand";
    // Extra hand whose item is being used on this thread; projectiles spawned meanwhile get tagged with it.
    private static final ThreadLocal<TwinnedBodyExtraHand> ACTIVE_USE_HAND = new ThreadLocal<>();

    private TwinnedBodyDragonBoneService() {
    }

    public static void runWithExtraHandUse(TwinnedBodyExtraHand hand, Runnable action) {
        Objects.requireNonNull(action, "action");
        // Removing the value in finally means later spawns on this thread are not tagged, even if
        // the action throws.
        ACTIVE_USE_HAND.set(hand);
        try {
            action.run();
        } finally {
            ACTIVE_USE_HAND.remove();
        }
    }

    public static void tagSpawnedProjectileForReturn(@Nullable Entity source, @Nullable Entity spawnedEntity) {
        TwinnedBodyExtraHand hand = ACTIVE_USE_HAND.get();
        // Outside runWithExtraHandUse the thread-local is null, so spawns stay untagged.
        if (hand == null || source == null || spawnedEntity == null) {
            return;
        }
        spawnedEntity.getPersistentData().m_128359_(KEY_RETURN_HAND, hand.name());
    }

    public static void applyEnergyGainFromEffectCharacter(@Nullable Entity source, @Nullable Entity target) {
        // The amount is the source's cnt6 value clamped to 0.1..5.0: cnt6 of 8 gives 5.0, and 0
        // gives 0.1. Only a null source yields 0 and skips all charging.
        double amount = resolveEnergyGainAmount(source);
        if (amount <= 0.0) {
            return;
        }

        // An attacker charges only its extra right hand, and only while its attack flag is set.
        if (source instanceof Player attacker && source.getPersistentData().m_128471_("attack")) {
            addEnergyIfDragonBone(attacker, TwinnedBodyExtraHand.RIGHT, amount);
        }
        // A defender that is attacking or guarding, by flag or by the GUARD effect, charges both
        // extra hands.
        if (target instanceof Player defender && isDefenderGuardingOrAttacking(defender)) {
            addEnergyIfDragonBone(defender, TwinnedBodyExtraHand.RIGHT, amount);
            addEnergyIfDragonBone(defender, TwinnedBodyExtraHand.LEFT, amount);
        }
    }

    public static boolean tickExtraHandItem(ServerPlayer player, TwinnedBodyExtraHand hand, ItemStack stack) {
        if (!isDragonBone(stack)) {
            return false;
        }
        // updated is what the wrapper returns after the mod's tick procedure ran against the extra
        // stack placed in the virtual hand.
        ItemStack updated = TwinnedBodyVirtualHandService.runWithExtraHandAsOnlyHeldItem(player, hand, stack, () ->
                DragonBoneToolInHandTickProcedure.execute(
                        player.m_9236_(),
                        player,
                        player.m_21120_(TwinnedBodyVirtualHandService.virtualHand(hand))
                )
        );
        // Writes back only when the stacks differ. The method returns true for any dragon bone,
        // whether or not the tick changed it.
        if (!ItemStack.m_41728_(stack, updated)) {
            TwinnedBodyExtraHandInventoryService.set(player, hand, updated);
        }
        return true;
    }

    public static boolean tryReturnTaggedProjectile(LevelAccessor world, @Nullable Entity projectile) {
        TwinnedBodyExtraHand hand = readReturnHand(projectile);
        // Untagged projectiles and client-side entities are left alone.
        if (hand == null || projectile == null || projectile.m_9236_().m_5776_()) {
            return false;
        }
        // A return happens only once cnt_return exceeds 1. At 1 or below, including when the key
        // is absent and reads 0, the projectile keeps flying.
        if (projectile.getPersistentData().m_128459_("cnt_return") <= 1.0) {
            return false;
        }

        // The bone is taken from a living projectile's main hand. Copying it keeps the item intact
        // after that slot is cleared below.
        ItemStack returnedItem = projectile instanceof LivingEntity livingEntity
                ? livingEntity.m_21205_().m_41777_()
                : ItemStack.f_41583_;
        if (!isDragonBone(returnedItem)) {
            return false;
        }

        // An owner id absent from persistent data stops the return.
        String ownerUuid = projectile.getPersistentData().m_128461_("OWNER_UUID");
        if (ownerUuid.isEmpty()) {
            return false;
        }
        Entity owner = GetEntityFromUUIDProcedure.execute(world, ownerUuid);
        if (!(owner instanceof ServerPlayer player)) {
            return false;
        }

        // The bone is handed back first, and only then is the projectile's hand emptied and the
        // projectile removed, so the bone does not stay on the removed entity.
        returnDragonBone(player, hand, returnedItem);
        clearProjectileItem(projectile);
        projectile.m_146870_();
        return true;
    }

    private static void addEnergyIfDragonBone(Player player, TwinnedBodyExtraHand hand, double amount) {
        if (!TwinnedBodyExtraHandCombatService.canUseExtraHand(player, hand)) {
            return;
        }
        ItemStack stack = TwinnedBodyExtraHandInventoryService.get(player, hand);
        if (!isDragonBone(stack)) {
            return;
        }
        ItemStack updated = stack.m_41777_();
        // Works on a copy and stores it back through the inventory service. Energy caps at 10, so
        // 8.5 plus 5.0 gives 10.0.
        double currentEnergy = updated.m_41784_().m_128459_("power_energy");
        updated.m_41784_().m_128347_("power_energy", Math.min(currentEnergy + amount, 10.0));
        TwinnedBodyExtraHandInventoryService.set(player, hand, updated);
    }

    private static double resolveEnergyGainAmount(@Nullable Entity source) {
        if (source == null) {
            return 0.0;
        }
        return Math.min(Math.max(source.getPersistentData().m_128459_("cnt6"), 0.1), 5.0);
    }

    private static boolean isDefenderGuardingOrAttacking(Player player) {
        return player.getPersistentData().m_128471_("attack")
                || player.m_21023_(JujutsucraftModMobEffects.GUARD.get())
                || player.getPersistentData().m_128471_("guard");
    }

    private static void returnDragonBone(ServerPlayer player, TwinnedBodyExtraHand hand, ItemStack returnedItem) {
        ItemStack returnedCopy = returnedItem.m_41777_();
        returnedCopy.m_41764_(returnedItem.m_41613_());
        // Placement order is the tagged extra hand if it is empty, then an empty main hand, then
        // an empty off hand, and otherwise the inventory through giveItemToPlayer. Direct hand
        // sets mark the inventory changed.
        if (TwinnedBodyExtraHandInventoryService.get(player, hand).m_41619_()) {
            TwinnedBodyExtraHandInventoryService.set(player, hand, returnedCopy);
        } else if (player.m_21205_().m_41619_()) {
            player.m_21008_(InteractionHand.MAIN_HAND, returnedCopy);
            player.m_150109_().m_6596_();
        } else if (player.m_21206_().m_41619_()) {
            player.m_21008_(InteractionHand.OFF_HAND, returnedCopy);
            player.m_150109_().m_6596_();
        } else {
            ItemHandlerHelper.giveItemToPlayer(player, returnedCopy);
        }
        // Item cooldowns apply per item type, so this 10-tick cooldown covers every dragon bone
        // the player holds.
        player.m_36335_().m_41524_(returnedItem.m_41720_(), 10);
        player.m_9236_().m_5594_(null, player.m_20183_(), SoundEvents.f_12019_, SoundSource.PLAYERS, 1.0F, 1.0F);
    }

    private static void clearProjectileItem(Entity projectile) {
        if (projectile instanceof LivingEntity livingEntity) {
            livingEntity.m_21008_(InteractionHand.MAIN_HAND, ItemStack.f_41583_);
        }
    }

    private static boolean isDragonBone(@Nullable ItemStack stack) {
        return stack != null
                && !stack.m_41619_()
                && stack.m_41720_() == JujutsucraftModItems.DRAGON_BONE.get();
    }

    @Nullable
    private static TwinnedBodyExtraHand readReturnHand(@Nullable Entity projectile) {
        if (projectile == null) {
            return null;
        }
        String value = projectile.getPersistentData().m_128461_(KEY_RETURN_HAND);
        if (value.isEmpty()) {
            return null;
        }
        // An unrecognised stored name yields null instead of throwing, which simply disables the
        // return.
        try {
            return TwinnedBodyExtraHand.valueOf(value);
        } catch (IllegalArgumentException ignored) {
            return null;
        }
    }
}
