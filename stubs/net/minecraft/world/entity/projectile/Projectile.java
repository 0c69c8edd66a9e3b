// Stand-in for Minecraft's net.minecraft.world.entity.projectile.Projectile: only the members this mod calls.
package net.minecraft.world.entity.projectile;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

public abstract class Projectile extends Entity {
    private Entity owner;

    protected Projectile(EntityType<? extends Projectile> type, Level level) {
        super(type, level);
    }

    public Entity m_19749_() {
        return this.owner;
    }

    public void m_5602_(Entity owner) {
        this.owner = owner;
    }

    /**
     * inaccuracy is ignored, so the heading is exact; Minecraft adds random spread scaled by it.
     */
    public void m_6686_(double x, double y, double z, float velocity, float inaccuracy) {
        double length = Math.sqrt(x * x + y * y + z * z);
        if (length == 0.0D) {
            return;
        }
        this.m_20334_(x / length * velocity, y / length * velocity, z / length * velocity);
        double horizontal = Math.sqrt(x * x + z * z);
        this.m_146922_((float) (Math.atan2(x, z) * 180.0D / Math.PI));
        this.m_146926_((float) (Math.atan2(y, horizontal) * 180.0D / Math.PI));
    }
}
