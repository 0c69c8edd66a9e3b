/*
 * Gives living entities that have curse technique 14 and wear the Hanami eye helmet armor and
 * toughness from the Itadori defense formula. The helmet can sit in the head armor slot or in the
 * Curios head slot. The resolve methods return the larger of the original value and the computed
 * one, or the original when the entity does not qualify. applyHanamiEyeItadoriDefenseAttributes
 * writes the computed values as base attributes on the server. tickHanamiEyeDefenseRefresh keeps
 * each player's qualifying state in persistent data and zeroes both base attributes when that
 * state changes.
 */
package com.miravio.jja.feature.jja.technique.family.hanami;

import com.miravio.jja.compat.curios.JjaCuriosCompat;
import com.miravio.jja.compat.jujutsucraft.JjaJujutsucraftRuntimeApi;
import com.miravio.jja.feature.equipment.curios.CuriosLogicalSlot;
import com.miravio.jja.feature.jja.technique.family.itadori.EffectiveSukunaService;
import com.miravio.jja.feature.player.health.body.JjaBodyHealthApi;

import net.mcreator.jujutsucraft.init.JujutsucraftModItems;
import net.mcreator.jujutsucraft.init.JujutsucraftModMobEffects;
import net.mcreator.jujutsucraft.network.JujutsucraftModVariables;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

/**
 * Gives Hanami users wearing the Hanami eye helmet the Itadori-style
 * physical defense values and refreshes them when the helmet state changes.
 */
public final class HanamiEquipmentService {
    /**
     * Set once a player has been through a refresh call, so that call is treated as a change
     * whatever the helmet state.
     */
    private static final String KEY_HANAMI_EYE_DEFENSE_KNOWN = "jjaHanamiEyeDefenseKnown";
    /**
     * Whether the player qualified on the previous refresh call.
     */
    private static final String KEY_HANAMI_EYE_DEFENSE_ACTIVE = "jjaHanamiEyeDefenseActive";
    /**
     * Added to the computed defense level to give armor; the toughness constant below is added to
     * 0.15 times that level.
     */
    private static final double UPSTREAM_ITADORI_ARMOR_ADDITION = 4.0D;
    private static final double UPSTREAM_ITADORI_ARMOR_TOUGHNESS_ADDITION = 0.5D;

    private HanamiEquipmentService() {}

    public static boolean shouldApplyHanamiEyeDefense(Entity entity) {
        return entity instanceof LivingEntity livingEntity
            && JjaJujutsucraftRuntimeApi.jjaHasCurseTechnique(livingEntity, 14)
            && hasHanamiEyeHelmet(livingEntity);
    }

    /**
     * Checks the vanilla head slot first and only then asks Curios for a managed head stack
     * matching the same predicate.
     */
    public static boolean hasHanamiEyeHelmet(LivingEntity livingEntity) {
        if (isHanamiEyeHelmet(livingEntity.m_6844_(EquipmentSlot.HEAD))) {
            return true;
        }

        return JjaCuriosCompat.findManagedStack(
            livingEntity,
            CuriosLogicalSlot.HEAD.curiosIdentifier(),
            HanamiEquipmentService::isHanamiEyeHelmet
        ).isPresent();
    }

    /**
     * Widens an existing Itadori flag: true if it was already true or the entity qualifies for
     * Hanami eye defense.
     */
    public static boolean shouldUseItadoriDefenseBranch(boolean originalItadori, Entity entity) {
        return originalItadori || shouldApplyHanamiEyeDefense(entity);
    }

    public static double resolveItadoriArmorValue(double originalArmor, Entity entity) {
        DefenseValues values = resolveHanamiEyeItadoriDefenseValues(entity);
        // Never lowers armor: with an original 10 and a computed 8.2 the result stays 10.
        return values == null ? originalArmor : Math.max(originalArmor, values.armor());
    }

    public static double resolveItadoriArmorToughnessValue(double originalArmorToughness, Entity entity) {
        DefenseValues values = resolveHanamiEyeItadoriDefenseValues(entity);
        return values == null ? originalArmorToughness : Math.max(originalArmorToughness, values.armorToughness());
    }

    /**
     * Does nothing when m_5776_ is true or the entity does not qualify; the values replace the
     * base value instead of adding to it.
     */
    public static void applyHanamiEyeItadoriDefenseAttributes(Entity entity) {
        if (!(entity instanceof LivingEntity livingEntity) || livingEntity.m_9236_().m_5776_()) {
            return;
        }

        DefenseValues values = resolveHanamiEyeItadoriDefenseValues(entity);
        if (values == null) {
            return;
        }

        setBaseAttribute(livingEntity, Attributes.f_22284_, values.armor());
        setBaseAttribute(livingEntity, Attributes.f_22285_, values.armorToughness());
    }

    /**
     * Starts from the larger of level+3 and level*1.2, raises it to a Sukuna floor, boosts it when
     * cursePowerFormer is below 100, and then subtracts 1 from a positive result, stopping at 0.
     * Example with playerLevel 10, no Sukuna and former 50: max(13, 12) = 13, then max(16, 15.6) =
     * 16, and 15 is returned.
     */
    static double resolveItadoriDefenseLevel(
        double playerLevel,
        int sukunaEffectLevel,
        double cursePowerFormer
    ) {
        double level = Math.max(playerLevel + 3.0D, playerLevel * 1.2D);
        if (sukunaEffectLevel > 0) {
            // Sukuna levels above 20 act as 20. Levels 1–10 give a floor of 15 plus half the level
            // rounded down (7 gives 18), 11–19 give 10 plus the level (12 gives 22), and 20 gives
            // 35.
            int clampedSukunaLevel = Math.min(sukunaEffectLevel, 20);
            if (clampedSukunaLevel <= 10) {
                level = Math.max(level, 15L + Math.round(Math.floor(clampedSukunaLevel * 0.5D)));
            } else if (clampedSukunaLevel <= 19) {
                level = Math.max(level, 10L + Math.round(Math.floor(clampedSukunaLevel * 1.0D)));
            } else {
                level = Math.max(level, 35.0D);
            }
        }

        // A former of exactly 0 gets +6 or x1.3, any other value below 100 (negatives included)
        // gets +3 or x1.2, and 100 or more gets no boost.
        if (cursePowerFormer == 0.0D) {
            level = Math.max(level + 6.0D, level * 1.3D);
        } else if (cursePowerFormer < 100.0D) {
            level = Math.max(level + 3.0D, level * 1.2D);
        }

        // Zero or negative levels pass through unchanged; a positive level below 1 becomes 0.
        return level > 0.0D ? Math.max(level - 1.0D, 0.0D) : level;
    }

    public static void tickHanamiEyeDefenseRefresh(Entity entity) {
        if (!(entity instanceof Player player) || player.m_9236_().m_5776_()) {
            return;
        }

        CompoundTag data = player.getPersistentData();
        boolean known = data.m_128471_(KEY_HANAMI_EYE_DEFENSE_KNOWN);
        boolean previous = data.m_128471_(KEY_HANAMI_EYE_DEFENSE_ACTIVE);
        boolean current = shouldApplyHanamiEyeDefense(player);
        // A player with technique 14 counts as relevant even without the helmet. A player who
        // never had the technique or the helmet skips the reset, even on a first call.
        boolean relevant = previous
            || current
            || JjaJujutsucraftRuntimeApi.jjaHasCurseTechnique(player, 14);
        if (relevant && shouldRefreshHanamiEyeDefense(known, previous, current)) {
            // Only zeroes base armor and toughness; the computed values are written by
            // applyHanamiEyeItadoriDefenseAttributes, not here.
            resetPhysicalDefenseAndRecalculate(player);
        }
        // Both keys are written after the check on every server-side call, relevant or not, so the
        // first call marks the player as known.
        data.m_128379_(KEY_HANAMI_EYE_DEFENSE_KNOWN, true);
        data.m_128379_(KEY_HANAMI_EYE_DEFENSE_ACTIVE, current);
    }

    static boolean shouldRefreshHanamiEyeDefense(boolean known, boolean previous, boolean current) {
        return !known || previous != current;
    }

    private static boolean isHanamiEyeHelmet(ItemStack stack) {
        return stack != null
            && !stack.m_41619_()
            && stack.m_150930_((Item) JujutsucraftModItems.HANAMI_EYE_HELMET.get());
    }

    /**
     * Zero unless EffectiveSukunaService reports an effective Sukuna and the effect is present;
     * otherwise the amplifier plus one, capped at 20, so amplifier 4 gives 5.
     */
    private static int resolveSukunaEffectLevel(LivingEntity livingEntity) {
        if (!EffectiveSukunaService.isEffectiveSukuna(livingEntity)) {
            return 0;
        }

        MobEffect sukunaEffect = JujutsucraftModMobEffects.SUKUNA_EFFECT.get();
        MobEffectInstance effectInstance = livingEntity.m_21124_(sukunaEffect);
        return effectInstance == null ? 0 : Math.min(effectInstance.m_19564_() + 1, 20);
    }

    private static DefenseValues resolveHanamiEyeItadoriDefenseValues(Entity entity) {
        if (!(entity instanceof LivingEntity livingEntity) || !shouldApplyHanamiEyeDefense(entity)) {
            return null;
        }

        JujutsucraftModVariables.PlayerVariables playerVariables =
            JjaJujutsucraftRuntimeApi.jjaGetPlayerVariables(entity);
        // Needs player variables and at least one non-zero technique slot; otherwise it returns
        // null and callers keep their original values.
        if (playerVariables == null
            || (playerVariables.PlayerCurseTechnique == 0.0D && playerVariables.PlayerCurseTechnique2 == 0.0D)) {
            return null;
        }

        double defenseLevel = resolveItadoriDefenseLevel(
            playerVariables.PlayerLevel,
            resolveSukunaEffectLevel(livingEntity),
            playerVariables.PlayerCursePowerFormer
        );
        // Example: a defense level of 15 gives armor 19.0 and toughness 15*0.15+0.5 = 2.75.
        return new DefenseValues(
            defenseLevel + UPSTREAM_ITADORI_ARMOR_ADDITION,
            defenseLevel * 0.15D + UPSTREAM_ITADORI_ARMOR_TOUGHNESS_ADDITION
        );
    }

    /**
     * Both resets run inside the callback passed to JjaBodyHealthApi.preserveDamageModel, not
     * directly on the player.
     */
    private static void resetPhysicalDefenseAndRecalculate(Player player) {
        JjaBodyHealthApi.preserveDamageModel(player, () -> {
            resetBaseAttribute(player, Attributes.f_22284_);
            resetBaseAttribute(player, Attributes.f_22285_);
        });
    }

    private static void setBaseAttribute(LivingEntity livingEntity, Attribute attribute, double value) {
        // Skips silently when m_21051_ returns null for the attribute.
        if (livingEntity.m_21051_(attribute) != null) {
            livingEntity.m_21051_(attribute).m_22100_(value);
        }
    }

    private static void resetBaseAttribute(LivingEntity livingEntity, Attribute attribute) {
        if (livingEntity.m_21051_(attribute) != null) {
            livingEntity.m_21051_(attribute).m_22100_(0.0D);
        }
    }

    private record DefenseValues(double armor, double armorToughness) {}
}
