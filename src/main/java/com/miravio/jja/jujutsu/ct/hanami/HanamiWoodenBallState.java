/*
 * Keeps a Hanami wooden ball's state in the entity's persistent data under the "hanami" component:
 * an active flag and the three components of its flight direction, each stored as its own double.
 * initialize writes all four values. isActive requires the right entity type and the flag.
 * direction reads the three doubles back and falls back to the entity's own vector when the stored
 * one is near zero.
 */
package com.miravio.jja.jujutsu.ct.hanami;

import com.miravio.jja.world.jjc.entity.JjcEntityType;
import com.miravio.jja.world.jjc.entity.JjcEntityTypes;
import com.miravio.jja.world.persistence.EntityPersistentData;
import com.miravio.jja.world.persistence.PersistentDataKey;
import com.miravio.jja.world.persistence.PersistentDataType;

import javax.annotation.Nullable;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

/**
 * Persistent state of a Hanami wooden ball: active flag and flight direction.
 */
public final class HanamiWoodenBallState {

    private static final String COMPONENT = "hanami";

    /**
     * The direction is split over three keys because each key holds one double.
     */
    private static final PersistentDataKey<Boolean> ACTIVE = PersistentDataKey.of(
            COMPONENT,
            "wooden_ball",
            PersistentDataType.BOOLEAN
    );
    private static final PersistentDataKey<Double> DIRECTION_X = PersistentDataKey.of(
            COMPONENT,
            "wooden_ball_direction_x",
            PersistentDataType.DOUBLE
    );
    private static final PersistentDataKey<Double> DIRECTION_Y = PersistentDataKey.of(
            COMPONENT,
            "wooden_ball_direction_y",
            PersistentDataType.DOUBLE
    );
    private static final PersistentDataKey<Double> DIRECTION_Z = PersistentDataKey.of(
            COMPONENT,
            "wooden_ball_direction_z",
            PersistentDataType.DOUBLE
    );

    private HanamiWoodenBallState() {
    }

    /** Marks the ball active and stores its flight direction. */
    public static void initialize(final Entity ball, final Vec3 direction) {
        // For example, a direction of (0.5, 0, 0) is stored as 0.5, 0.0 and 0.0 under the three
        // keys.
        EntityPersistentData.set(ball, ACTIVE, true);
        EntityPersistentData.set(ball, DIRECTION_X, direction.f_82479_);
        EntityPersistentData.set(ball, DIRECTION_Y, direction.f_82480_);
        EntityPersistentData.set(ball, DIRECTION_Z, direction.f_82481_);
    }

    /**
     * A null ball or an entity of any other type returns false before any persistent data is read.
     */
    public static boolean isActive(@Nullable final Entity ball) {
        return ball != null
                && ball.m_6095_() == JjcEntityTypes.get(
                        JjcEntityType.WOODEN_BALL_1
                )
                && EntityPersistentData.get(ball, ACTIVE);
    }

    public static Vec3 direction(final Entity ball) {
        final Vec3 stored = new Vec3(
                EntityPersistentData.get(ball, DIRECTION_X),
                EntityPersistentData.get(ball, DIRECTION_Y),
                EntityPersistentData.get(ball, DIRECTION_Z)
        );
        // When the stored vector's m_82556_ value is at most 1.0E-6, the stored components are
        // ignored and ball.m_20154_() is used instead.
        return stored.m_82556_() <= 1.0E-6 ? ball.m_20154_() : stored.m_82541_();
    }
}
