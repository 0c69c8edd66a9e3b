/*
 * Adds Forge spawn-data support and a collision override to WoodenSpear2Entity, handing each to
 * WoodenSpear2EntityAdapter. The adapter gets m_7337_'s own result together with the other entity
 * and decides the returned value. The spawn-data pair lets the adapter append fields to the spawn
 * packet and decode them on the other side, so write and read must match field for field.
 */
package com.miravio.jja.mixin.jjc;

import com.miravio.jja.integration.jjc.adapter.procedure.WoodenSpear2EntityAdapter;
import com.llamalad7.mixinextras.injector.ModifyReturnValue;

import net.mcreator.jujutsucraft.entity.WoodenSpear2Entity;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.world.entity.Entity;
import net.minecraftforge.entity.IEntityAdditionalSpawnData;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;

@Mixin(value = WoodenSpear2Entity.class, remap = false)
public abstract class WoodenSpear2EntityMixin implements IEntityAdditionalSpawnData {

	@ModifyReturnValue(method = "m_7337_", at = @At("RETURN"), remap = false, require = 1)
	private boolean jja$resolveCanCollideWith(boolean original, Entity collider) {
		// The cast through Object lets this mixin, which is not an Entity when compiled, pass the
		// spear instance.
		return WoodenSpear2EntityAdapter.canCollideWith((Entity) (Object) this, collider, original);
	}

	@Override
	public void writeSpawnData(FriendlyByteBuf buffer) {
		WoodenSpear2EntityAdapter.writeSpawnData((Entity) (Object) this, buffer);
	}

	@Override
	public void readSpawnData(FriendlyByteBuf additionalData) {
		// The buffer must be consumed exactly as writeSpawnData filled it, or later reads in the
		// packet go out of step.
		WoodenSpear2EntityAdapter.readSpawnData((Entity) (Object) this, additionalData);
	}
}
