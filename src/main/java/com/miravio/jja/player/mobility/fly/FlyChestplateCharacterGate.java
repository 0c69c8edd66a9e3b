package com.miravio.jja.player.mobility.fly;

import javax.annotation.Nullable;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;

/**
 * JJC's chestplate tick hands its wearer free creative-style flight. For players in survival or
 * adventure the mod hides the chestplate from that tick; their flight comes from the fly effect
 * and the mod's space control instead. Creative and spectator players and other entities keep the
 * native behaviour.
 */
public final class FlyChestplateCharacterGate {
    private FlyChestplateCharacterGate() {
    }

    public static boolean shouldBlockTick(@Nullable LivingEntity entity) {
        return entity instanceof Player player && !player.m_7500_() && !player.m_5833_();
    }
}
