/*
 * Routes advancement post-processing and the managed player-level comparison through one
 * replaceable Handler. Until install is called, the NONE handler is used. It ignores
 * post-processing events, returns the original level unchanged and does not use the previous
 * level.
 */
package com.miravio.jja.jujutsu.progression;

import java.util.Objects;

import net.minecraft.world.entity.Entity;
import net.minecraftforge.eventbus.api.Event;

/**
 * Pluggable advancement handling; does nothing until a handler is installed.
 */
public final class SorceryAdvancements {
    /**
     * Starts as NONE rather than null, so both static calls work before any install.
     */
    private static Handler handler = Handler.NONE;

    private SorceryAdvancements() {}

    public static void install(Handler installedHandler) {
        handler = Objects.requireNonNull(installedHandler, "installedHandler");
    }

    public static void postProcess(Event event, Entity entity) {
        handler.postProcess(event, entity);
    }

    public static double resolveManagedPlayerLevelForComparison(
            Entity entity,
            double originalLevel,
            double previousLevel) {
        return handler.resolveManagedPlayerLevelForComparison(entity, originalLevel, previousLevel);
    }

    public interface Handler {
        Handler NONE = new Handler() {
            @Override
            public void postProcess(Event event, Entity entity) {
            }

            @Override
            public double resolveManagedPlayerLevelForComparison(
                    Entity entity,
                    double originalLevel,
                    double previousLevel) {
                // Passing originalLevel through leaves comparisons as they are when no handler
                // manages player levels.
                return originalLevel;
            }
        };

        void postProcess(Event event, Entity entity);

        double resolveManagedPlayerLevelForComparison(Entity entity, double originalLevel, double previousLevel);
    }
}
