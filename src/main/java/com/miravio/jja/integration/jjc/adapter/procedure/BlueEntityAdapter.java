/*
 * Sends both directions of the blue entity's spawn data through GojoLimitlessProjectileSpawnData,
 * so writeBlue and readBlue share one buffer layout. The write and read calls must stay paired.
 */
package com.miravio.jja.integration.jjc.adapter.procedure;

import com.miravio.jja.jujutsu.ct.character.gojo.GojoLimitlessProjectileSpawnData;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.world.entity.Entity;

public final class BlueEntityAdapter {
    private BlueEntityAdapter() {}

    public static void writeSpawnData(Entity blue, FriendlyByteBuf buffer) {
        GojoLimitlessProjectileSpawnData.writeBlue(blue, buffer);
    }

    public static void readSpawnData(Entity blue, FriendlyByteBuf buffer) {
        GojoLimitlessProjectileSpawnData.readBlue(blue, buffer);
    }
}
