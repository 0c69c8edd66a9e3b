// Stand-in for JujutsuCraft's net.mcreator.jujutsucraft.entity.RozetsuShikigamiVessel2Entity: only the members this mod calls.
package net.mcreator.jujutsucraft.entity;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.level.Level;

import software.bernie.geckolib.core.animation.AnimationState;
import software.bernie.geckolib.core.object.PlayState;

public class RozetsuShikigamiVessel2Entity extends PathfinderMob {
    public RozetsuShikigamiVessel2Entity(EntityType<RozetsuShikigamiVessel2Entity> type, Level world) {
        super(type, world);
    }

    // The mod's mixin wraps the isMoving() and getLimbSwingAmount() reads of this walk predicate.
    private PlayState movementPredicate(AnimationState<?> event) {
        return event.isMoving() && event.getLimbSwingAmount() > 0.0F ? PlayState.CONTINUE : PlayState.STOP;
    }
}
