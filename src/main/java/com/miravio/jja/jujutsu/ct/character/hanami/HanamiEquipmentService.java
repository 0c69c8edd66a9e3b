/*
 * Gives a living entity with technique 14 and the hanami eye helmet, worn in the HEAD equipment
 * slot or the curios HEAD slot, the Itadori defense branch. resolveHanamiEyeItadoriDefenseValues
 * checks that condition and the player's curse technique fields. It then feeds PlayerLevel, the
 * Sukuna effect level and PlayerCursePowerFormer into resolveItadoriDefenseLevel to get armor and
 * toughness. tickHanamiEyeDefenseRefresh stores the last eye-defense state in the player's
 * persistent data and zeroes the two base attributes when that state changes.
 */
package com.miravio.jja.jujutsu.ct.character.hanami;

import com.miravio.jja.equipment.curios.CuriosInventory;
import com.miravio.jja.equipment.curios.CuriosLogicalSlot;
import com.miravio.jja.jujutsu.body.BodyHealthMutationService;
import com.miravio.jja.jujutsu.ct.character.itadori.EffectiveSukunaService;
import com.miravio.jja.player.jjc.JjcPlayerState;
import com.miravio.jja.player.jjc.JjcPlayerStates;
import com.miravio.jja.world.jjc.content.JjcEffect;
import com.miravio.jja.world.jjc.content.JjcEffects;
import com.miravio.jja.world.jjc.content.JjcItem;
import com.miravio.jja.world.jjc.content.JjcItems;
import com.miravio.jja.world.persistence.EntityPersistentData;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

public final class HanamiEquipmentService {
    private static final String KEY_HANAMI_EYE_DEFENSE_KNOWN = "jjaHanamiEyeDefenseKnown";
    private static final String KEY_HANAMI_EYE_DEFENSE_ACTIVE = "jjaHanamiEyeDefenseActive";

    private static final double JJC_ITADORI_ARMOR_ADDITION = 4.0;
    private static final double JJC_ITADORI_ARMOR_TOUGHNESS_ADDITION = 0.5;

    private HanamiEquipmentService() {
    }

    /**
     * Returns true only for a LivingEntity, and the technique check runs before the helmet lookup.
     */
    public static boolean shouldApplyHanamiEyeDefense(Entity entity) {
        return entity instanceof LivingEntity livingEntity
            && JjcPlayerStates.hasTechnique(livingEntity, 14)
            && hasHanamiEyeHelmet(livingEntity);
    }

    public static boolean hasHanamiEyeHelmet(LivingEntity livingEntity) {
        // Checks the HEAD equipment slot first and searches the curios head slot only when that
        // slot has no matching helmet.
        return isHanamiEyeHelmet(livingEntity.m_6844_(EquipmentSlot.HEAD))
            || CuriosInventory.findStack(livingEntity, CuriosLogicalSlot.HEAD.curiosIdentifier(), HanamiEquipmentService::isHanamiEyeHelmet).isPresent();
    }

    /**
     * Keeps an existing Itadori decision and adds eye-defense holders to it, so a true original is
     * never turned false.
     */
    public static boolean shouldUseItadoriDefenseBranch(boolean originalItadori, Entity entity) {
        return originalItadori || shouldApplyHanamiEyeDefense(entity);
    }

    /**
     * Eye defense can only raise armor. For example, an original of 10 against a computed 19 gives
     * 19, while an original of 25 stays 25. A null result passes the original through unchanged.
     */
    public static double resolveItadoriArmorValue(double originalArmor, Entity entity) {
        DefenseValues values = resolveHanamiEyeItadoriDefenseValues(entity);
        return values == null ? originalArmor : Math.max(originalArmor, values.armor());
    }

    /**
     * Toughness follows the same rule: it is raised to the computed value or kept, never lowered.
     */
    public static double resolveItadoriArmorToughnessValue(double originalArmorToughness, Entity entity) {
        DefenseValues values = resolveHanamiEyeItadoriDefenseValues(entity);
        return values == null ? originalArmorToughness : Math.max(originalArmorToughness, values.armorToughness());
    }

    /**
     * Writes the computed values into the bases of the two attributes. When the resolver returns
     * null, the attributes are left as they are, not reset.
     */
    public static void applyHanamiEyeItadoriDefenseAttributes(Entity entity) {
        if (entity instanceof LivingEntity livingEntity && !livingEntity.m_9236_().m_5776_()) {
            DefenseValues values = resolveHanamiEyeItadoriDefenseValues(entity);
            if (values != null) {
                setBaseAttribute(livingEntity, Attributes.f_22284_, values.armor());
                setBaseAttribute(livingEntity, Attributes.f_22285_, values.armorToughness());
            }
        }
    }

    /**
     * Example: level 10, no Sukuna effect and ceFormer 50 gives max(13, 12) = 13, then max(16,
     * 15.6) = 16, then 15. A Sukuna level of 6 floors the level at 15 + 3 = 18, level 12 floors it
     * at 10 + 12 = 22, and level 20 floors it at 35.
     */
    static double resolveItadoriDefenseLevel(double playerLevel, int sukunaEffectLevel, double ceFormer) {
        double level = Math.max(playerLevel + 3.0, playerLevel * 1.2);
        if (sukunaEffectLevel > 0) {
            int clampedSukunaLevel = Math.min(sukunaEffectLevel, 20);
            if (clampedSukunaLevel <= 10) {
                level = Math.max(level, 15L + Math.round(Math.floor(clampedSukunaLevel * 0.5)));
            } else if (clampedSukunaLevel <= 19) {
                level = Math.max(level, 10L + Math.round(Math.floor(clampedSukunaLevel * 1.0)));
            } else {
                level = Math.max(level, 35.0);
            }
        }

        if (ceFormer == 0.0) {
            level = Math.max(level + 6.0, level * 1.3);
        } else if (ceFormer < 100.0) {
            level = Math.max(level + 3.0, level * 1.2);
        }

        // Any positive result loses one point and is floored at 0, while zero or negative levels
        // are returned unchanged.
        return level > 0.0 ? Math.max(level - 1.0, 0.0) : level;
    }

    // Resets the armor base values whenever the eye defense state changes so they get recalculated.
    public static void tickHanamiEyeDefenseRefresh(Entity entity) {
        // Counting a true previous state as relevant means taking the helmet off (previous true,
        // current false) still triggers the reset.
        if (entity instanceof Player player && !player.m_9236_().m_5776_()) {
            CompoundTag data = player.getPersistentData();
            boolean known = EntityPersistentData.get(data, HanamiEntityData.EYE_DEFENSE_KNOWN);
            boolean previous = EntityPersistentData.get(data, HanamiEntityData.EYE_DEFENSE_ACTIVE);
            boolean current = shouldApplyHanamiEyeDefense(player);
            boolean relevant = previous || current || JjcPlayerStates.hasTechnique(player, 14);
            if (relevant && shouldRefreshHanamiEyeDefense(known, previous, current)) {
                resetPhysicalDefenseAndRecalculate(player);
            }
            // Both flags are written on every server pass, whether or not a reset happened. As a
            // result, later resets fire only when the active state flips.
            EntityPersistentData.set(data, HanamiEntityData.EYE_DEFENSE_KNOWN, true);
            EntityPersistentData.set(data, HanamiEntityData.EYE_DEFENSE_ACTIVE, current);
        }
    }

    /**
     * Only the pairs (known, previous == current) skip the refresh; an unrecorded state or any
     * change forces one.
     */
    static boolean shouldRefreshHanamiEyeDefense(boolean known, boolean previous, boolean current) {
        return !known || previous != current;
    }

    private static boolean isHanamiEyeHelmet(ItemStack stack) {
        // Null and empty stacks never count as the helmet.
        return stack != null
            && !stack.m_41619_()
            && stack.m_150930_(JjcItems.get(JjcItem.HANAMI_EYE_HELMET));
    }

    /**
     * The effect amplifier plus one, capped at 20; for example, amplifier 4 gives level 5. The
     * result is 0 when the entity is not an effective Sukuna or has no effect instance.
     */
    private static int resolveSukunaEffectLevel(LivingEntity livingEntity) {
        if (!EffectiveSukunaService.isEffectiveSukuna(livingEntity)) {
            return 0;
        }
        MobEffect sukunaEffect = JjcEffects.get(JjcEffect.SUKUNA_EFFECT);
        MobEffectInstance effectInstance = livingEntity.m_21124_(sukunaEffect);
        return effectInstance == null ? 0 : Math.min(effectInstance.m_19564_() + 1, 20);
    }

    private static DefenseValues resolveHanamiEyeItadoriDefenseValues(Entity entity) {
        if (!(entity instanceof LivingEntity livingEntity) || !shouldApplyHanamiEyeDefense(entity)) {
            return null;
        }

        JjcPlayerState playerVariables = JjcPlayerStates.find(entity);
        // The null check runs first, so the technique fields are never read from a missing state,
        // and both fields being zero also yields null.
        if (playerVariables == null || playerVariables.PlayerCurseTechnique == 0.0 && playerVariables.PlayerCurseTechnique2 == 0.0) {
            return null;
        }

        double defenseLevel = resolveItadoriDefenseLevel(
            playerVariables.PlayerLevel,
            resolveSukunaEffectLevel(livingEntity),
            playerVariables.PlayerCursePowerFormer
        );
        // Armor is level + 4 and toughness is level × 0.15 + 0.5, so level 15 gives 19 and 2.75.
        return new DefenseValues(
            defenseLevel + JJC_ITADORI_ARMOR_ADDITION,
            defenseLevel * 0.15 + JJC_ITADORI_ARMOR_TOUGHNESS_ADDITION
        );
    }

    private static void resetPhysicalDefenseAndRecalculate(Player player) {
        // Both bases are zeroed inside a single preserveDamageModel runnable; this path writes 0,
        // not the computed values.
        BodyHealthMutationService.preserveDamageModel(player, () -> {
            resetBaseAttribute(player, Attributes.f_22284_);
            resetBaseAttribute(player, Attributes.f_22285_);
        });
    }

    private static void setBaseAttribute(LivingEntity livingEntity, Attribute attribute, double value) {
        // Entities without the attribute are skipped instead of causing a null dereference.
        if (livingEntity.m_21051_(attribute) != null) {
            livingEntity.m_21051_(attribute).m_22100_(value);
        }
    }

    private static void resetBaseAttribute(LivingEntity livingEntity, Attribute attribute) {
        if (livingEntity.m_21051_(attribute) != null) {
            livingEntity.m_21051_(attribute).m_22100_(0.0);
        }
    }

    /**
     * Pairs the two computed values; a null in place of this record means no eye defense applies.
     */
    private record DefenseValues(double armor, double armorToughness) {
    }
}
