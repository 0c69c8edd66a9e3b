/*
 * Holds one replaceable, process-wide strike classifier that technique policy asks whether an
 * entity is kicking or punching. Until install is called, the default answers false to both
 * questions. install swaps in a non-null query, and isKick and isPunch delegate to whichever query
 * is installed at the time of the call.
 */
package com.miravio.jja.jujutsu.ct.activation;

import java.util.Objects;

import net.minecraft.world.entity.Entity;

/**
 * Optional bridge between technique policy and physical strike detection.
 */
public final class TechniquePhysicalStrikeQuery {
    /**
     * The field is not volatile, and install may replace it at any time.
     */
    private static Query query = new Query() {
        @Override
        public boolean isKick(Entity entity) {
            return false;
        }

        @Override
        public boolean isPunch(Entity entity) {
            return false;
        }
    };

    private TechniquePhysicalStrikeQuery() {
    }

    public static void install(Query value) {
        query = Objects.requireNonNull(value, "query");
    }

    static boolean isKick(Entity entity) {
        return query.isKick(entity);
    }

    static boolean isPunch(Entity entity) {
        return query.isPunch(entity);
    }

    /**
     * Supplies strike classification for an entity.
     */
    public interface Query {
        boolean isKick(Entity entity);

        boolean isPunch(Entity entity);
    }
}
