/*
 * Swaps the Direction argument of JJC's Nyoi staff block right-click procedure for one resolved by
 * the item adapter. The adapter works from the original direction and the acting entity.
 */
package com.miravio.jja.mixin.jjc;

import com.miravio.jja.integration.jjc.adapter.NyoiStaffItemAdapter;
import com.llamalad7.mixinextras.sugar.Local;

import net.mcreator.jujutsucraft.procedures.NyoiStaffRightclickedOnBlockProcedure;
import net.minecraft.core.Direction;
import net.minecraft.world.entity.Entity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.ModifyVariable;

/**
 * Routes JJC placement direction and the entity's facing through one JJA adapter.
 */
@Mixin(value = NyoiStaffRightclickedOnBlockProcedure.class, remap = false)
public abstract class NyoiStaffRightclickedOnBlockProcedureMixin {

	/**
	 * Because the argument is replaced at HEAD, before any of the body runs, every later use of
	 * the direction in execute sees the resolved value. The Direction parameter is chosen by its
	 * type.
	 */
	@ModifyVariable(
			method = "execute",
			at = @At("HEAD"),
			argsOnly = true,
			remap = false,
			require = 1)
	private static Direction jja$resolvePlacementDirection(Direction original, @Local(argsOnly = true) Entity entity) {
		return NyoiStaffItemAdapter.resolvePlacementDirection(original, entity);
	}
}
