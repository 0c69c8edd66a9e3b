/*
 * Declares no members, so it adds nothing to Entity; remapping disabled.
 */
package com.miravio.jja.mixin.jujutsucraft;

import net.minecraft.world.entity.Entity;

import org.spongepowered.asm.mixin.Mixin;

@Mixin(value = Entity.class, remap = false)
public abstract class TechniqueBehaviorRoutingMixin {
}
