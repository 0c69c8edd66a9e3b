// Stand-in for Minecraft's net.minecraft.world.entity.projectile.ProjectileUtil: only the members this mod calls.
package net.minecraft.world.entity.projectile;

import java.util.Optional;
import java.util.function.Predicate;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.Vec3;

public final class ProjectileUtil {
    private ProjectileUtil() {
    }

    public static EntityHitResult m_37287_(Entity shooter, Vec3 start, Vec3 end, AABB box, Predicate<Entity> filter, double maxDistanceSqr) {
        double best = maxDistanceSqr;
        Entity hit = null;
        Vec3 hitPos = null;
        for (Entity candidate : shooter.m_9236_().m_6249_(shooter, box, filter)) {
            AABB candidateBox = candidate.m_20191_().m_82400_(candidate.m_6143_());
            Optional<Vec3> clip = candidateBox.m_82371_(start, end);
            if (candidateBox.m_82390_(start)) {
                if (best >= 0.0D) {
                    hit = candidate;
                    hitPos = clip.orElse(start);
                    best = 0.0D;
                }
            } else if (clip.isPresent()) {
                double distance = start.m_82557_(clip.get());
                // Minecraft lets a candidate on the shooter's root vehicle win only while no other
                // hit exists; here it competes like any other.
                if (distance < best || best == 0.0D) {
                    hit = candidate;
                    hitPos = clip.get();
                    best = distance;
                }
            }
        }
        return hit == null ? null : new EntityHitResult(hit, hitPos);
    }
}
