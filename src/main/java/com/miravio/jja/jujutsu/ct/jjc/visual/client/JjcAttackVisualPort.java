/*
 * Static entry point that forwards attack-visual entity creation and configuration to whichever
 * Driver was last installed. Until install runs, the default driver throws IllegalStateException
 * from both calls, so install must come before any create or configure.
 */
package com.miravio.jja.jujutsu.ct.jjc.visual.client;

import com.miravio.jja.jujutsu.ct.visual.AttackVisualParticleKind;

import java.util.Objects;

import javax.annotation.Nullable;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.world.entity.Entity;

/** Client-side bridge that creates and configures attack visual entities through an installed driver. */
public final class JjcAttackVisualPort {
    /**
     * Volatile, so a driver installed on one thread is seen by threads that call create or
     * configure afterwards.
     */
    private static volatile Driver driver = Driver.UNAVAILABLE;

    private JjcAttackVisualPort() {
    }

    /**
     * A null driver is rejected with NullPointerException before the field is written, so the
     * current driver stays in place. A later call replaces an earlier one.
     */
    public static void install(Driver implementation) {
        driver = Objects.requireNonNull(implementation, "implementation");
    }

    public static @Nullable Entity create(AttackVisualParticleKind kind, ClientLevel level) {
        return driver.create(kind, level);
    }

    public static void configure(Entity visual, double size, String texture, String animation) {
        driver.configure(visual, size, texture, animation);
    }

    public interface Driver {
        Driver UNAVAILABLE = new Driver() {
            @Override
            public Entity create(AttackVisualParticleKind kind, ClientLevel level) {
                throw new IllegalStateException("JJC attack-visual adapter has not been installed");
            }

            @Override
            public void configure(Entity visual, double size, String texture, String animation) {
                throw new IllegalStateException("JJC attack-visual adapter has not been installed");
            }
        };

        @Nullable
        Entity create(AttackVisualParticleKind kind, ClientLevel level);

        void configure(Entity visual, double size, String texture, String animation);
    }
}
