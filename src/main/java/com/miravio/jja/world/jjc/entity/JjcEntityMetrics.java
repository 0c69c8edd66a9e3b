package com.miravio.jja.world.jjc.entity;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;

/**
 * Deterministic server-side entity measurements shared by JJA rules.
 */
public final class JjcEntityMetrics {
    /**
     * Entity types in this tag take the square-root branch of size instead of the cube root.
     */
    private static final TagKey<EntityType<?>> RANGED_AMMO = TagKey.m_203882_(
            Registries.f_256939_,
            ResourceLocation.fromNamespaceAndPath("forge", "ranged_ammo")
    );

    private JjcEntityMetrics() {
    }

    /**
     * Returns JJC's size estimate; {@code forge:ranged_ammo} entities use a square root, others a
     * cube root.
     */
    public static double size(Entity entity) {
        // A null entity has size 0 and distance 0 to anything.
        if (entity == null) {
            return 0.0D;
        }
        // Height plus width, scaled by 0.42. For example, a 1.8-by-0.6 player gives 2.4 * 0.42 =
        // 1.008, and its cube root is about 1.003.
        double v = (entity.m_20206_() + entity.m_20205_()) * 0.42D;
        return entity.m_6095_().m_204039_(RANGED_AMMO) ? Math.sqrt(v) : Math.cbrt(v);
    }

    /**
     * Returns JJC's axis-aware shell distance between two entities.
     */
    public static double distance(Entity first, Entity second) {
        if (first == null || second == null) {
            return 0.0D;
        }
        double vertical;
        // The vertical gap runs from the lower entity's top to the higher entity's feet.
        // Overlapping or equal heights clamp to 0.
        if (second.m_20186_() > first.m_20186_()) {
            vertical = Math.max(second.m_20186_() - (first.m_20186_() + first.m_20206_()), 0.0D);
        } else {
            vertical = Math.max(first.m_20186_() - (second.m_20186_() + second.m_20206_()), 0.0D);
        }

        // Half of each width is subtracted on X and on Z separately, so touching boxes read 0. For
        // example, two 0.6-wide entities 2 apart on X give 2 - 0.6 = 1.4.
        double r = first.m_20205_() * 0.5D + second.m_20205_() * 0.5D;
        double x = Math.max(Math.abs(first.m_20185_() - second.m_20185_()) - r, 0.0D);
        double z = Math.max(Math.abs(first.m_20189_() - second.m_20189_()) - r, 0.0D);
        return Math.sqrt(x * x + vertical * vertical + z * z);
    }

    /**
     * Returns the shell distance to a valid {@link LivingEntity} target, or JJC's sentinel value
     * {@code 999.0} when no such target exists.
     */
    public static double targetDistance(Entity entity) {
        // Non-mobs and mobs without a target both get 999, since null is not a LivingEntity.
        Entity target = entity instanceof Mob mob ? mob.m_5448_() : null;
        return target instanceof LivingEntity ? distance(entity, target) : 999.0D;
    }

    /**
     * Rotates {@code entity} toward a world coordinate and copies the rotation into the body, head
     * and previous-rotation fields.
     */
    public static void rotateToward(Entity entity, double x, double y, double z) {
        if (entity == null) {
            return;
        }
        double dx = x - entity.m_20185_();
        // The aim starts from 0.9 of the entity's height above its feet.
        double dy = y - (entity.m_20186_() + entity.m_20206_() * 0.9D);
        double dz = z - entity.m_20189_();
        double distance = Math.sqrt(dx * dx + dy * dy + dz * dz);
        // The clamp keeps asin defined when rounding pushes the ratio past ±1. A zero distance
        // gives pitch 0 instead of NaN.
        double normalizedY = distance == 0.0D ? 0.0D : Math.max(-1.0D, Math.min(1.0D, dy / distance));
        // Negated atan2(dx, dz) gives 0° toward +Z and -90° toward +X.
        entity.m_146922_((float) -Math.toDegrees(Math.atan2(dx, dz)));
        // A target above (dy > 0) gives a negative pitch.
        entity.m_146926_((float) Math.toDegrees(-Math.asin(normalizedY)));
        entity.m_5618_(entity.m_146908_());
        entity.m_5616_(entity.m_146908_());
        // The previous-rotation fields get the new angles too, so the turn is not interpolated
        // from the old facing.
        entity.f_19859_ = entity.m_146908_();
        entity.f_19860_ = entity.m_146909_();
        if (entity instanceof LivingEntity living) {
            living.f_20884_ = living.m_146908_();
            living.f_20886_ = living.m_146908_();
        }
    }
}
