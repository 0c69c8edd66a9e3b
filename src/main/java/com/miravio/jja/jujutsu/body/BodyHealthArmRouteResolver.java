/*
 * Decides which arm body parts count as weapon arms, active arms or guarding arms for a living
 * entity, based on held items, extra-arm anatomy and combat or guard state. Every part set it
 * returns is built through a usability filter, so zeroed arms are left out whenever body health is
 * enabled. Standard arms are judged as a pair: a guard-eligible weapon in either usable standard
 * hand puts both standard arms in play. Extra arms are likewise added as a pair, but weapon
 * protection for a single extra arm depends only on the item that arm holds.
 */
package com.miravio.jja.jujutsu.body;

import com.miravio.jja.combat.hand.PlayerHandStateRules;
import com.miravio.jja.combat.jjc.JjcCombatState;
import com.miravio.jja.world.jjc.content.JjcEffect;
import com.miravio.jja.world.jjc.content.JjcEffects;

import java.util.EnumSet;

import javax.annotation.Nullable;

import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;

/**
 * Centralizes how "weapon mode", "guard", and combat-arm presentation route to body parts.
 */
public final class BodyHealthArmRouteResolver {
    private BodyHealthArmRouteResolver() {
    }

    /**
     * Returns an empty set for null; each arm pair is added when any hand of that pair holds a
     * guard-eligible weapon, then each arm is filtered by usability on its own.
     */
    public static EnumSet<BodyPart> resolveWeaponArmParts(@Nullable LivingEntity entity) {
        EnumSet<BodyPart> parts = EnumSet.noneOf(BodyPart.class);
        if (entity == null) {
            return parts;
        }
        if (hasStandardPairWeapon(entity)) {
            addIfUsable(parts, entity, BodyPart.RIGHT_ARM);
            addIfUsable(parts, entity, BodyPart.LEFT_ARM);
        }
        if (hasExtraPairWeapon(entity)) {
            addIfUsable(parts, entity, BodyPart.RIGHT_EXTRA_ARM);
            addIfUsable(parts, entity, BodyPart.LEFT_EXTRA_ARM);
        }
        return parts;
    }

    public static EnumSet<BodyPart> resolveActiveArmParts(@Nullable LivingEntity entity) {
        EnumSet<BodyPart> parts = EnumSet.noneOf(BodyPart.class);
        if (entity == null) {
            return parts;
        }
        addIfUsable(parts, entity, BodyPart.RIGHT_ARM);
        addIfUsable(parts, entity, BodyPart.LEFT_ARM);
        // If either extra arm is active, both extra parts are offered, and addIfUsable still drops
        // any that are zeroed.
        if (AdditionalAnatomy.isPartActive(entity, BodyPart.RIGHT_EXTRA_ARM) || AdditionalAnatomy.isPartActive(entity, BodyPart.LEFT_EXTRA_ARM)) {
            addIfUsable(parts, entity, BodyPart.RIGHT_EXTRA_ARM);
            addIfUsable(parts, entity, BodyPart.LEFT_EXTRA_ARM);
        }
        return parts;
    }

    /**
     * Yields no parts unless the entity is in a close-combat attack or guarding, in which case all
     * usable active arms are returned.
     */
    public static EnumSet<BodyPart> resolveGuardOrAttackArmParts(@Nullable LivingEntity entity) {
        if (!isGuardingOrAttacking(entity)) {
            return EnumSet.noneOf(BodyPart.class);
        }
        return resolveActiveArmParts(entity);
    }

    public static boolean isWeaponProtected(@Nullable LivingEntity entity, @Nullable BodyPart part) {
        if (entity == null || part == null || !part.isArm()) {
            return false;
        }
        if (!BodyHealthAccess.isPartUsable(entity, part)) {
            return false;
        }
        // An extra arm is protected only by the item held in that same arm, whereas a standard arm
        // is protected when either standard hand has a weapon.
        return part.isExtraArm() ? hasExtraHandWeapon(entity, part) : hasStandardPairWeapon(entity);
    }

    public static boolean hasGuardEligibleWeapon(@Nullable LivingEntity entity) {
        if (entity == null) {
            return false;
        }
        return hasStandardPairWeapon(entity) || hasExtraPairWeapon(entity);
    }

    public static boolean isGuardingOrAttacking(@Nullable LivingEntity entity) {
        return isCloseCombatGuardClash(entity) || isExplicitlyGuarding(entity);
    }

    /**
     * Main and off hand items are checked against the arms they map to, so a weapon held in a
     * zeroed arm does not count.
     */
    private static boolean hasStandardPairWeapon(LivingEntity entity) {
        return isStandardHandWeapon(entity, mainHandPart(entity), entity.m_21205_())
                || isStandardHandWeapon(entity, offHandPart(entity), entity.m_21206_());
    }

    private static boolean isStandardHandWeapon(LivingEntity entity, BodyPart part, ItemStack stack) {
        return BodyHealthAccess.isPartUsable(entity, part) && PlayerHandStateRules.isGuardEligibleWeapon(stack);
    }

    private static boolean hasExtraPairWeapon(LivingEntity entity) {
        return hasExtraHandWeapon(entity, BodyPart.RIGHT_EXTRA_ARM) || hasExtraHandWeapon(entity, BodyPart.LEFT_EXTRA_ARM);
    }

    /**
     * The part must be an extra arm that is active in the entity's anatomy, and the item read is
     * the one held by that specific extra arm.
     */
    private static boolean hasExtraHandWeapon(LivingEntity entity, BodyPart part) {
        return part != null && part.isExtraArm() && AdditionalAnatomy.isPartActive(entity, part)
                && PlayerHandStateRules.isGuardEligibleWeapon(AdditionalAnatomy.heldItem(entity, part));
    }

    private static void addIfUsable(EnumSet<BodyPart> parts, LivingEntity entity, BodyPart part) {
        if (BodyHealthAccess.isPartUsable(entity, part)) {
            parts.add(part);
        }
    }

    /**
     * Counts as a guard clash only while attacking with strictly positive damage, so a zero-damage
     * attack does not route to the arms.
     */
    private static boolean isCloseCombatGuardClash(@javax.annotation.Nullable LivingEntity entity) {
        return entity != null && JjcCombatState.isAttacking(entity) && JjcCombatState.damage(entity) > 0.0;
    }

    private static boolean isExplicitlyGuarding(@javax.annotation.Nullable LivingEntity entity) {
        return hasGuardEffect(entity) || JjcCombatState.isGuarding(entity);
    }

    private static boolean hasGuardEffect(@javax.annotation.Nullable LivingEntity entity) {
        return entity != null && entity.m_21023_(JjcEffects.get(JjcEffect.GUARD));
    }

    /**
     * Left-handed entities hold the main hand in the left arm and the off hand in the right arm;
     * any other handedness maps the main hand to the right arm.
     */
    private static BodyPart mainHandPart(LivingEntity entity) {
        return entity.m_5737_() == HumanoidArm.LEFT ? BodyPart.LEFT_ARM : BodyPart.RIGHT_ARM;
    }

    private static BodyPart offHandPart(LivingEntity entity) {
        return entity.m_5737_() == HumanoidArm.LEFT ? BodyPart.RIGHT_ARM : BodyPart.LEFT_ARM;
    }

}
