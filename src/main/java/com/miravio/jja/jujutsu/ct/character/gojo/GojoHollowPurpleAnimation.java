package com.miravio.jja.jujutsu.ct.character.gojo;

import com.miravio.jja.jujutsu.ct.persistence.GojoEntityData;
import com.miravio.jja.world.jjc.content.JjcAttribute;
import com.miravio.jja.world.jjc.content.JjcAttributes;
import com.miravio.jja.world.persistence.EntityPersistentData;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;

// Hollow Purple seed-phase animation policy.
//
// The release animation plays once per seed charge, when cnt2 is 2 and cnt6 has reached 6,
// and resetting clears both animation attributes.
public final class GojoHollowPurpleAnimation {

    private static final String RELEASE_PLAYED = "jjaGojoHollowPurpleSeedReleaseAnimationPlayed";

    private GojoHollowPurpleAnimation() {
    }

    /**
     * The Blue/Red merge particle is only emitted while no seed charge is active.
     */
    public static boolean shouldEmitBlueRedMergeParticle(Entity caster) {
        return !GojoHollowPurpleSeedLifecycle.isSeedChargeActive(caster);
    }

    /**
     * The animation attributes are controlled here only while the seed charge is active.
     */
    public static boolean shouldControlChargeAnimation(Entity caster) {
        return GojoHollowPurpleSeedLifecycle.isSeedChargeActive(caster);
    }

    /**
     * One-shot check. It needs an active seed charge, cnt2 exactly 2.0, cnt6 at least 6 and a
     * resolvable seed use. Written as a negated >=, it also rejects a NaN cnt6.
     */
    public static boolean shouldPlayReleaseAnimation(Entity caster) {
        if (!GojoHollowPurpleSeedLifecycle.isSeedChargeActive(caster)) {
            return false;
        }
        CompoundTag data = caster.getPersistentData();
        if (EntityPersistentData.get(data, GojoEntityData.HOLLOW_PURPLE_SEED_RELEASE_ANIMATION_PLAYED)
                || data.m_128459_("cnt2") != 2.0D
                || !(data.m_128459_("cnt6") >= 6.0D)
                || GojoHollowPurpleSeedLifecycle.resolveSeedUse(caster) == null) {
            return false;
        }
        // The flag is set before returning true, so later calls return false until the flag is
        // cleared.
        EntityPersistentData.set(data, GojoEntityData.HOLLOW_PURPLE_SEED_RELEASE_ANIMATION_PLAYED, true);
        return true;
    }

    /**
     * Casters that are not living entities are ignored. An attribute the entity lacks is skipped,
     * and each present one is set to 0.
     */
    public static void resetChargeAnimation(Entity caster) {
        if (!(caster instanceof LivingEntity living)) {
            return;
        }
        reset(living.m_21051_(JjcAttributes.get(JjcAttribute.ANIMATION_1)));
        reset(living.m_21051_(JjcAttributes.get(JjcAttribute.ANIMATION_2)));
    }

    private static void reset(AttributeInstance animation) {
        if (animation != null) {
            animation.m_22100_(0.0D);
        }
    }
}
