/*
 * Adapts the second-stage spear entity to HanamiWoodenSpearCollisionService, using the same
 * collision filter and owner spawn-data calls as the first-stage adapter.
 */
package com.miravio.jja.integration.jjc.adapter.procedure;

import com.miravio.jja.jujutsu.ct.jjc.character.hanami.HanamiWoodenSpearCollisionService;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.world.entity.Entity;

/**
 * 第二阶段矛实体的碰撞与生成数据同步适配。
 */
public final class WoodenSpear2EntityAdapter {
    private WoodenSpear2EntityAdapter() {
    }

    public static boolean canCollideWith(Entity root, Entity mover, boolean original) {
        // The result is true only if original is true and the service does not disable collision
        // between the mover and its own root; a false original short-circuits.
        return original && !HanamiWoodenSpearCollisionService.shouldDisableCollisionWithOwnRoot(mover, root);
    }

    public static void writeSpawnData(Entity root, FriendlyByteBuf buffer) {
        HanamiWoodenSpearCollisionService.writeOwnerSpawnData(root, buffer);
    }

    public static void readSpawnData(Entity root, FriendlyByteBuf buffer) {
        HanamiWoodenSpearCollisionService.readOwnerSpawnData(root, buffer);
   }
}
