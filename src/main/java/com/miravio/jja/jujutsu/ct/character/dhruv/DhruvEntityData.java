/*
 * Holds the component name "dhruv" and three typed persistent-data keys in that namespace: a
 * boolean trail flag, a UUID for trail cleanup and a UUID for the trail shikigami.
 */
package com.miravio.jja.jujutsu.ct.character.dhruv;

import com.miravio.jja.world.persistence.PersistentDataKey;
import com.miravio.jja.world.persistence.PersistentDataType;

import java.util.UUID;

final class DhruvEntityData {
   public static final String COMPONENT = "dhruv";
   public static final PersistentDataKey<Boolean> TRAIL = PersistentDataKey.of("dhruv", "trail", PersistentDataType.BOOLEAN);
   public static final PersistentDataKey<UUID> TRAIL_CLEANUP_UUID = PersistentDataKey.of("dhruv", "trail_cleanup_uuid", PersistentDataType.UUID);
   public static final PersistentDataKey<UUID> TRAIL_SHIKIGAMI_UUID = PersistentDataKey.of("dhruv", "trail_shikigami_uuid", PersistentDataType.UUID);

   /**
    * The private constructor means the class only serves as a holder of constants.
    */
   private DhruvEntityData() {
   }
}
