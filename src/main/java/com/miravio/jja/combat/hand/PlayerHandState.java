package com.miravio.jja.combat.hand;

import java.util.Objects;
import java.util.function.Predicate;

import javax.annotation.Nullable;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

/**
 * Which arms of an entity can be used and what the two standard hands hold. The main-hand item
 * sits in the main arm, the offhand item in the other one; extra arms count only for entities
 * that own them and only while they are not in use.
 */
public final class PlayerHandState {
    /**
     * Until installed, no entity owns extra arms and every standard arm is usable.
     */
    private static volatile Predicate<LivingEntity> extraArmOwnerTest = entity -> false;
    private static volatile ArmUsability armUsability = (entity, arm) -> arm == Arm.RIGHT || arm == Arm.LEFT;

    private final boolean rightArmUsable;
    private final boolean leftArmUsable;
    private final boolean rightExtraArmUsable;
    private final boolean leftExtraArmUsable;
    private final HandItemState rightHand;
    private final HandItemState leftHand;

    private PlayerHandState(boolean rightArmUsable, boolean leftArmUsable, boolean rightExtraArmUsable,
            boolean leftExtraArmUsable, HandItemState rightHand, HandItemState leftHand) {
        this.rightArmUsable = rightArmUsable;
        this.leftArmUsable = leftArmUsable;
        this.rightExtraArmUsable = rightExtraArmUsable;
        this.leftExtraArmUsable = leftExtraArmUsable;
        this.rightHand = rightHand;
        this.leftHand = leftHand;
    }

    public static void installExtraArmOwnerTest(Predicate<LivingEntity> test) {
        extraArmOwnerTest = Objects.requireNonNull(test, "test");
    }

    public static void installArmUsability(ArmUsability usability) {
        armUsability = Objects.requireNonNull(usability, "usability");
    }

    public static PlayerHandState resolve(@Nullable LivingEntity entity) {
        return resolve(entity, false);
    }

    /**
     * A null entity has no usable arm and empty hands. extraArmsUsed withholds the extra arms.
     */
    public static PlayerHandState resolve(@Nullable LivingEntity entity, boolean extraArmsUsed) {
        if (entity == null) {
            return new PlayerHandState(false, false, false, false, HandItemState.EMPTY, HandItemState.EMPTY);
        }
        HumanoidArm mainArm = entity.m_5737_();
        Player player = entity instanceof Player resolved ? resolved : null;
        HandItemState mainHand = PlayerHandStateRules.classifyHandItem(player, entity.m_21205_());
        HandItemState offHand = PlayerHandStateRules.classifyHandItem(player, entity.m_21206_());
        boolean extraArms = !extraArmsUsed && extraArmOwnerTest.test(entity);
        return new PlayerHandState(
                armUsability.isUsable(entity, Arm.RIGHT),
                armUsability.isUsable(entity, Arm.LEFT),
                extraArms && armUsability.isUsable(entity, Arm.RIGHT_EXTRA),
                extraArms && armUsability.isUsable(entity, Arm.LEFT_EXTRA),
                mainArm == HumanoidArm.LEFT ? offHand : mainHand,
                mainArm == HumanoidArm.LEFT ? mainHand : offHand);
    }

    /**
     * The main-hand item when the main arm can use it, else the empty stack.
     */
    public static ItemStack resolveUsableMainHandItem(LivingEntity entity) {
        return resolve(entity).isMainArmUsable(entity.m_5737_()) ? entity.m_21205_() : ItemStack.f_41583_;
    }

    public static ItemStack resolveUsableOffhandItem(LivingEntity entity) {
        HumanoidArm offArm = entity.m_5737_() == HumanoidArm.LEFT ? HumanoidArm.RIGHT : HumanoidArm.LEFT;
        return resolve(entity).isArmUsable(offArm) ? entity.m_21206_() : ItemStack.f_41583_;
    }

    public boolean rightArmUsable() {
        return rightArmUsable;
    }

    public boolean leftArmUsable() {
        return leftArmUsable;
    }

    public boolean rightExtraArmUsable() {
        return rightExtraArmUsable;
    }

    public boolean leftExtraArmUsable() {
        return leftExtraArmUsable;
    }

    public int usableArmCount() {
        return count(rightArmUsable) + count(leftArmUsable) + count(rightExtraArmUsable) + count(leftExtraArmUsable);
    }

    /**
     * Usable arms whose hand holds nothing; extra arms hold nothing here.
     */
    public int usableFreeHandCount() {
        return count(isRightHandFree()) + count(isLeftHandFree()) + count(rightExtraArmUsable)
                + count(leftExtraArmUsable);
    }

    public boolean isRightHandFree() {
        return rightArmUsable && !rightHand.isMeaningfulHeldItem();
    }

    public boolean isLeftHandFree() {
        return leftArmUsable && !leftHand.isMeaningfulHeldItem();
    }

    /**
     * True when at least one extra arm is usable.
     */
    public boolean isExtraArmsFree() {
        return rightExtraArmUsable || leftExtraArmUsable;
    }

    public boolean isMainArmUsable(HumanoidArm mainArm) {
        return isArmUsable(mainArm);
    }

    /**
     * What the main hand holds; an unusable main arm counts as empty.
     */
    public HandItemState mainHandState(HumanoidArm mainArm) {
        if (!isMainArmUsable(mainArm)) {
            return HandItemState.EMPTY;
        }
        return handOf(mainArm);
    }

    public boolean isMainHandSlashWeapon(HumanoidArm mainArm) {
        return mainHandState(mainArm).isSlashWeapon();
    }

    private boolean isArmUsable(HumanoidArm arm) {
        return arm == HumanoidArm.LEFT ? leftArmUsable : rightArmUsable;
    }

    private HandItemState handOf(HumanoidArm arm) {
        return arm == HumanoidArm.LEFT ? leftHand : rightHand;
    }

    private static int count(boolean value) {
        return value ? 1 : 0;
    }

    public enum Arm {
        RIGHT,
        LEFT,
        RIGHT_EXTRA,
        LEFT_EXTRA
    }

    @FunctionalInterface
    public interface ArmUsability {
        boolean isUsable(Entity entity, Arm arm);
    }
}
