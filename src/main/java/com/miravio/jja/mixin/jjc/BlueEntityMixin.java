/*
 * Makes BlueEntity carry extra spawn data by implementing Forge's IEntityAdditionalSpawnData, with
 * both directions delegated to BlueEntityAdapter.
 */
package com.miravio.jja.mixin.jjc;

import com.miravio.jja.integration.jjc.adapter.procedure.BlueEntityAdapter;

import net.mcreator.jujutsucraft.entity.BlueEntity;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.world.entity.Entity;
import net.minecraftforge.entity.IEntityAdditionalSpawnData;

import org.spongepowered.asm.mixin.Mixin;

@Mixin(value = BlueEntity.class, remap = false)
public abstract class BlueEntityMixin implements IEntityAdditionalSpawnData {
    @Override
    public void writeSpawnData(FriendlyByteBuf buffer) {
        // Forge calls write on the server when the spawn packet is built and read on the client
        // when it arrives. The adapter's read must therefore consume exactly what its write put
        // into the buffer, in the same order.
        BlueEntityAdapter.writeSpawnData((Entity) (Object) this, buffer);
    }

    @Override
    public void readSpawnData(FriendlyByteBuf additionalData) {
        BlueEntityAdapter.readSpawnData((Entity) (Object) this, additionalData);
    }
}
