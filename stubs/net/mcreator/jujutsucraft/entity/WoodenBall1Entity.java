// Stand-in for JujutsuCraft's net.mcreator.jujutsucraft.entity.WoodenBall1Entity: only the members this mod calls.
package net.mcreator.jujutsucraft.entity;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.level.Level;

import software.bernie.geckolib.core.animatable.GeoAnimatable;

public class WoodenBall1Entity extends PathfinderMob implements GeoAnimatable {
    public WoodenBall1Entity(EntityType<WoodenBall1Entity> type, Level world) {
        super(type, world);
    }
}
