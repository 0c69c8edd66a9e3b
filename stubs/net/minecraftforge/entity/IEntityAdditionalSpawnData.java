// Stand-in for Forge's net.minecraftforge.entity.IEntityAdditionalSpawnData: extra spawn data an entity writes and reads.
package net.minecraftforge.entity;

import net.minecraft.network.FriendlyByteBuf;

public interface IEntityAdditionalSpawnData {
    void writeSpawnData(FriendlyByteBuf buffer);

    void readSpawnData(FriendlyByteBuf additionalData);
}
