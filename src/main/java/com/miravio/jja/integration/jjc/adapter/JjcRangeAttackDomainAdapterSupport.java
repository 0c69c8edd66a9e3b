/*
 * Hooks that let an active domain change a range attack. The execution entity can be cancelled to
 * null, the radius resized, the search box widened, and the target list replaced by slash targets.
 * A second-pass gate is marked through the Domain Expansion effect check and read back through
 * persistent-data flags. enterProjectileSureHit and exitProjectileSureHit bracket the projectile
 * sure-hit scope, and the exit also clears that gate.
 */
package com.miravio.jja.integration.jjc.adapter;

import com.miravio.jja.jujutsu.barrier.de.DomainActiveSideEffectPolicy;
import com.miravio.jja.jujutsu.barrier.de.DomainAssignedExecutionScope;
import com.miravio.jja.jujutsu.barrier.de.DomainProjectileExecutionScope;
import com.miravio.jja.jujutsu.barrier.de.DomainRadius;
import com.miravio.jja.jujutsu.barrier.de.MalevolentShrineSlashExecutionScope;
import com.miravio.jja.world.jjc.content.JjcEffect;
import com.miravio.jja.world.jjc.content.JjcEffects;

import java.util.List;
import java.util.function.Predicate;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.AABB;

/**
 * JJC range-attack integration support.
 */
public final class JjcRangeAttackDomainAdapterSupport {
    private JjcRangeAttackDomainAdapterSupport() {
    }

    public static Entity resolveExecutionEntity(Entity entity) {
        // Null signals that the range attack is cancelled for this entity.
        return DomainActiveSideEffectPolicy.shouldCancelRangeAttack(entity) ? null : entity;
    }

    public static double radius(Entity entity, double original) {
        return DomainRadius.current(entity, original);
    }

    public static boolean domainExpansionEffect(LivingEntity entity, MobEffect effect, boolean original,
            Entity attacker) {
        // Rerouted only when the effect is Domain Expansion and the checked entity is the attacker
        // itself; otherwise the original value stands.
        return effect == JjcEffects.get(JjcEffect.DOMAIN_EXPANSION) && entity == attacker
                ? DomainProjectileExecutionScope.markRangeAttackDomainSecondPassGate(attacker, original)
                : original;
    }

    public static boolean secondPassFlag(Entity entity, CompoundTag data, String key, boolean original) {
        // Applies only when the tag is the very instance of this entity's persistent data, so
        // other tags keep their original values.
        return entity != null && data == entity.getPersistentData()
                ? DomainProjectileExecutionScope.resolveRangeAttackDomainSecondPassBoolean(entity, key, original)
                : original;
    }

    public static void enterProjectileSureHit(Entity entity) {
        DomainProjectileExecutionScope.enterProjectileSureHitRangeAttack(entity);
    }

    public static void forceAutoAttackKnockbackToZero(Entity entity) {
        DomainAssignedExecutionScope.forceAutoAttackKnockbackToZero(entity);
    }

    public static void exitProjectileSureHit(Entity entity) {
        // Clearing the second-pass gate here keeps a gate marked during the attack from outliving
        // it.
        DomainProjectileExecutionScope.exitProjectileSureHitRangeAttack(entity);
        DomainProjectileExecutionScope.clearRangeAttackDomainSecondPassGate(entity);
    }

    public static AABB resolveSearchBounds(Entity entity, AABB bounds) {
        return DomainProjectileExecutionScope.resolveProjectileSureHitSearchBox(entity, bounds);
    }

    public static <T extends Entity> List<T> resolveEntities(List<T> nativeEntities, Class<T> entityClass,
            Predicate<? super T> predicate, Entity entity) {
        List<T> slashTargets = MalevolentShrineSlashExecutionScope.resolveTargets(entity, entityClass, predicate);
        // A non-null list from the slash scope replaces the native result, and null means no
        // override.
        return slashTargets != null ? slashTargets : nativeEntities;
    }
}
