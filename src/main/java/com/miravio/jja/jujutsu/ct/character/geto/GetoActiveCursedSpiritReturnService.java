/*
 * Sends a living cursed spirit back into its owner's storage dimension and keeps the owner's
 * per-name storage counts up to date. Storage lives in the owner's persistent data under numbered
 * slot keys. Each slot value is a y height in the storage dimension, with "_name" and "_num"
 * entries stored beside it. returnActiveCursedSpirit checks the target with the same test that
 * isReturnableActiveCursedSpirit uses. It then finds or claims a slot, freezes and teleports the
 * entity, recounts the spirits at that height and refreshes the owner's technique selection.
 */
package com.miravio.jja.jujutsu.ct.character.geto;

import com.miravio.jja.jujutsu.ct.jjc.JjcTechniqueLogic;
import com.miravio.jja.jujutsu.ct.jjc.display.JjaTechniqueNameKeyResolver;
import com.miravio.jja.jujutsu.ct.summon.SummonEnhancementRuntime;
import com.miravio.jja.player.jjc.JjcPlayerState;
import com.miravio.jja.player.jjc.JjcPlayerStates;
import com.miravio.jja.world.command.EntityCommands;
import com.miravio.jja.world.jjc.entity.JjcEntityRelations;
import com.miravio.jja.world.jjc.entity.JjcEntityState;

import java.util.Objects;

import javax.annotation.Nullable;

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

public final class GetoActiveCursedSpiritReturnService {
   /**
    * findOrCreateStorageSlot scans slot indices from 1 up to this bound, inclusive; if none
    * matches or is free, the return is refused.
    */
   private static final int MAX_STORAGE_SLOTS = 10000;
   /**
    * Slot keys are this prefix followed by the index, for example
    * "data_cursed_spirit_manipulation3", plus "_name" and "_num" variants.
    */
   private static final String STORAGE_KEY_PREFIX = "data_cursed_spirit_manipulation";
   private static final String KEY_SELECT = "select";

   private GetoActiveCursedSpiritReturnService() {
   }

   public static boolean isReturnableActiveCursedSpirit(@Nullable Entity target) {
      Entity owner = resolveOwner(target);
      return owner != null && isActiveCursedSpiritForOwner(owner, target);
   }

   public static boolean returnActiveCursedSpirit(@Nullable Entity target) {
      Entity owner = resolveOwner(target);
      if (owner != null && isActiveCursedSpiritForOwner(owner, target)) {
         String slotKey = findOrCreateStorageSlot(owner, Objects.requireNonNull(target));
         if (slotKey == null) {
            return false;
         }
         CompoundTag ownerData = owner.getPersistentData();
         // The slot value serves as the y coordinate where every spirit of this name is parked.
         double yPos = ownerData.m_128459_(slotKey);
         // This is the stored count plus one, used when the real count can't be read or comes out
         // lower.
         double fallbackCount = resolveReturnedStorageCount(ownerData.m_128459_(slotKey + "_num"));
         // Force-loads the chunk at the origin of the storage dimension, where every slot's column
         // sits.
         EntityCommands.execute(owner, "execute in jujutsucraft:cursed_spirit_manipulation_dimension run forceload add 0 0 0 0");
         SummonEnhancementRuntime.onGetoCursedSpiritStored(owner, target);
         EntityCommands.execute(target, "data merge entity @s {Invulnerable:1b,PersistenceRequired:1b,NoAI:1b}");
         boolean teleported = EntityCommands.execute(target, "execute in jujutsucraft:cursed_spirit_manipulation_dimension run tp @s 0 " + yPos + " 0");
         // If the teleport command fails, the method returns false, but by then the slot may
         // already be claimed and the entity already frozen.
         if (!teleported) {
            return false;
         }
         double storedCount = countStoredCursedSpirits(owner, JjaTechniqueNameKeyResolver.jjaGetKeyOrString(target.m_7755_()), yPos, fallbackCount);
         // Taking the maximum keeps the count from dropping below the fallback, for example 3
         // rather than a counted 2.
         ownerData.m_128347_(slotKey + "_num", Math.max(storedCount, fallbackCount));
         refreshSelectionDisplay(owner);
         return true;
      } else {
         return false;
      }
   }

   /**
    * Negative counts are clamped to zero before adding one, so -2 gives 1, 0 gives 1 and 4 gives
    * 5.
    */
   public static double resolveReturnedStorageCount(double currentCount) {
      return Math.max(0.0, currentCount) + 1.0;
   }

   /**
    * A pure predicate over plain values, kept apart from the entity lookups in
    * isActiveCursedSpiritForOwner. A friend number of 0 never matches. The target's select value
    * must be exactly 0. A null or blank owner UUID always fails, and a null target owner UUID
    * fails through equals.
    */
   static boolean isActiveCursedSpiritData(
      boolean playerTarget,
      boolean alive,
      boolean cursedSpirit,
      boolean inStorageDimension,
      double ownerFriendNum,
      double targetFriendNumWorker,
      double targetSelect,
      String ownerUuid,
      String targetOwnerUuid
   ) {
      return !playerTarget
         && alive
         && cursedSpirit
         && !inStorageDimension
         && ownerFriendNum != 0.0
         && ownerFriendNum == targetFriendNumWorker
         && targetSelect == 0.0
         && ownerUuid != null
         && !ownerUuid.isBlank()
         && ownerUuid.equals(targetOwnerUuid);
   }

   @Nullable
   private static Entity resolveOwner(@Nullable Entity target) {
      // A null target yields a null owner, so both public entry points return false for it.
      return target == null ? null : JjcEntityRelations.directOwner(target.m_9236_(), target);
   }

   private static boolean isActiveCursedSpiritForOwner(Entity owner, @Nullable Entity target) {
      if (target == null) {
         return false;
      }
      return isActiveCursedSpiritData(
         target instanceof Player,
         target.m_6084_(),
         JjcEntityState.isCursedSpirit(target),
         target.m_9236_().m_46472_().equals(cursedSpiritManipulationDimension()),
         JjcEntityRelations.friendNumber(owner),
         JjcEntityRelations.friendWorkerNumber(target),
         target.getPersistentData().m_128459_("select"),
         owner.m_20149_(),
         JjcEntityRelations.ownerUuid(target)
      );
   }

   @Nullable
   private static String findOrCreateStorageSlot(Entity owner, Entity target) {
      CompoundTag ownerData = owner.getPersistentData();
      String targetName = JjaTechniqueNameKeyResolver.jjaGetKeyOrString(target.m_7755_());
      for (int index = 1; index <= MAX_STORAGE_SLOTS; index++) {
         String slotKey = STORAGE_KEY_PREFIX + index;
         if (targetName.equals(ownerData.m_128461_(slotKey + "_name"))) {
            return slotKey;
         }
         if (ownerData.m_128459_(slotKey) == 0.0) {
            ownerData.m_128347_(slotKey, 64.0 + 64.0 * Math.random());
            ownerData.m_128359_(slotKey + "_name", targetName);
            return slotKey;
         }
      }
      return null;
   }

   private static double countStoredCursedSpirits(Entity owner, String entityName, double yPos, double fallbackCount) {
      // Falls back to the given count when the owner is not on a server level, there is no server,
      // or the storage level can't be found.
      if (!(owner.m_9236_() instanceof ServerLevel ownerLevel) || ownerLevel.m_7654_() == null) {
         return fallbackCount;
      }
      ServerLevel storageLevel = ownerLevel.m_7654_().m_129880_(cursedSpiritManipulationDimension());
      if (storageLevel == null) {
         return fallbackCount;
      }
      double count = 0.0;
      Vec3 center = new Vec3(0.0, yPos, 0.0);
      // The query box is the single point (0, yPos, 0) grown by 0.5. Only living entities with the
      // same name key and the same friend number as the owner are counted.
      for (Entity stored : storageLevel.m_6443_(
         Entity.class,
         new AABB(center, center).m_82400_(0.5),
         entity -> true
      )) {
         if (entityName.equals(JjaTechniqueNameKeyResolver.jjaGetKeyOrString(stored.m_7755_()))
            && stored.m_6084_()
            && JjcEntityRelations.friendNumber(owner) == JjcEntityRelations.friendNumber(stored)) {
            count++;
         }
      }
      return count;
   }

   private static void refreshSelectionDisplay(Entity owner) {
      JjcPlayerState capability = JjcPlayerStates.find(owner);
      if (capability != null) {
         // The flag is set before syncing so that the synced player variables carry it; after that
         // the technique selection is recomputed at the owner's position.
         capability.noChangeTechnique = true;
         capability.syncPlayerVariables(owner);
      }
      JjcTechniqueLogic.changeSelection(owner.m_9236_(), owner.m_20185_(), owner.m_20186_(), owner.m_20189_(), owner);
   }

   private static ResourceKey<Level> cursedSpiritManipulationDimension() {
      // Builds the level key for the same dimension that the forceload and tp commands name, so
      // the "already stored" check and the count lookup refer to it.
      return ResourceKey.m_135785_(Objects.requireNonNull(Registries.f_256858_), Objects.requireNonNull(ResourceLocation.fromNamespaceAndPath("jujutsucraft", "cursed_spirit_manipulation_dimension")));
   }
}
