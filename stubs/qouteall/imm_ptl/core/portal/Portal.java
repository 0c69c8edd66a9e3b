// Stand-in for Immersive Portals' qouteall.imm_ptl.core.portal.Portal: only the members this mod calls.
package qouteall.imm_ptl.core.portal;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.resources.ResourceKey;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

import qouteall.imm_ptl.core.portal.animation.NormalAnimation;

/**
 * The origin is kept in a field of its own, apart from the entity position, unlike Immersive
 * Portals, where the portal's origin is the entity's position and setting it moves the entity.
 */
public class Portal extends Entity {
    public ResourceKey<Level> dimensionTo;
    public double scaling = 1.0;
    public GeometryPortalShape specialShape;
    public Vec3 axisW = new Vec3(1.0, 0.0, 0.0);
    public Vec3 axisH = new Vec3(0.0, 1.0, 0.0);
    public double width;
    public double height;
    public String portalTag;
    private Vec3 originPos = new Vec3(0.0, 0.0, 0.0);
    private Vec3 destination = new Vec3(0.0, 0.0, 0.0);
    private boolean teleportable = true;
    private final List<NormalAnimation> thisSideAnimations = new ArrayList<>();
    private final List<NormalAnimation> otherSideAnimations = new ArrayList<>();

    public Portal(EntityType<?> type, Level level) {
        super(type, level);
    }

    public Vec3 getOriginPos() {
        return originPos;
    }

    public void setOriginPos(Vec3 originPos) {
        this.originPos = originPos;
    }

    public Vec3 getDestination() {
        return destination;
    }

    public void setDestination(Vec3 destination) {
        this.destination = destination;
    }

    public void setOrientationAndSize(Vec3 axisW, Vec3 axisH, double width, double height) {
        this.axisW = axisW;
        this.axisH = axisH;
        this.width = width;
        this.height = height;
    }

    public boolean isTeleportable() {
        return teleportable;
    }

    public void setTeleportable(boolean teleportable) {
        this.teleportable = teleportable;
    }

    public void addThisSideAnimationDriver(NormalAnimation animation) {
        thisSideAnimations.add(animation);
    }

    public void addOtherSideAnimationDriver(NormalAnimation animation) {
        otherSideAnimations.add(animation);
    }

    public boolean canTeleportEntity(Entity entity) {
        return teleportable && entity != this;
    }

    public void onEntityTeleportedOnServer(Entity entity) {
    }
}
