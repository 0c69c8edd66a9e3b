/*
 * Makes RedEntity carry extra spawn data through Forge's IEntityAdditionalSpawnData, with
 * RedEntityHook doing both the writing and the reading.
 */
package com.miravio.jja.mixin.jujutsucraft;

import com.miravio.jja.hook.jujutsucraft.RedEntityHook;

import net.mcreator.jujutsucraft.entity.RedEntity;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.world.entity.Entity;
import net.minecraftforge.entity.IEntityAdditionalSpawnData;

import org.spongepowered.asm.mixin.Mixin;

@Mixin(value = RedEntity.class, remap = false)
public abstract class RedEntityMixin implements IEntityAdditionalSpawnData {
    /**
     * readSpawnData must take out whatever writeSpawnData puts in, in the same order and types, so
     * both sides live in RedEntityHook. The cast through Object is needed because the mixin class
     * is not an Entity at compile time.
     */
    @Override
    public void writeSpawnData(FriendlyByteBuf buffer) {
        RedEntityHook.writeSpawnData((Entity) (Object) this, buffer);
    }

    @Override
    public void readSpawnData(FriendlyByteBuf additionalData) {
        RedEntityHook.readSpawnData((Entity) (Object) this, additionalData);
    }
}
