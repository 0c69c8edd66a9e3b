// Stand-in for Minecraft's net.minecraft.world.entity.EntitySelector: only the members this mod calls.
package net.minecraft.world.entity;

import java.util.function.Predicate;

import net.minecraft.world.entity.player.Player;

public final class EntitySelector {
    public static final Predicate<Entity> f_20406_ = entity -> !entity.m_5833_()
            && !(entity instanceof Player player && player.m_7500_());

    private EntitySelector() {
    }
}
