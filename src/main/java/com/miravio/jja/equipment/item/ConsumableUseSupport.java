package com.miravio.jja.equipment.item;

import javax.annotation.Nullable;

import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.LevelAccessor;

/**
 * Shared steps of a right-click consumable: confirm on the server, cool the item down, tell the
 * player when it could not be used.
 */
public final class ConsumableUseSupport {
    private ConsumableUseSupport() {
    }

    /**
     * A use counts only on the logical server and only when it changed something.
     */
    public static boolean confirmConsumableUse(@Nullable LevelAccessor world, @Nullable Entity entity, boolean shouldConsume) {
        return shouldConsume && world != null && entity != null && !world.m_5776_();
    }

    public static void applyCooldown(@Nullable Entity entity, @Nullable ItemStack stack, int cooldownTicks) {
        if (entity instanceof Player player && stack != null && !stack.m_41619_()) {
            player.m_36335_().m_41524_(stack.m_41720_(), cooldownTicks);
        }
    }

    public static void displayDontUse(@Nullable Entity entity) {
        if (entity instanceof Player player && !player.m_9236_().m_5776_()) {
            player.m_5661_(Component.m_237115_("jujutsu.message.dont_use"), false);
        }
    }
}
