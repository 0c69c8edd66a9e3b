/*
 * Tracks, per thread, which entity owns each persistent-data tag during random cursed spirit
 * initialization, then applies the initial summon enhancement when such a tag receives its Player
 * flag. Enter clears the map before captures begin, and exit removes the thread-local map
 * afterward.
 */
package com.miravio.jja.hook.jujutsucraft;

import com.miravio.jja.feature.jja.technique.JjaTechniqueApi;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;

import java.util.IdentityHashMap;
import java.util.Map;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.Entity;

public final class GetoSpawnCurseRandomProcedureHook {

    private static final String KEY_PLAYER = "Player";
    /**
     * Keyed by tag identity, so two tags with equal contents from different entities stay separate
     * entries.
     */
    private static final ThreadLocal<Map<CompoundTag, Entity>> PERSISTENT_DATA_OWNERS =
        ThreadLocal.withInitial(IdentityHashMap::new);

    private GetoSpawnCurseRandomProcedureHook() {
    }

    /** 进入随机咒灵初始化时重置召唤追踪。 */
    public static void enterRandomCursedSpiritInitialization() {
        PERSISTENT_DATA_OWNERS.get().clear();
    }

    /** 退出随机咒灵初始化时清理召唤追踪。 */
    public static void exitRandomCursedSpiritInitialization() {
        PERSISTENT_DATA_OWNERS.remove();
    }

    /** 捕获 PersistentData 与其所属实体的映射。 */
    public static CompoundTag capturePersistentDataOwner(Entity owner, CompoundTag persistentData) {
        if (owner != null && persistentData != null) {
            PERSISTENT_DATA_OWNERS.get().put(persistentData, owner);
        }
        return persistentData;
    }

    /** Player 标记写入时触发召唤强化。 */
    public static void putRandomCursedSpiritPlayerFlag(
        Entity owner,
        CompoundTag tag,
        String key,
        boolean value,
        Operation<Void> original
    ) {
        // The original write always runs first; the enhancement is only added after it.
        original.call(tag, key, value);
        if (!KEY_PLAYER.equals(key)) {
            return;
        }

        Entity summon = PERSISTENT_DATA_OWNERS.get().get(tag);
        // A tag with no captured owner, or one owned by the same entity as the owner argument,
        // triggers nothing.
        if (summon == null || summon == owner) {
            return;
        }

        onRandomCursedSpiritInitialized(owner, summon);
    }

    public static void onRandomCursedSpiritInitialized(Entity owner, Entity summon) {
        JjaTechniqueApi.applyInitialSummonEnhancement(owner, summon);
    }
}
