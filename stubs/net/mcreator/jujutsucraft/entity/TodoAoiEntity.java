// Stand-in for JujutsuCraft's net.mcreator.jujutsucraft.entity.TodoAoiEntity: only the members this mod calls.
package net.mcreator.jujutsucraft.entity;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.level.Level;

public class TodoAoiEntity extends PathfinderMob {
    public TodoAoiEntity(EntityType<TodoAoiEntity> type, Level world) {
        super(type, world);
    }
}
