/*
 * Runs on each inventory pass for a player. It finds confiscation stacks from jujutsucraft, gives
 * each one a restore game time the first time it is seen, and keeps a matching item cooldown on
 * the player while time remains. When the time runs out, it rebuilds the original item from the
 * stored item id and backed-up stats. A confiscated Mahoraga helmet is swapped for a transparent
 * placeholder that stores the full original stack and its restore time, and that placeholder later
 * turns back into the helmet. All of this state lives in the stacks' NBT tags.
 */
package com.miravio.jja.feature.jja.technique.family.higuruma;

import java.util.Locale;
import java.util.concurrent.atomic.AtomicReference;

import javax.annotation.Nullable;

import net.mcreator.jujutsucraft.init.JujutsucraftModItems;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraftforge.common.capabilities.ForgeCapabilities;
import net.minecraftforge.items.IItemHandler;
import net.minecraftforge.items.IItemHandlerModifiable;
import net.minecraftforge.registries.ForgeRegistries;

public final class HigurumaConfiscationService {
    private static final String KEY_CONFISCATION_ITEM = "confiscation_item";
    private static final String KEY_ORIGINAL_ARMOR_STACK = "jja_original_armor_stack";
    private static final String KEY_RESTORE_GAME_TIME = "jja_restore_game_time";
    private static final String KEY_CURSE_POWER = "CursePower";
    private static final String KEY_POWER = "Power";
    private static final String KEY_REACH = "Reach";
    private static final String KEY_RANGE = "Range";
    private static final String KEY_KNOCKBACK = "Knockback";
    /**
     * Appended to a stat key to name its backup copy, for example "Power_" for "Power".
     */
    private static final String SUFFIX_BACKUP = "_";

    private HigurumaConfiscationService() {
    }

    /**
     * True only for a player target holding a non-empty stack of either Mahoraga helmet.
     */
    public static boolean shouldTreatMahoragaHelmetAsConfiscationTarget(@Nullable Entity target, @Nullable ItemStack stack) {
        return target instanceof Player
                && stack != null
                && !stack.m_41619_()
                && isMahoragaHelmetItem(stack.m_41720_());
    }

    /**
     * Does nothing when the item handler capability is absent or cannot be modified, because slots
     * must be replaced in place.
     */
    public static void tickPlayerInventory(ServerPlayer player) {
        AtomicReference<IItemHandler> handlerRef = new AtomicReference<>();
        player.getCapability(ForgeCapabilities.ITEM_HANDLER, null).ifPresent(handlerRef::set);

        IItemHandler handler = handlerRef.get();
        if (!(handler instanceof IItemHandlerModifiable modifiable)) {
            return;
        }

        // The time is read once, so every slot is judged against the same tick.
        long gameTime = player.m_284548_().m_46467_();
        boolean changed = false;
        for (int slot = 0; slot < modifiable.getSlots(); slot++) {
            ItemStack current = modifiable.getStackInSlot(slot);
            StackUpdate update = updateConfiscationStack(player, current, gameTime);
            if (update.changed()) {
                modifiable.setStackInSlot(slot, update.stack());
                changed = true;
            }
        }

        // m_6596_ runs on the player's inventory once, and only if at least one slot was replaced.
        if (changed) {
            player.m_150109_().m_6596_();
        }
    }

    /**
     * This overload passes no player, so no cooldown is applied and only the resulting stack is
     * returned.
     */
    static ItemStack updateConfiscationStack(ItemStack stack, long gameTime) {
        return updateConfiscationStack(null, stack, gameTime).stack();
    }

    /**
     * The order of the checks matters. A helmet confiscation also passes isUpstreamConfiscation,
     * so it must be caught first. A pending placeholder reports no change, so its slot is not
     * rewritten every tick. A normal confiscation reports a change only on the tick its restore
     * time is first stamped.
     */
    private static StackUpdate updateConfiscationStack(@Nullable ServerPlayer player, ItemStack stack, long gameTime) {
        if (isUpstreamMahoragaHelmetConfiscation(stack)) {
            RestoreSchedule schedule = ensureRestoreSchedule(stack, gameTime);
            int remainingTicks = remainingTicks(schedule.restoreGameTime(), gameTime);
            if (remainingTicks <= 0) {
                return new StackUpdate(restoreOriginalFromConfiscation(stack), true);
            }

            // If the placeholder cannot be built, the confiscation stack itself comes back and is
            // still written to the slot.
            ItemStack placeholder = createTransparentPlaceholder(stack, schedule.restoreGameTime());
            applyRemainingCooldown(player, placeholder.m_41720_(), remainingTicks);
            return new StackUpdate(placeholder, true);
        }

        if (isTransparentPlaceholder(stack)) {
            int remainingTicks = remainingTicks(restoreGameTime(stack), gameTime);
            if (remainingTicks <= 0) {
                return new StackUpdate(restoreOriginalArmor(stack), true);
            }
            applyRemainingCooldown(player, stack.m_41720_(), remainingTicks);
            return new StackUpdate(stack, false);
        }

        if (isUpstreamConfiscation(stack)) {
            RestoreSchedule schedule = ensureRestoreSchedule(stack, gameTime);
            int remainingTicks = remainingTicks(schedule.restoreGameTime(), gameTime);
            if (remainingTicks <= 0) {
                return new StackUpdate(restoreOriginalFromConfiscation(stack), true);
            }
            applyRemainingCooldown(player, stack.m_41720_(), remainingTicks);
            return new StackUpdate(stack, schedule.changed());
        }

        return new StackUpdate(stack, false);
    }

    /**
     * Requires both the placeholder item and the stored original-stack tag. The item alone is not
     * enough.
     */
    static boolean isTransparentPlaceholder(@Nullable ItemStack stack) {
        CompoundTag tag = stack == null ? null : stack.m_41783_();
        return stack != null
                && !stack.m_41619_()
                && stack.m_41720_() == HigurumaConfiscationItems.TRANSPARENT_CONFISCATED_ARMOR.get()
                && tag != null
                && tag.m_128441_(KEY_ORIGINAL_ARMOR_STACK);
    }

    /**
     * Requires a confiscation item whose stored id resolves to a registry entry.
     */
    private static boolean isUpstreamConfiscation(@Nullable ItemStack stack) {
        return stack != null
                && !stack.m_41619_()
                && stack.m_41720_() == JujutsucraftModItems.CONFISCATION.get()
                && resolveConfiscatedItem(stack) != null;
    }

    private static boolean isUpstreamMahoragaHelmetConfiscation(@Nullable ItemStack stack) {
        return isUpstreamConfiscation(stack)
                && isMahoragaHelmetItem(resolveConfiscatedItem(stack));
    }

    /**
     * Goes through restoreOriginalFromConfiscation so that the saved helmet already has its stats
     * restored and its confiscation keys removed. Anything that is not a helmet keeps the
     * confiscation stack.
     */
    private static ItemStack createTransparentPlaceholder(ItemStack confiscationStack, long restoreGameTime) {
        ItemStack originalArmor = restoreOriginalFromConfiscation(confiscationStack);
        if (originalArmor.m_41619_() || !isMahoragaHelmetItem(originalArmor.m_41720_())) {
            return confiscationStack;
        }

        ItemStack placeholder = new ItemStack(HigurumaConfiscationItems.TRANSPARENT_CONFISCATED_ARMOR.get());
        CompoundTag tag = placeholder.m_41784_();
        tag.m_128365_(KEY_ORIGINAL_ARMOR_STACK, originalArmor.m_41739_(new CompoundTag()));
        tag.m_128356_(KEY_RESTORE_GAME_TIME, restoreGameTime);
        return placeholder;
    }

    /**
     * Returns an empty stack when the tag is missing or the saved stack comes back empty.
     */
    private static ItemStack restoreOriginalArmor(ItemStack placeholder) {
        CompoundTag tag = placeholder.m_41783_();
        if (tag == null || !tag.m_128441_(KEY_ORIGINAL_ARMOR_STACK)) {
            return ItemStack.f_41583_;
        }
        ItemStack originalArmor = ItemStack.m_41712_(tag.m_128469_(KEY_ORIGINAL_ARMOR_STACK));
        return originalArmor.m_41619_() ? ItemStack.f_41583_ : originalArmor;
    }

    /**
     * A missing tag yields Long.MAX_VALUE, which remainingTicks clamps to Integer.MAX_VALUE, so
     * that stack would never restore.
     */
    private static long restoreGameTime(ItemStack placeholder) {
        CompoundTag tag = placeholder.m_41783_();
        return tag == null ? Long.MAX_VALUE : tag.m_128454_(KEY_RESTORE_GAME_TIME);
    }

    /**
     * The first call stamps now plus 6000 and reports a change. Later calls reuse the stored time.
     * Example: a stack first seen at 10_000 restores at 16_000.
     */
    private static RestoreSchedule ensureRestoreSchedule(ItemStack stack, long gameTime) {
        CompoundTag tag = stack.m_41784_();
        if (tag.m_128441_(KEY_RESTORE_GAME_TIME)) {
            return new RestoreSchedule(tag.m_128454_(KEY_RESTORE_GAME_TIME), false);
        }

        long restoreGameTime = gameTime + Math.max(HigurumaConfiscationRules.EXTENDED_CONFISCATION_DURATION_TICKS, 0);
        tag.m_128356_(KEY_RESTORE_GAME_TIME, restoreGameTime);
        return new RestoreSchedule(restoreGameTime, true);
    }

    /**
     * Example: a restore time of 16_000 at time 15_900 gives 100. Past times give 0, and huge gaps
     * clamp to Integer.MAX_VALUE.
     */
    private static int remainingTicks(long restoreGameTime, long gameTime) {
        long remaining = restoreGameTime - gameTime;
        if (remaining <= 0L) {
            return 0;
        }
        return remaining > Integer.MAX_VALUE ? Integer.MAX_VALUE : (int) remaining;
    }

    /**
     * Skipped when there is no player, no ticks remain or the item is null. The cooldown is set
     * only when the m_41519_ check on the player's cooldowns is false.
     */
    private static void applyRemainingCooldown(@Nullable ServerPlayer player, Item item, int remainingTicks) {
        if (player == null || remainingTicks <= 0 || item == null) {
            return;
        }
        if (!player.m_36335_().m_41519_(item)) {
            player.m_36335_().m_41524_(item, remainingTicks);
        }
    }

    /**
     * Example: the tag {confiscation_item:"a:b", Power:0.0, Power_:5.0, jja_restore_game_time:t}
     * becomes item a:b with {Power:5.0}. A tag left empty is dropped, and the count is at least 1.
     * An unresolved id or air yields an empty stack.
     */
    private static ItemStack restoreOriginalFromConfiscation(ItemStack confiscationStack) {
        Item item = resolveConfiscatedItem(confiscationStack);
        if (item == null || item == Items.f_41852_) {
            return ItemStack.f_41583_;
        }

        ItemStack restored = new ItemStack(item);
        CompoundTag restoredTag = confiscationStack.m_41784_().m_6426_();
        restored.m_41751_(restoredTag);
        // Each stat is restored before its backup key is removed below. Reversing that order would
        // lose the backup value.
        restoreBackedUpStat(restoredTag, KEY_CURSE_POWER);
        restoreBackedUpStat(restoredTag, KEY_POWER);
        restoreBackedUpStat(restoredTag, KEY_REACH);
        restoreBackedUpStat(restoredTag, KEY_RANGE);
        restoreBackedUpStat(restoredTag, KEY_KNOCKBACK);
        restoredTag.m_128473_(KEY_CONFISCATION_ITEM);
        restoredTag.m_128473_(KEY_CURSE_POWER + SUFFIX_BACKUP);
        restoredTag.m_128473_(KEY_POWER + SUFFIX_BACKUP);
        restoredTag.m_128473_(KEY_REACH + SUFFIX_BACKUP);
        restoredTag.m_128473_(KEY_RANGE + SUFFIX_BACKUP);
        restoredTag.m_128473_(KEY_KNOCKBACK + SUFFIX_BACKUP);
        restoredTag.m_128473_(KEY_RESTORE_GAME_TIME);
        if (restoredTag.m_128456_()) {
            restored.m_41751_(null);
        }
        restored.m_41764_(Math.max(1, confiscationStack.m_41613_()));
        return restored;
    }

    /**
     * Only stats that have a backup are overwritten, and any others stay as they are.
     */
    private static void restoreBackedUpStat(CompoundTag tag, String key) {
        String backupKey = key + SUFFIX_BACKUP;
        if (tag.m_128441_(backupKey)) {
            tag.m_128347_(key, tag.m_128459_(backupKey));
        }
    }

    /**
     * The id is lowercased with Locale.ENGLISH before parsing. A missing key or an unparsable id
     * gives null.
     */
    @Nullable
    private static Item resolveConfiscatedItem(ItemStack confiscationStack) {
        CompoundTag tag = confiscationStack.m_41783_();
        if (tag != null && tag.m_128441_(KEY_CONFISCATION_ITEM)) {
            ResourceLocation itemId = ResourceLocation.m_135820_(tag.m_128461_(KEY_CONFISCATION_ITEM).toLowerCase(Locale.ENGLISH));
            return itemId == null ? null : ForgeRegistries.ITEMS.getValue(itemId);
        }
        return null;
    }

    private static boolean isMahoragaHelmetItem(@Nullable Item item) {
        return item == JujutsucraftModItems.MAHORAGA_WHEEL_HELMET.get()
                || item == JujutsucraftModItems.MAHORAGA_BODY_HELMET.get();
    }

    /**
     * changed tells tickPlayerInventory whether to write this stack back into its slot.
     */
    private record StackUpdate(ItemStack stack, boolean changed) {
    }

    /**
     * changed is true only when the restore time was stamped on this call.
     */
    private record RestoreSchedule(long restoreGameTime, boolean changed) {
    }
}
