/*
 * Declares the persistent per-entity keys, under the technique_activation component, that record
 * whether a started technique charge was physical and which skill id it started with.
 */
package com.miravio.jja.jujutsu.ct.activation;

import com.miravio.jja.world.persistence.PersistentDataKey;
import com.miravio.jja.world.persistence.PersistentDataType;

public final class TechniqueActivationEntityData {

    public static final String COMPONENT = "technique_activation";

    public static final PersistentDataKey<Boolean> STARTED_TECHNIQUE_CHARGE_PHYSICAL = PersistentDataKey.of(COMPONENT, "started_technique_charge_physical", PersistentDataType.BOOLEAN);
    public static final PersistentDataKey<Integer> STARTED_TECHNIQUE_CHARGE_SKILL = PersistentDataKey.of(COMPONENT, "started_technique_charge_skill", PersistentDataType.INT);

    private TechniqueActivationEntityData() {
    }
}
