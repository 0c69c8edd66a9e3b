/*
 * Turns confiscated items back into their originals once a deadline passes, and is run per player.
 * tickPlayerInventory passes stacks from TechniqueInventoryAccess.mutate through
 * updateConfiscationStack. That method stamps a restore game time on confiscation stacks and puts
 * the item on the player's cooldown for the remaining ticks. When the time runs out, it rebuilds
 * the original item from the stored id and the backed-up stats. Confiscated Mahoraga helmets are
 * swapped for a transparent placeholder that keeps the serialized helmet and the same deadline,
 * and the placeholder turns back into the helmet when it expires.
 */
package com.miravio.jja.jujutsu.ct.character.higuruma;

import com.miravio.jja.jujutsu.ct.inventory.TechniqueInventoryAccess;
import com.miravio.jja.jujutsu.ct.inventory.TechniqueItemRegistry;
import com.miravio.jja.world.jjc.content.JjcItem;
import com.miravio.jja.world.jjc.content.JjcItems;

import java.util.Locale;

import javax.annotation.Nullable;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

public final class HigurumaConfiscationService {
  private static final String KEY_CONFISCATION_ITEM = "confiscation_item";
  private static final String KEY_ORIGINAL_ARMOR_STACK = "jja_original_armor_stack";
  private static final String KEY_RESTORE_GAME_TIME = "jja_restore_game_time";
  private static final String KEY_CURSE_POWER = "CursePower";
  private static final String KEY_POWER = "Power";
  private static final String KEY_REACH = "Reach";
  private static final String KEY_RANGE = "Range";
  private static final String KEY_KNOCKBACK = "Knockback";
  private static final String SUFFIX_BACKUP = "_";

  private HigurumaConfiscationService() {
  }

  /**
   * True only when the target is a Player and the stack is non-empty and holds one of the two
   * Mahoraga helmet items; a null target or a null stack gives false.
   */
  public static boolean shouldTreatMahoragaHelmetAsConfiscationTarget(@Nullable Entity target, @Nullable ItemStack stack) {
    return target instanceof Player && stack != null && !stack.m_41619_() && isMahoragaHelmetItem(stack.m_41720_());
  }

  public static void tickPlayerInventory(ServerPlayer player) {
    // The game time is read once and shared by every stack in this pass, so all deadlines are
    // compared against the same value.
    long gameTime = player.m_284548_().m_46467_();
    TechniqueInventoryAccess.mutate(player, stack -> {
      StackUpdate update = updateConfiscationStack(player, stack, gameTime);
      // The update's changed flag is passed on as the mutation's second argument.
      return new TechniqueInventoryAccess.StackMutation(update.stack(), update.changed());
    });
  }

  /**
   * Passes no player, so this overload updates the stack without setting any cooldown.
   */
  static ItemStack updateConfiscationStack(ItemStack stack, long gameTime) {
    return updateConfiscationStack(null, stack, gameTime).stack();
  }

  private static StackUpdate updateConfiscationStack(@Nullable ServerPlayer player, ItemStack stack, long gameTime) {
    // This branch must run before the general isJjcConfiscation check. A Mahoraga helmet
    // confiscation also passes that check and would otherwise never be replaced by a placeholder.
    if (isJjcMahoragaHelmetConfiscation(stack)) {
      RestoreSchedule schedule = ensureRestoreSchedule(stack, gameTime);
      int remainingTicks = remainingTicks(schedule.restoreGameTime(), gameTime);
      if (remainingTicks <= 0) {
        return new StackUpdate(restoreOriginalFromConfiscation(stack), true);
      }
      // This result is always reported as changed. createTransparentPlaceholder returns the
      // confiscation stack itself when the rebuilt original is empty or is not a helmet.
      ItemStack placeholder = createTransparentPlaceholder(stack, schedule.restoreGameTime());
      applyRemainingCooldown(player, placeholder.m_41720_(), remainingTicks);
      return new StackUpdate(placeholder, true);
    }
    if (isTransparentPlaceholder(stack)) {
      // Reads the deadline that createTransparentPlaceholder copied in, so the placeholder expires
      // at the same tick the confiscation would have.
      int remainingTicks = remainingTicks(restoreGameTime(stack), gameTime);
      if (remainingTicks <= 0) {
        return new StackUpdate(restoreOriginalArmor(stack), true);
      }
      applyRemainingCooldown(player, stack.m_41720_(), remainingTicks);
      // Reported as unchanged while counting down, because only the cooldown is touched here.
      return new StackUpdate(stack, false);
    }
    if (isJjcConfiscation(stack)) {
      RestoreSchedule schedule = ensureRestoreSchedule(stack, gameTime);
      int remainingTicks = remainingTicks(schedule.restoreGameTime(), gameTime);
      if (remainingTicks <= 0) {
        return new StackUpdate(restoreOriginalFromConfiscation(stack), true);
      }
      applyRemainingCooldown(player, stack.m_41720_(), remainingTicks);
      // Reported as changed only on the first tick, when ensureRestoreSchedule writes the deadline
      // into the tag.
      return new StackUpdate(stack, schedule.changed());
    }
    return new StackUpdate(stack, false);
  }

  static boolean isTransparentPlaceholder(@Nullable ItemStack stack) {
    // Requires the stored original-armor tag as well as a matching item, so a bare transparent
    // item is left alone. The supplier's get() throws if the item was never installed.
    CompoundTag tag = stack == null ? null : stack.m_41783_();
    return stack != null
        && !stack.m_41619_()
        && stack.m_41720_() == HigurumaConfiscationItems.TRANSPARENT_CONFISCATED_ARMOR.get()
        && tag != null
        && tag.m_128441_(KEY_ORIGINAL_ARMOR_STACK);
  }

  private static boolean isJjcConfiscation(@Nullable ItemStack stack) {
    return stack != null
        && !stack.m_41619_()
        && stack.m_41720_() == JjcItems.get(JjcItem.CONFISCATION)
        && resolveConfiscatedItem(stack) != null;
  }

  private static boolean isJjcMahoragaHelmetConfiscation(@Nullable ItemStack stack) {
    return isJjcConfiscation(stack) && isMahoragaHelmetItem(resolveConfiscatedItem(stack));
  }

  private static ItemStack createTransparentPlaceholder(ItemStack confiscationStack, long restoreGameTime) {
    ItemStack originalArmor = restoreOriginalFromConfiscation(confiscationStack);
    if (originalArmor.m_41619_() || !isMahoragaHelmetItem(originalArmor.m_41720_())) {
      return confiscationStack;
    }
    ItemStack placeholder = new ItemStack(HigurumaConfiscationItems.TRANSPARENT_CONFISCATED_ARMOR.get());
    CompoundTag tag = placeholder.m_41784_();
    // The whole original stack is serialized here and read back later by restoreOriginalArmor.
    tag.m_128365_(KEY_ORIGINAL_ARMOR_STACK, originalArmor.m_41739_(new CompoundTag()));
    tag.m_128356_(KEY_RESTORE_GAME_TIME, restoreGameTime);
    return placeholder;
  }

  private static ItemStack restoreOriginalArmor(ItemStack placeholder) {
    CompoundTag tag = placeholder.m_41783_();
    if (tag == null || !tag.m_128441_(KEY_ORIGINAL_ARMOR_STACK)) {
      // A placeholder with no stored armor restores to the empty stack.
      return ItemStack.f_41583_;
    }
    ItemStack originalArmor = ItemStack.m_41712_(tag.m_128469_(KEY_ORIGINAL_ARMOR_STACK));
    return originalArmor.m_41619_() ? ItemStack.f_41583_ : originalArmor;
  }

  private static long restoreGameTime(ItemStack placeholder) {
    CompoundTag tag = placeholder.m_41783_();
    // With no tag the deadline is Long.MAX_VALUE, which remainingTicks clamps to
    // Integer.MAX_VALUE, so such a stack never expires.
    return tag == null ? Long.MAX_VALUE : tag.m_128454_(KEY_RESTORE_GAME_TIME);
  }

  private static RestoreSchedule ensureRestoreSchedule(ItemStack stack, long gameTime) {
    CompoundTag tag = stack.m_41784_();
    if (tag.m_128441_(KEY_RESTORE_GAME_TIME)) {
      return new RestoreSchedule(tag.m_128454_(KEY_RESTORE_GAME_TIME), false);
    }
    // The restore delay is fixed at 6000 ticks, so a stack first seen at game time 1000 is due at
    // 7000.
    long restoreGameTime = gameTime + Math.max(6000, 0);
    tag.m_128356_(KEY_RESTORE_GAME_TIME, restoreGameTime);
    return new RestoreSchedule(restoreGameTime, true);
  }

  private static int remainingTicks(long restoreGameTime, long gameTime) {
    long remaining = restoreGameTime - gameTime;
    if (remaining <= 0L) {
      return 0;
    }
    // For example, a restore time of 7000 at game time 4000 gives 3000. Gaps beyond int range are
    // clamped to Integer.MAX_VALUE, and deadlines already passed give 0.
    return remaining > Integer.MAX_VALUE ? Integer.MAX_VALUE : (int) remaining;
  }

  private static void applyRemainingCooldown(@Nullable ServerPlayer player, Item item, int remainingTicks) {
    // Skips a null player, zero ticks, a null item, or an item the player's cooldown tracker
    // already reports, so a running countdown is not restarted every tick.
    if (player != null
        && remainingTicks > 0
        && item != null
        && !player.m_36335_().m_41519_(item)) {
      player.m_36335_().m_41524_(item, remainingTicks);
    }
  }

  private static ItemStack restoreOriginalFromConfiscation(ItemStack confiscationStack) {
    Item item = resolveConfiscatedItem(confiscationStack);
    // An id that cannot be resolved, or the air item, yields the empty stack, which ends the
    // confiscation with nothing given back.
    if (item == null || item == Items.f_41852_) {
      return ItemStack.f_41583_;
    }

    ItemStack restored = new ItemStack(item);
    // All other tag data of the confiscation stack is kept on the restored item.
    CompoundTag restoredTag = confiscationStack.m_41784_().m_6426_();
    restored.m_41751_(restoredTag);
    // Each stat backed up under its key plus an underscore, such as Power_, is written back to its
    // plain key before the backup keys are removed.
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
    // A tag left empty once the bookkeeping keys are removed is dropped entirely.
    if (restoredTag.m_128456_()) {
      restored.m_41751_(null);
    }
    // The stack count carries over but is at least 1, so a count of 0 still restores one item.
    restored.m_41764_(Math.max(1, confiscationStack.m_41613_()));
    return restored;
  }

  private static void restoreBackedUpStat(CompoundTag tag, String key) {
    String backupKey = key + SUFFIX_BACKUP;
    if (tag.m_128441_(backupKey)) {
      // Copies the value as a double; for example, Reach_ = 4.5 sets Reach to 4.5. A missing
      // backup leaves the plain key untouched.
      tag.m_128347_(key, tag.m_128459_(backupKey));
    }
  }

  @Nullable
  private static Item resolveConfiscatedItem(ItemStack confiscationStack) {
    CompoundTag tag = confiscationStack.m_41783_();
    if (tag == null || !tag.m_128441_(KEY_CONFISCATION_ITEM)) {
      return null;
    }
    // The stored id is lower-cased with Locale.ENGLISH, so Foo:Bar becomes foo:bar. An id that
    // parses to null gives null.
    ResourceLocation itemId = ResourceLocation.m_135820_(tag.m_128461_(KEY_CONFISCATION_ITEM).toLowerCase(Locale.ENGLISH));
    return itemId == null ? null : TechniqueItemRegistry.resolve(itemId);
  }

  private static boolean isMahoragaHelmetItem(@Nullable Item item) {
    return item == JjcItems.get(JjcItem.MAHORAGA_WHEEL_HELMET)
        || item == JjcItems.get(JjcItem.MAHORAGA_BODY_HELMET);
  }

  /**
   * changed is true only when the deadline was newly written to the tag.
   */
  private record RestoreSchedule(long restoreGameTime, boolean changed) {
  }

  private record StackUpdate(ItemStack stack, boolean changed) {
  }
}
