/*
 * Moves a live cursed spirit that belongs to its owner into per-name storage in the manipulation
 * dimension and updates the owner's stored count. The owner is found from the target, and the pure
 * rule check isActiveCursedSpiritData decides whether the spirit qualifies. Returning it claims or
 * reuses a named slot in the owner's persistent data, and that slot's value is the storage height.
 * After the teleport, the entities at that height are counted to set the slot's count, and the
 * owner's technique selection is refreshed. isReturnableActiveCursedSpirit runs the same check
 * without moving anything.
 */
package com.miravio.jja.feature.jja.technique.family.geto;

import com.miravio.jja.compat.jujutsucraft.JjaJujutsucraftRuntimeApi;
import com.miravio.jja.feature.jja.technique.JjaTechniqueApi;
import com.miravio.jja.util.JjaCommandHelper;

import java.util.List;
import java.util.Objects;

import javax.annotation.Nullable;

import net.mcreator.jujutsucraft.network.JujutsucraftModVariables;
import net.mcreator.jujutsucraft.procedures.KeyChangeTechniqueOnKeyPressedProcedure;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * Return active Geto-owned summons to the Jujutsucraft storage dimension.
 */
public final class GetoActiveCursedSpiritReturnService {
    /**
     * Upper bound on the slot indices scanned, counting from 1, so at most this many distinct
     * spirit names get a slot per owner.
     */
    private static final int MAX_STORAGE_SLOTS = 10_000;
    /**
     * Each slot key is this prefix plus its index. The key holds the storage height, key_name
     * holds the spirit name and key_num holds the stored count.
     */
    private static final String STORAGE_KEY_PREFIX = "data_cursed_spirit_manipulation";
    private static final String KEY_CURSED_SPIRIT = "CursedSpirit";
    private static final String KEY_SELECT = "select";

    private GetoActiveCursedSpiritReturnService() {
    }

    /**
     * Runs the same owner and eligibility checks as returnActiveCursedSpirit but changes nothing.
     * It gives false for a null target or a target with no resolvable owner.
     */
    public static boolean isReturnableActiveCursedSpirit(@Nullable Entity target) {
        Entity owner = resolveOwner(target);
        return owner != null && isActiveCursedSpiritForOwner(owner, target);
    }

    public static boolean returnActiveCursedSpirit(@Nullable Entity target) {
        Entity owner = resolveOwner(target);
        if (owner == null || !isActiveCursedSpiritForOwner(owner, target)) {
            return false;
        }

        // target is non-null here because an owner was resolved from it. A null key means every
        // scanned slot already belongs to another name.
        String storageKey = findOrCreateStorageSlot(owner, Objects.requireNonNull(target));
        if (storageKey == null) {
            return false;
        }

        CompoundTag ownerData = owner.getPersistentData();
        // The slot value is the Y height in the storage dimension where spirits of this name are
        // kept. The recorded count plus one is the fallback: for example, a recorded 2 gives 3.
        double storageY = ownerData.m_128459_(storageKey);
        double fallbackStorageCount = resolveReturnedStorageCount(ownerData.m_128459_(storageKey + "_num"));

        // Keep the storage dimension loaded before the cross-dimension teleport.
        JjaCommandHelper.executeAsEntity(owner,
                "execute in jujutsucraft:cursed_spirit_manipulation_dimension run forceload add 0 0 0 0");
        JjaTechniqueApi.onGetoCursedSpiritStored(owner, target);

        // These vanilla entity flags keep the stored spirit from taking damage, despawning or
        // running its AI while it sits in storage.
        JjaCommandHelper.executeAsEntity(target,
                "data merge entity @s {Invulnerable:1b,PersistenceRequired:1b,NoAI:1b}");
        // Spirits are sent to x 0, z 0 at the slot height, so every spirit of one name for this
        // owner shares one spot.
        boolean teleported = JjaCommandHelper.executeAsEntity(target,
                "execute in jujutsucraft:cursed_spirit_manipulation_dimension run tp @s 0 " + storageY + " 0");
        // The count and the selection display are only updated after a successful teleport.
        if (!teleported) {
            return false;
        }

        // Taking the larger of the live count and the fallback means the stored count never falls
        // below the previous value plus one. For example, recorded 2 with 5 found gives 5, while
        // recorded 2 with 0 found gives 3.
        double storageCount = countStoredCursedSpirits(owner, target.m_7755_().getString(), storageY, fallbackStorageCount);
        ownerData.m_128347_(storageKey + "_num", Math.max(storageCount, fallbackStorageCount));
        refreshSelectionDisplay(owner);
        return true;
    }

    public static double resolveReturnedStorageCount(double currentCount) {
        return Math.max(0.0D, currentCount) + 1.0D;
    }

    /**
     * Pure eligibility rule: the target must be a living, non-player cursed spirit outside storage
     * with a zero select value. Its worker friend number must equal the owner's non-zero one, and
     * its recorded owner UUID must equal the owner's non-blank UUID. The zero and blank checks
     * stop unset values from matching each other.
     */
    static boolean isActiveCursedSpiritData(boolean targetIsPlayer,
            boolean targetAlive,
            boolean targetIsCursedSpirit,
            boolean targetInManipulationDimension,
            double ownerFriendNum,
            double targetFriendNumWorker,
            double targetStorageSelect,
            @Nullable String ownerUuid,
            @Nullable String targetOwnerUuid) {
        return !targetIsPlayer
                && targetAlive
                && targetIsCursedSpirit
                && !targetInManipulationDimension
                && ownerFriendNum != 0.0D
                && ownerFriendNum == targetFriendNumWorker
                && targetStorageSelect == 0.0D
                && ownerUuid != null
                && !ownerUuid.isBlank()
                && ownerUuid.equals(targetOwnerUuid);
    }

    @Nullable
    private static Entity resolveOwner(@Nullable Entity target) {
        if (target == null) {
            return null;
        }
        // Owner lookup goes through the runtime API using the target's own level. A null result
        // makes both public methods return false.
        return JjaJujutsucraftRuntimeApi.jjaResolveDirectOwner(target.m_9236_(), target);
    }

    private static boolean isActiveCursedSpiritForOwner(Entity owner, @Nullable Entity target) {
        if (target == null) {
            return false;
        }
        return isActiveCursedSpiritData(
                target instanceof Player,
                target.m_6084_(),
                target.getPersistentData().m_128471_(KEY_CURSED_SPIRIT),
                target.m_9236_().m_46472_().equals(cursedSpiritManipulationDimension()),
                JjaJujutsucraftRuntimeApi.jjaGetFriendNum(owner),
                JjaJujutsucraftRuntimeApi.jjaGetFriendNumWorker(target),
                target.getPersistentData().m_128459_(KEY_SELECT),
                owner.m_20149_(),
                JjaJujutsucraftRuntimeApi.jjaGetOwnerUuid(target));
    }

    @Nullable
    private static String findOrCreateStorageSlot(Entity owner, Entity target) {
        CompoundTag ownerData = owner.getPersistentData();
        String targetName = target.m_7755_().getString();
        // Slots are scanned in index order, and the first one that already carries this name, or
        // that has no height yet, is used.
        for (int i = 1; i <= MAX_STORAGE_SLOTS; i++) {
            String key = STORAGE_KEY_PREFIX + i;
            if (targetName.equals(ownerData.m_128461_(key + "_name"))) {
                return key;
            }
            if (ownerData.m_128459_(key) == 0.0D) {
                // New heights fall in [64, 128) and are never 0, so a claimed slot is not mistaken
                // for an empty one later.
                ownerData.m_128347_(key, 64.0D + 64.0D * Math.random());
                ownerData.m_128359_(key + "_name", targetName);
                return key;
            }
        }
        return null;
    }

    private static double countStoredCursedSpirits(Entity owner, String name, double storageY, double fallback) {
        // Without a server-side level and a server, the storage level cannot be looked up, so the
        // caller's fallback count is returned.
        if (!(owner.m_9236_() instanceof ServerLevel) || owner.m_9236_().m_7654_() == null) {
            return fallback;
        }
        ServerLevel storage = owner.m_9236_().m_7654_()
                .m_129880_(cursedSpiritManipulationDimension());
        if (storage == null) {
            return fallback;
        }
        double count = 0.0D;
        Vec3 center = new Vec3(0.0D, storageY, 0.0D);
        // The box is a one-block cube centred on the storage spot. Only living entities with the
        // same name, and a friend number equal to the owner's, are counted.
        for (Entity candidate : storage.m_6443_(Entity.class, new AABB(center, center).m_82400_(0.5D), e -> true)) {
            if (name.equals(candidate.m_7755_().getString())
                    && candidate.m_6084_()
                    && JjaJujutsucraftRuntimeApi.jjaGetFriendNum(owner) == JjaJujutsucraftRuntimeApi.jjaGetFriendNum(candidate)) {
                count += 1.0D;
            }
        }
        return count;
    }

    private static void refreshSelectionDisplay(Entity owner) {
        // The flag is set and synced before the key-change procedure runs at the owner's position,
        // so the procedure sees it.
        owner.getCapability(JujutsucraftModVariables.PLAYER_VARIABLES_CAPABILITY, null).ifPresent(variables -> {
            variables.noChangeTechnique = true;
            variables.syncPlayerVariables(owner);
        });
        KeyChangeTechniqueOnKeyPressedProcedure.execute(owner.m_9236_(),
                owner.m_20185_(), owner.m_20186_(), owner.m_20189_(), owner);
    }

    private static ResourceKey<Level> cursedSpiritManipulationDimension() {
        // Builds the key for the jujutsucraft manipulation dimension on each call. Both the
        // eligibility check and the storage lookup use it.
        return ResourceKey.m_135785_(Objects.requireNonNull(Registries.f_256858_),
                Objects.requireNonNull(ResourceLocation.fromNamespaceAndPath("jujutsucraft", "cursed_spirit_manipulation_dimension")));
    }
}
