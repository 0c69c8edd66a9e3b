/*
 * Adjusts three points of the JJC attack logic: a persistent boolean read, an entity-type tag
 * match and the final attack verdict. The verdict starts from the original result, which the
 * untamed-player rule may widen. It then runs a fixed chain of rejections, and the first one that
 * fires returns false. The last step requires that the attack impact can be resolved for the
 * attacker. While a non-hostile affinity query is active, the original verdict passes through
 * untouched.
 */
package com.miravio.jja.integration.jjc.adapter.procedure;

import com.miravio.jja.combat.damage.AttackOrigin;
import com.miravio.jja.combat.targeting.AutoTargetSelection;
import com.miravio.jja.combat.targeting.NonHostileAttackPolicy;
import com.miravio.jja.combat.targeting.SummonTargetingPolicy;
import com.miravio.jja.combat.targeting.TechniqueTargetingPolicy;
import com.miravio.jja.jujutsu.barrier.de.DomainProjectileExecutionScope;
import com.miravio.jja.jujutsu.ct.activation.TechniqueAvailability;
import com.miravio.jja.jujutsu.ct.character.kenjaku.KenjakuBodyDisguiseTargetingService;
import com.miravio.jja.jujutsu.ct.jjc.character.kugisaki.KugisakiHairpinTargetingContext;
import com.miravio.jja.jujutsu.revival.ReviveTargetingService;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.LevelAccessor;

public final class LogicAttackProcedureAdapter {
    private static final String KEY_DOMAIN_ATTACK = "DomainAttack";

    private LogicAttackProcedureAdapter() {
    }

    public static boolean resolvePersistentBooleanRead(boolean original, CompoundTag data, String key, Entity entity, Entity entityiterator) {
        // The profession-marker rule is applied to every key first, and the DomainAttack override
        // below starts from its result.
        boolean resolved = NonHostileAttackPolicy.resolveProfessionMarkerValue(original, key, entityiterator);
        // The compound is compared by reference, so the override applies only to a DomainAttack
        // read from the attacker's own persistent data object. A read of the same key from any
        // other compound keeps the resolved value.
        return KEY_DOMAIN_ATTACK.equals(key) && entity != null && data == entity.getPersistentData()
                ? DomainProjectileExecutionScope.resolveLogicAttackDomainAttackFlag(entity, resolved)
                : resolved;
    }

    public static boolean resolveEntityTypeTagMatch(boolean original, TagKey<EntityType<?>> tag, Entity entityiterator) {
        return NonHostileAttackPolicy.resolveEntityTypeTagMatch(original, tag, entityiterator);
    }

    public static boolean resolveAttackResult(boolean original, LevelAccessor world, Entity entity, Entity entityiterator) {
        // Returning here skips both the untamed-player widening and every rejection below.
        if (NonHostileAttackPolicy.isAffinityQueryActive()) {
            return original;
        }
        // This rule can only turn false into true; it never rejects.
        boolean resolved = original || SummonTargetingPolicy.allowUntamedPlayerTarget(world, entity, entityiterator);
        if (!resolved) {
            return false;
        }
        // From here each check can only reject. They run in order and stop at the first true, so
        // services later in the chain are not consulted for a candidate that is already rejected.
        if (AutoTargetSelection.shouldRejectActiveCandidate(entityiterator)) {
            return false;
        }
        if (shouldBlockReviveWaitingTarget(entityiterator)) {
            return false;
        }
        if (KugisakiHairpinTargetingContext.shouldRejectCandidate(entity, entityiterator)) {
            return false;
        }
        if (SummonTargetingPolicy.shouldBlockAllyDamage(world, entity, entityiterator)) {
            return false;
        }
        if (KenjakuBodyDisguiseTargetingService.shouldBlockNaturalTarget(world, entity, entityiterator)) {
            return false;
        }
        if (SummonTargetingPolicy.shouldRejectAttack(world, entity, entityiterator)) {
            return false;
        }
        if (TechniqueTargetingPolicy.shouldRestrictTarget(world, entity, entityiterator)) {
            return false;
        }
        // resolved is always true at this point, so the result is simply whether the impact can be
        // resolved, with the physical-damage flag taken from AttackOrigin.
        return !TechniqueAvailability.canResolveAttackImpact(entity, AttackOrigin.isPhysicalDamage(entity))
                ? false
                : resolved;
    }

    static boolean shouldBlockReviveWaitingTarget(Entity target) {
        return ReviveTargetingService.shouldExcludeCombatTarget(target);
    }

    /**
     * Returns its flag unchanged, giving the revive-waiting decision as a plain boolean with no
     * entity lookup.
     */
    static boolean shouldBlockReviveWaitingTarget(boolean waitingForRevive) {
        return waitingForRevive;
    }
}
