// Stand-in for JujutsuCraft's net.mcreator.jujutsucraft.entity.model.WoodenBall1Model: only the members this mod calls.
package net.mcreator.jujutsucraft.entity.model;

import net.mcreator.jujutsucraft.entity.WoodenBall1Entity;

import software.bernie.geckolib.core.animation.AnimationState;
import software.bernie.geckolib.model.GeoModel;

public class WoodenBall1Model extends GeoModel<WoodenBall1Entity> {
    public void setCustomAnimations(WoodenBall1Entity animatable, long instanceId,
            AnimationState<WoodenBall1Entity> animationState) {
    }
}
