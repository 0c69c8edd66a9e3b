/*
 * Adjusts values inside the cursed tools ability procedure and applies main-weapon effects for an
 * extra right hand. Each resolve method takes the value the native procedure would use and returns
 * a replacement, zeroing or capping held-item bonuses when the held-item rules disable them.
 * applyExtraMainWeaponEffects runs only for an attacking player with bonuses enabled. It resolves
 * the extra right weapon, refreshes its attributes while keeping a long gavel's Reach, and scales
 * combat damage and persistent knockback from the Power and Knockback tags. It then applies
 * item-specific cursed tool effects and stores the stack back on the extra right hand.
 */
package com.miravio.jja.integration.jjc.adapter;

import com.miravio.jja.combat.jjc.JjcCombatState;
import com.miravio.jja.integration.jjc.player.JjcPlayerVariablesAdapter;

import net.mcreator.jujutsucraft.init.JujutsucraftModItems;
import net.mcreator.jujutsucraft.procedures.SetAttributeMainhandProcedure;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.ItemTags;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

public final class CursedToolsAbility2ProcedureAdapter {
    /**
     * Technique id that hasKashimoTechnique checks in addition to the native answer.
     */
    private static final int KASHIMO_TECHNIQUE_ID = 7;

    private CursedToolsAbility2ProcedureAdapter() {
    }

    public static double resolveHeldItemPowerBonus(Entity entity, double value) {
        // When the held-item damage bonus is disabled, the power bonus drops to 0.
        return CursedToolsAbilityAdapterSupport.shouldDisableHeldItemDamageBonus(entity) ? 0.0D : value;
    }

    public static double resolveHeldItemDamageBonus(Entity entity, CompoundTag tag, String key, double value) {
        // Only the Damage key is capped, at the number stored on the tag under Damage, and only
        // while bonuses are disabled. Example: a native 12 with a tag Damage of 8 yields 8.
        return "Damage".equals(key) && CursedToolsAbilityAdapterSupport.shouldDisableHeldItemDamageBonus(entity)
                ? Math.min(value, tag.m_128459_("Damage"))
                : value;
    }

    public static double resolveJackpotDamageMultiplier(double original) {
        // The native multiplier is ignored; every call yields 1.5.
        return 1.5D;
    }

    public static boolean resolveSplitSoulKatanaIgnoreFlag(Entity entity, String key, boolean value) {
        // Only a true ignore flag is re-checked, and it stays true only for an observed split soul
        // katana attack; a false flag or any other key passes through unchanged.
        return "ignore".equals(key) && value
                ? CursedToolsAbilityAdapterSupport.isObservedSplitSoulKatanaAttack(entity)
                : value;
    }

    public static boolean hasKashimoTechnique(Entity entity, boolean original) {
        return original || JjcPlayerVariablesAdapter.hasTechnique(entity, KASHIMO_TECHNIQUE_ID);
    }

    public static void applyExtraMainWeaponEffects(Entity entity) {
        if (!(entity instanceof Player player)) {
            return;
        }
        if (!JjcCombatState.isAttacking(entity)
                || CursedToolsAbilityAdapterSupport.shouldDisableHeldItemDamageBonus(entity)) {
            return;
        }
        ItemStack itemstack = CursedToolsAbilityAdapterSupport.resolveExtraRightWeapon(player);
        // Nothing is applied when no extra right weapon qualifies; in that case the support yields
        // an empty stack.
        if (itemstack.m_41619_()) {
            return;
        }
        // The long gavel's Reach is saved before the attribute refresh and written back
        // afterwards, so the refresh cannot change it.
        double oldReach = itemstack.m_41720_() == JujutsucraftModItems.GAVEL_LONG.get()
                ? itemstack.m_41784_().m_128459_("Reach")
                : 0.0D;
        SetAttributeMainhandProcedure.execute(itemstack);
        if (itemstack.m_41720_() == JujutsucraftModItems.GAVEL_LONG.get()) {
            itemstack.m_41784_().m_128347_("Reach", oldReach);
        }
        applyPowerAndKnockback(entity, itemstack);
        applyCursedToolEffects(entity, itemstack);
        // The stack is stored back so that tag changes such as the restored Reach stay on the
        // extra hand.
        CursedToolsAbilityAdapterSupport.storeExtraRightWeapon(player, itemstack);
    }

    private static void applyPowerAndKnockback(Entity entity, ItemStack itemstack) {
        double power = itemstack.m_41784_().m_128459_("Power");
        if (power > 0.0D) {
            // Positive power ramps with counter 6: the factor counter times 0.2 is clamped to the
            // range 0 to 1, so full strength is reached at 5. Example: power 0.5 with counter 2
            // gives damage times 1 + 0.5 times 0.4, which is times 1.2.
            JjcCombatState.setDamage(
                    entity,
                    JjcCombatState.damage(entity)
                            * (1.0D + power * Math.max(Math.min(JjcCombatState.counter(entity, 6) * 0.2D, 1.0D), 0.0D))
            );
        } else if (power < 0.0D) {
            // Negative power applies at full strength whatever the counter is: a power of -0.25
            // gives times 0.75.
            JjcCombatState.setDamage(entity, JjcCombatState.damage(entity) * (1.0D + power));
        }
        double knockback = itemstack.m_41784_().m_128459_("Knockback");
        if (knockback > 0.0D) {
            // Knockback uses the same counter ramp as power, applied to the entity's persistent
            // knockback value.
            entity.getPersistentData().m_128347_(
                    "knockback",
                    entity.getPersistentData().m_128459_("knockback")
                            * (1.0D + knockback * Math.max(Math.min(JjcCombatState.counter(entity, 6) * 0.2D, 1.0D), 0.0D))
            );
        } else if (knockback < 0.0D) {
            entity.getPersistentData().m_128347_(
                    "knockback",
                    entity.getPersistentData().m_128459_("knockback") * (1.0D + knockback)
            );
        }
    }

    private static void applyCursedToolEffects(Entity entity, ItemStack itemstack) {
        // Only items in the forge cursed_tool item tag get these extra effects.
        if (itemstack.m_204117_(ItemTags.create(ResourceLocation.fromNamespaceAndPath("forge", "cursed_tool")))) {
            if (itemstack.m_41720_() == JujutsucraftModItems.PLAYFUL_CLOUD.get()) {
                JjcCombatState.setDamage(entity, JjcCombatState.damage(entity) * 1.25D);
                // The playful cloud raises knockback only when it is already at least 1.
                if (entity.getPersistentData().m_128459_("knockback") >= 1.0D) {
                    entity.getPersistentData().m_128347_("knockback", entity.getPersistentData().m_128459_("knockback") * 1.25D);
                }
            }
            if (itemstack.m_41720_() == JujutsucraftModItems.SPLIT_SOUL_KATANA.get()
                    && CursedToolsAbilityAdapterSupport.isObservedSplitSoulKatanaAttack(entity)) {
                entity.getPersistentData().m_128379_("ignore", true);
            }
            if (itemstack.m_41720_() == JujutsucraftModItems.EXECUTIONERS_SWORD.get()) {
                // The executioner's sword sets damage to exactly 1 and knockback to 0, overriding
                // the power scaling applied just before.
                JjcCombatState.setDamage(entity, 1.0D);
                entity.getPersistentData().m_128347_("knockback", 0.0D);
            }
        }
    }
}
