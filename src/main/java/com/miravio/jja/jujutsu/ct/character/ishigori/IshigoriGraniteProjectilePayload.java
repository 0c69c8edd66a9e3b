/*
 * Fires the granite burst as a bullet projectile and serves the values read from it later. spawn
 * builds and aims the arrow at speed 18 and tags it through mark, which copies cnt6 and
 * COOLDOWN_TICKS from the shooter and pins skill 1207. It then writes a carrier damage onto the
 * source, hands that to the arrow and adds the arrow to the level. After that, applyPostShotState
 * overwrites the source's Damage, Range and knockback with the payload values. Once the projectile
 * is flagged, resolveFlyingData and resolveHitData substitute damage, range and knockback computed
 * from its stored cnt6 and the source's charge divisor and effects. Both the Damage and
 * BlockDamage values scale as 1 + 0.1 * clamp(cnt6 * divisor, 0, 5).
 */
package com.miravio.jja.jujutsu.ct.character.ishigori;

import com.miravio.jja.jujutsu.ce.zone.ZoneTechniqueScaling;
import com.miravio.jja.jujutsu.ct.jjc.JjcTechniqueLogic;
import com.miravio.jja.world.jjc.content.JjcEffect;
import com.miravio.jja.world.jjc.content.JjcEffects;
import com.miravio.jja.world.jjc.entity.JjcEntityMetrics;
import com.miravio.jja.world.jjc.entity.JjcEntityRelations;
import com.miravio.jja.world.jjc.entity.JjcEntityType;
import com.miravio.jja.world.jjc.entity.JjcEntityTypes;
import com.miravio.jja.world.persistence.EntityPersistentData;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.projectile.AbstractArrow;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

public final class IshigoriGraniteProjectilePayload {
    private static final String MARKER = "jja_ishigori_granite_blast_3_projectile";

    private IshigoriGraniteProjectilePayload() {
    }

    public static void spawn(Entity source, Vec3 direction) {
        Level level = source.m_9236_();
        if (level.m_5776_()) {
            return;
        }

        // Nothing is spawned if the registered type does not produce an AbstractArrow.
        Entity bullet = JjcEntityTypes.get(JjcEntityType.BULLET_CANNON_PROJECTILE).m_20615_(level);
        if (!(bullet instanceof AbstractArrow abstractArrow)) {
            return;
        }

        abstractArrow.m_5602_(source);
        abstractArrow.m_36735_(0);
        abstractArrow.m_36762_(false);
        abstractArrow.m_20225_(true);
        abstractArrow.m_20242_(true);
        abstractArrow.m_36767_((byte)100);
        // The spawn point sits 0.1 below the source's eye-height coordinate, at the source's x and
        // z.
        Vec3 spawn = new Vec3(source.m_20185_(), source.m_20188_() - 0.1, source.m_20189_());
        abstractArrow.m_7678_(
                spawn.f_82479_,
                spawn.f_82480_,
                spawn.f_82481_,
                abstractArrow.m_146908_(),
                abstractArrow.m_146909_()
        );
        abstractArrow.m_6686_(
                direction.f_82479_,
                direction.f_82480_,
                direction.f_82481_,
                18.0F,
                0.0F
        );
        // mark has to run before applyCarrierDamage and the RCT marking, so that the projectile
        // already holds the flag, cnt6 and skill when it is added to the level.
        mark(source, abstractArrow);
        // The carrier damage is written into the source's Damage field and read back after
        // refreshDamage, so any change refreshDamage makes there is what the arrow receives.
        double carrierDamage = applyCarrierDamage(source);
        abstractArrow.m_36781_(carrierDamage);
        IshigoriGraniteRCTOutputRuntime.markProjectileIfRctGranite(source, abstractArrow);
        level.m_7967_(abstractArrow);
        // This step runs after the level add, so the source's data ends up holding the payload
        // values instead of the carrier value.
        applyPostShotState(source);
    }

    public static void mark(Entity source, Entity projectile) {
        if (source == null || projectile == null) {
            return;
        }

        CompoundTag sourceData = source.getPersistentData();
        CompoundTag projectileData = projectile.getPersistentData();
        // The boolean flag set here is what isGraniteBurst checks. Every resolver below does
        // nothing for projectiles without it.
        EntityPersistentData.set(
                projectileData,
                IshigoriEntityData.GRANITE_BLAST_3_PROJECTILE,
                true
        );
        projectileData.m_128347_("cnt6", sourceData.m_128459_("cnt6"));
        // Skill 1207 is one of the ids isGraniteSkill accepts, so the projectile counts as a
        // granite skill whatever the source had selected.
        projectileData.m_128347_("skill", 1207.0);
        projectileData.m_128347_("COOLDOWN_TICKS", sourceData.m_128459_("COOLDOWN_TICKS"));
        // An owner that is already set is kept; the source becomes owner only when the owner UUID
        // is blank.
        if (JjcEntityRelations.ownerUuid(projectile).isBlank()) {
            JjcEntityRelations.setOwner(projectile, source);
        }
    }

    public static boolean isGraniteBurst(Entity entity) {
        return entity != null
            && EntityPersistentData.get(entity, IshigoriEntityData.GRANITE_BLAST_3_PROJECTILE);
    }

    /**
     * Chooses the rule set by reference identity. If the tag passed in is the projectile's own
     * tag, projectile rules apply. Any other tag is treated as owner data, where only Range (1.5)
     * and knockback (0.325) are replaced.
     */
    public static double resolveFlyingData(
        Entity source,
        Entity projectile,
        CompoundTag projectileData,
        String key,
        double original
    ) {
        if (!isGraniteBurst(projectile) || projectileData == null || key == null) {
            return original;
        }

        CompoundTag markerData = projectile.getPersistentData();
        double resolved = projectileData == markerData
            ? resolveProjectileData(source, markerData, key, original)
            : resolveOwnerData(key, original);
        return resolved;
    }

    /**
     * Serves hit-time values. Range and BlockRange grow with the projectile size; for example,
     * size 0.5 gives a sizeScale of 1.5, so Range is 3.0 and BlockRange is 2.25. BlockDamage uses
     * the divisor-adjusted scale, while knockback uses only the raw cnt6 scale.
     */
    public static double resolveHitData(
        Entity source,
        Entity projectile,
        String key,
        double original
    ) {
        if (!isGraniteBurst(projectile) || key == null) {
            return original;
        }

        double chargeCount = projectile.getPersistentData().m_128459_("cnt6");
        double sizeScale = 1.0 + JjcEntityMetrics.size(projectile);
        return switch (key) {
            case "Damage" -> payloadDamage(source, projectile, chargeCount);
            case "BlockDamage" -> 4.5 * effectiveChargeScale(source, chargeCount);
            case "Range" -> 2.0 * sizeScale;
            case "BlockRange" -> 1.5 * sizeScale;
            case "knockback" -> 0.125 * chargeScale(chargeCount);
            default -> original;
        };
    }

    /**
     * The base is 13, or about 9.39 under the penalty. At a charge of 5, or any count that the
     * divisor pushes to 5 or more, that becomes 13 * 1.5 = 19.5.
     */
    public static double resolveDamage(
            double chargeCount,
            double chargeDivisor,
            boolean unstablePenalty
    ) {
        double baseDamage = unstablePenalty ? 9.38888888888889 : 13.0;
        return baseDamage * chargeScale(chargeCount, chargeDivisor);
    }

    private static double resolveProjectileData(
        Entity source,
        CompoundTag projectileData,
        String key,
        double original
    ) {
        return switch (key) {
            // A stored Damage is returned as 0.99 of its value; only when no Damage is stored is
            // it computed from the source and the projectile's cnt6.
            case "Damage" -> projectileData.m_128441_("Damage")
                ? projectileData.m_128459_("Damage") * 0.99
                : payloadDamage(source, projectileData.m_128459_("cnt6"));
            case "cnt6" -> projectileData.m_128459_("cnt6");
            case "skill" -> 1207.0;
            case "COOLDOWN_TICKS" -> projectileData.m_128459_("COOLDOWN_TICKS");
            default -> original;
        };
    }

    private static double resolveOwnerData(String key, double original) {
        return switch (key) {
            case "Range" -> 1.5;
            case "knockback" -> 0.325;
            default -> original;
        };
    }

    private static double applyCarrierDamage(Entity source) {
        CompoundTag sourceData = source.getPersistentData();
        double chargeCount = sourceData.m_128459_("cnt6");
        // The carrier base is 35 / 20 = 1.75 times the effective scale; for example, charge 2 with
        // divisor 1 gives 1.75 * 1.2 = 2.1 before refreshDamage.
        sourceData.m_128347_("Damage", 35.0 / 20.0 * effectiveChargeScale(source, chargeCount));
        JjcTechniqueLogic.refreshDamage(source);
        return sourceData.m_128459_("Damage");
    }

    private static void applyPostShotState(Entity source) {
        CompoundTag sourceData = source.getPersistentData();
        double chargeCount = sourceData.m_128459_("cnt6");
        sourceData.m_128347_("Damage", payloadDamage(source, chargeCount));
        sourceData.m_128347_("Range", 2.0);
        // Knockback here uses the raw charge scale, not the divisor-adjusted one, which matches
        // the hit-time knockback.
        sourceData.m_128347_("knockback", 0.125 * chargeScale(chargeCount));
        JjcTechniqueLogic.refreshDamage(source);
    }

    private static double payloadDamage(
        Entity source,
        Entity projectile,
        double chargeCount
    ) {
        CompoundTag projectileData = projectile.getPersistentData();
        // A Damage value already stored on the projectile wins over recomputing from the source's
        // current state.
        if (projectileData.m_128441_("Damage")) {
            return projectileData.m_128459_("Damage");
        }
        return payloadDamage(source, chargeCount);
    }

    private static double payloadDamage(Entity source, double chargeCount) {
        double divisor = source instanceof LivingEntity living
                ? ZoneTechniqueScaling.chargeDivisor(living)
                : 1.0;
        return resolveDamage(chargeCount, divisor, hasUnstablePenalty(source));
    }

    private static double effectiveChargeScale(Entity source, double chargeCount) {
        double divisor = source instanceof LivingEntity living
                ? ZoneTechniqueScaling.chargeDivisor(living) : 1.0;
        return chargeScale(chargeCount, divisor);
    }

    private static double chargeScale(
        double chargeCount,
        double chargeDivisor
    ) {
        // The divisor only ever raises the count, and a value of 1 or less has no effect; the
        // final clamp is left to the single-argument overload.
        double effectiveChargeCount = chargeDivisor > 1.0
                ? chargeCount * chargeDivisor
                : chargeCount;
        return chargeScale(effectiveChargeCount);
    }

    private static double chargeScale(double chargeCount) {
        double clamped = Math.max(Math.min(chargeCount, 5.0), 0.0);
        return 1.0 + clamped * 0.1;
    }

    /**
     * Either effect alone is enough to switch to the reduced base damage; a non-living source
     * never takes the penalty.
     */
    private static boolean hasUnstablePenalty(Entity source) {
        return source instanceof LivingEntity living
                && (living.m_21023_(JjcEffects.get(JjcEffect.UNSTABLE))
                || living.m_21023_(JjcEffects.get(JjcEffect.DOMAIN_AMPLIFICATION)));
    }
}
