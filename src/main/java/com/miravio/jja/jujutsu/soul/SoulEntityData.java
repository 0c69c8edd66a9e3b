/*
 * Declares the two Double persistent-data keys, grouped under the "soul" component, that
 * SoulConditionStateRepository uses to store each entity's injury and deformation amounts.
 */
package com.miravio.jja.jujutsu.soul;

import com.miravio.jja.world.persistence.PersistentDataKey;
import com.miravio.jja.world.persistence.PersistentDataType;

final class SoulEntityData {
    public static final String COMPONENT = "soul";

    public static final PersistentDataKey<Double> INJURY =
            PersistentDataKey.of(COMPONENT, "injury", PersistentDataType.DOUBLE);
    public static final PersistentDataKey<Double> DEFORMATION =
            PersistentDataKey.of(COMPONENT, "deformation", PersistentDataType.DOUBLE);

    private SoulEntityData() {
    }
}
