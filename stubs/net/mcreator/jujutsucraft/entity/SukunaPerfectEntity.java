// Stand-in for JujutsuCraft's net.mcreator.jujutsucraft.entity.SukunaPerfectEntity: only the members this mod calls or targets.
package net.mcreator.jujutsucraft.entity;

import net.mcreator.jujutsucraft.init.JujutsucraftModItems;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public class SukunaPerfectEntity extends PathfinderMob {
    public SukunaPerfectEntity(EntityType<SukunaPerfectEntity> type, Level world) {
        super(type, world);
        // JJC's constructor puts Sukuna's body on through setItemSlot.
        this.m_8061_(EquipmentSlot.CHEST, new ItemStack(JujutsucraftModItems.SUKUNA_BODY_CHESTPLATE.get()));
    }
}
