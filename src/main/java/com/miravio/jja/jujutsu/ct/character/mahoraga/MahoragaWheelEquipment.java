package com.miravio.jja.jujutsu.ct.character.mahoraga;

import com.miravio.jja.jujutsu.ct.jjc.character.mahoraga.MahoragaIdentity;
import com.miravio.jja.world.jjc.content.JjcEffect;
import com.miravio.jja.world.jjc.content.JjcEffects;
import com.miravio.jja.world.jjc.content.JjcItem;
import com.miravio.jja.world.jjc.content.JjcItems;

import java.util.function.Function;

import javax.annotation.Nullable;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

/**
 * The worn Mahoraga wheel (head slot or Curios head) and the conditions under which it does not
 * adapt.
 */
public final class MahoragaWheelEquipment {
    private MahoragaWheelEquipment() {
    }

    public static boolean isWheelHelmet(@Nullable ItemStack stack) {
        return stack != null && !stack.m_41619_()
                && (stack.m_41720_() == JjcItems.get(JjcItem.MAHORAGA_WHEEL_HELMET)
                || stack.m_41720_() == JjcItems.get(JjcItem.MAHORAGA_BODY_HELMET));
    }

    public static boolean hasWheel(@Nullable Entity entity) {
        return isWheelHelmet(view(entity));
    }

    public static ItemStack view(@Nullable Entity entity) {
        return entity == null ? ItemStack.f_41583_ : MahoragaWheelStateAccess.resolveView(entity);
    }

    public static <T> T edit(@Nullable Entity entity, Function<ItemStack, T> editor, T fallback) {
        return entity == null ? fallback : MahoragaWheelStateAccess.edit(entity, editor, fallback);
    }

    public static ItemStack resolveEquipmentRead(LivingEntity livingEntity, EquipmentSlot slot, ItemStack original) {
        return MahoragaWheelStateAccess.resolveEquipmentRead(livingEntity, slot, original);
    }

    /**
     * A player's wheel item on cooldown does not turn; other wearers have no item cooldowns.
     */
    public static boolean isOnCooldown(@Nullable Entity entity, @Nullable ItemStack wheel) {
        return entity instanceof Player player && wheel != null && !wheel.m_41619_()
                && player.m_36335_().m_41519_(wheel.m_41720_());
    }

    /**
     * Adaptation is switched off entirely while the wearer's technique is neutralized.
     */
    public static boolean suppressesActiveAdaptation(@Nullable Entity entity) {
        return entity instanceof LivingEntity living
                && living.m_21023_(JjcEffects.get(JjcEffect.NEUTRALIZATION));
    }

    /**
     * A disrupted technique (cancelled or unstable) pauses adaptation progress without losing it.
     * Mahoraga itself is never paused by unstable energy, only by a cancel.
     */
    public static boolean pausesForTechniqueDisruption(@Nullable Entity entity) {
        if (!(entity instanceof LivingEntity living)) {
            return false;
        }
        if (living.m_21023_(JjcEffects.get(JjcEffect.CANCEL_CURSED_TECHNIQUE))) {
            return true;
        }
        return !MahoragaIdentity.isMahoragaUser(living) && living.m_21023_(JjcEffects.get(JjcEffect.UNSTABLE));
    }
}
