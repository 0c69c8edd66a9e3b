/*
 * Declares the typed persistent-data keys stored on entities for the twinned-body trait, all under
 * the twinned_body component. Each key is built once in the static initializer.
 * DRAGON_BONE_RETURN_HAND, for example, holds an extra-hand enum name that is written when a
 * projectile spawns and read back when it returns.
 */
package com.miravio.jja.jujutsu.trait.twinnedbody;

import com.miravio.jja.world.persistence.PersistentDataKey;
import com.miravio.jja.world.persistence.PersistentDataType;

final class TwinnedBodyEntityData {
   /**
    * The initializer repeats this literal instead of reading the field, so any change must be made
    * in both places.
    */
   public static final String COMPONENT = "twinned_body";
   public static final PersistentDataKey<Boolean> COMBAT_ECHO_CONSUMED;
   public static final PersistentDataKey<Long> COMBAT_ECHO_CONSUMED_GAME_TIME;
   public static final PersistentDataKey<String> DRAGON_BONE_RETURN_HAND;
   public static final PersistentDataKey<Long> TECHNIQUE_ANIMATION_EXPIRES_AT;
   public static final PersistentDataKey<Boolean> TWINNED_BODY;

   private TwinnedBodyEntityData() {
   }

   static {
      COMBAT_ECHO_CONSUMED = PersistentDataKey.of("twinned_body", "combat_echo_consumed", PersistentDataType.BOOLEAN);
      COMBAT_ECHO_CONSUMED_GAME_TIME = PersistentDataKey.of("twinned_body", "combat_echo_consumed_game_time", PersistentDataType.LONG);
      DRAGON_BONE_RETURN_HAND = PersistentDataKey.of("twinned_body", "dragon_bone_return_hand", PersistentDataType.STRING);
      TECHNIQUE_ANIMATION_EXPIRES_AT = PersistentDataKey.of("twinned_body", "technique_animation_expires_at", PersistentDataType.LONG);
      TWINNED_BODY = PersistentDataKey.of("twinned_body", "twinned_body", PersistentDataType.BOOLEAN);
   }
}
