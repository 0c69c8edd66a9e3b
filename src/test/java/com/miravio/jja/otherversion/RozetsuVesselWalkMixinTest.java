/*
 * Checks the walk decisions that RozetsuVesselAnimationService makes for both Rozetsu vessel
 * entities. With only vertical motion, the walk is reported as stopped and the limb swing is
 * zeroed. With horizontal motion, the caller's own isMoving flag and limb swing pass through
 * unchanged. Each test confirms its mixin is listed, then builds its vessel with a null entity
 * type in the server's level.
 */
package com.miravio.jja.otherversion;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.miravio.jja.jujutsu.ct.character.rozetsu.RozetsuVesselAnimationService;

import net.mcreator.jujutsucraft.entity.RozetsuShikigamiVessel2Entity;
import net.mcreator.jujutsucraft.entity.RozetsuShikigamiVesselEntity;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;
import org.junit.jupiter.api.Test;

/** The service both vessel mixins call from movementPredicate, with the vessel and the original isMoving/limb swing values. */
class RozetsuVesselWalkMixinTest {
    private static void assertWalkOnlyWhileMovingSideways(Entity vessel) {
        // f_19854_ and f_19856_ take the same 4 as the position's x and z, so the motion vector is
        // the only thing that differs between the two cases.
        vessel.m_6034_(4, 70, 4);
        vessel.f_19854_ = 4;
        vessel.f_19856_ = 4;
        vessel.m_20256_(new Vec3(0, -0.5, 0));
        // A pure fall of -0.5 counts as standing still, so the true and 0.8 passed in are
        // overridden.
        assertFalse(RozetsuVesselAnimationService.resolveWalkMoving(vessel, true));
        assertEquals(0.0F, RozetsuVesselAnimationService.resolveWalkLimbSwingAmount(vessel, 0.8F));

        vessel.m_20256_(new Vec3(0.2, 0, 0));
        assertTrue(RozetsuVesselAnimationService.resolveWalkMoving(vessel, true));
        // Once the vessel moves sideways, the service returns the caller's flag as it is,
        // including false.
        assertFalse(RozetsuVesselAnimationService.resolveWalkMoving(vessel, false));
        assertEquals(0.8F, RozetsuVesselAnimationService.resolveWalkLimbSwingAmount(vessel, 0.8F));
    }

    @Test
    void vesselEntity() {
        assertTrue(OtherVersionStart.commonMixin("jjc.RozetsuShikigamiVesselEntityMixin"));
        ServerLevel level = OtherVersionStart.host().server.m_129783_();
        assertWalkOnlyWhileMovingSideways(new RozetsuShikigamiVesselEntity(null, level));
    }

    @Test
    void vessel2Entity() {
        assertTrue(OtherVersionStart.commonMixin("jjc.RozetsuShikigamiVessel2EntityMixin"));
        ServerLevel level = OtherVersionStart.host().server.m_129783_();
        assertWalkOnlyWhileMovingSideways(new RozetsuShikigamiVessel2Entity(null, level));
    }
}
