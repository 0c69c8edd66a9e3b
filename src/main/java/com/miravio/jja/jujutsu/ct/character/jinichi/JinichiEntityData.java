/*
 * Declares persistent per-entity boolean flags for the jinichi character. All of them are filed
 * under one component name, so they share a namespace. Each key pairs that component with its own
 * field name and the boolean type.
 */
package com.miravio.jja.jujutsu.ct.character.jinichi;

import com.miravio.jja.world.persistence.PersistentDataKey;
import com.miravio.jja.world.persistence.PersistentDataType;

final class JinichiEntityData {
    public static final String COMPONENT = "jinichi";

    public static final PersistentDataKey<Boolean> ATTACK_SMALL_FIST_USED =
            PersistentDataKey.of(COMPONENT, "attack_small_fist_used", PersistentDataType.BOOLEAN);
    public static final PersistentDataKey<Boolean> FIST =
            PersistentDataKey.of(COMPONENT, "fist", PersistentDataType.BOOLEAN);
    public static final PersistentDataKey<Boolean> KNOCKBACK_FIST_USED =
            PersistentDataKey.of(COMPONENT, "knockback_fist_used", PersistentDataType.BOOLEAN);

    private JinichiEntityData() {
    }
}
