package com.miravio.jja.registration;

import com.miravio.jja.integration.forge.entitydata.ForgeEntityPersistentDataAdapter;
import com.miravio.jja.world.persistence.EntityPersistentData;

/**
 * Wiring between the entity persistence facade and its Forge adapter.
 */
final class JjaPersistenceComposition {
    private JjaPersistenceComposition() {
    }

    /**
     * Points the EntityPersistentData facade at the Forge adapter. Each call installs a new
     * adapter instance.
     */
    static void install() {
        EntityPersistentData.install(new ForgeEntityPersistentDataAdapter());
    }
}
