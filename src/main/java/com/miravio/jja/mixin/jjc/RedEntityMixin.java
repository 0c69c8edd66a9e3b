/*
 * Makes JJC's Red entity implement Forge's IEntityAdditionalSpawnData and hands both halves of the
 * spawn-data exchange to RedEntityAdapter.
 */
package com.miravio.jja.mixin.jjc;

import com.miravio.jja.integration.jjc.adapter.procedure.RedEntityAdapter;

import net.mcreator.jujutsucraft.entity.RedEntity;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.world.entity.Entity;
import net.minecraftforge.entity.IEntityAdditionalSpawnData;

import org.spongepowered.asm.mixin.Mixin;

/**
 * Synchronizes additional spawn data through the JJA adapter.
 */
@Mixin(value = RedEntity.class, remap = false)
public abstract class RedEntityMixin implements IEntityAdditionalSpawnData {

	@Override
	public void writeSpawnData(FriendlyByteBuf buffer) {
		// Forge calls this on the server side when it builds the spawn packet. The double cast
		// lets the mixin class pass itself as the Red entity.
		RedEntityAdapter.writeSpawnData((Entity) (Object) this, buffer);
	}

	@Override
	public void readSpawnData(FriendlyByteBuf additionalData) {
		// Runs on the client with that packet's data, so it has to read back what writeSpawnData
		// wrote, in the same order.
		RedEntityAdapter.readSpawnData((Entity) (Object) this, additionalData);
	}
}
