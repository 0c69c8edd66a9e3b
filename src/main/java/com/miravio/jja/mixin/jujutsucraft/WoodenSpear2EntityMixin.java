/*
 * Routes the second wooden spear's collision check and its extra spawn data through
 * WoodenSpear2EntityHook. The server writes the spawn data when sending the entity and the client
 * reads it, so both hook calls must keep the same buffer layout.
 */
package com.miravio.jja.mixin.jujutsucraft;

import com.miravio.jja.hook.jujutsucraft.WoodenSpear2EntityHook;

import net.mcreator.jujutsucraft.entity.WoodenSpear2Entity;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.world.entity.Entity;
import net.minecraftforge.entity.IEntityAdditionalSpawnData;

import org.spongepowered.asm.mixin.Mixin;

@Mixin(value = WoodenSpear2Entity.class, remap = false)
public abstract class WoodenSpear2EntityMixin implements IEntityAdditionalSpawnData {
	//当たり判定はフックに委譲する。
	public boolean m_7337_(Entity mover) {
		// Casting through Object gives the hook the spear itself as an Entity.
		return WoodenSpear2EntityHook.canCollideWith(((Entity)(Object)this), mover, true);
	}

	@Override
	public void writeSpawnData(FriendlyByteBuf buffer) {
		WoodenSpear2EntityHook.writeSpawnData(((Entity)(Object)this), buffer);
	}

	@Override
	public void readSpawnData(FriendlyByteBuf additionalData) {
		// This must mirror writeSpawnData field for field.
		WoodenSpear2EntityHook.readSpawnData(((Entity)(Object)this), additionalData);
	}
}
