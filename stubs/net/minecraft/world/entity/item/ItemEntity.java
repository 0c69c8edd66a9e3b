// Stand-in for Minecraft's net.minecraft.world.entity.item.ItemEntity: only the members this mod calls.
package net.minecraft.world.entity.item;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public class ItemEntity extends Entity {
    private ItemStack item = ItemStack.f_41583_;

    public ItemEntity(EntityType<? extends ItemEntity> type, Level level) {
        super(type, level);
    }

    /**
     * Unlike the game, no random starting motion or rotation is given.
     */
    public ItemEntity(Level level, double x, double y, double z, ItemStack stack) {
        super(null, level);
        this.m_6034_(x, y, z);
        this.item = stack;
    }

    public ItemStack m_32055_() {
        return this.item;
    }
}
