/*
 * Tracks how much damage each attacker has dealt to mobs from the jujutsucraft namespace, and
 * retargets each mob at the attacker with the highest total. recordReceivedDamage credits each hit
 * to a living entity, following owner chains from the damage source, and adds it to a ledger keyed
 * by the mob's UUID. applyHighestDamageTarget reads that ledger, prunes attackers that no longer
 * resolve, and switches target only on a strictly larger total. clearIfNonCombat drops the ledger
 * once the mob fails m_6084_ or has no target state. All ledgers live in one static map shared by
 * every call.
 */
package com.miravio.jja.feature.combat.targeting;

import com.miravio.jja.compat.jujutsucraft.JjaJujutsucraftRuntimeApi;
import com.miravio.jja.feature.jja.technique.JjaTechniqueApi;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.LevelAccessor;
import net.minecraftforge.registries.ForgeRegistries;

final class DamageAttributionTargetingService {
    private static final String JUJUTSUCRAFT_NAMESPACE = "jujutsucraft";
    private static final double DAMAGE_EPSILON = 0.0001D;
    /**
     * Floor written to the runtime target count whenever a target is applied.
     */
    private static final double ESTABLISHED_TARGET_TICKS = 20.0D;
    /**
     * Keyed by the damaged mob's UUID; entries leave only through the removals in
     * applyHighestDamageTarget and clearIfNonCombat.
     */
    private static final Map<UUID, TargetDamageLedger> LEDGERS = new HashMap<>();

    private DamageAttributionTargetingService() {}

    /**
     * Skips hits of at most DAMAGE_EPSILON, mobs failing the namespace or m_6084_ check, and hits
     * credited to nothing, to a non-living entity or to the mob itself; otherwise adds the amount
     * to that attacker's running total.
     */
    static void recordReceivedDamage(LivingEntity target, @Nullable DamageSource damageSource, double amount) {
        if (!isActiveJujutsucraftCombatMob(target) || amount <= DAMAGE_EPSILON) {
            return;
        }
        Entity source = resolveCreditSource(target.m_9236_(), damageSource);
        if (!(source instanceof LivingEntity) || source == target || !source.m_6084_()) {
            return;
        }

        LEDGERS.computeIfAbsent(target.m_20148_(), ignored -> new TargetDamageLedger())
                .record(source.m_20148_(), amount);
    }

    static void applyHighestDamageTarget(LevelAccessor world, Entity entity) {
        if (world == null || !isJujutsucraftCombatMob(entity) || !(entity instanceof Mob mob)) {
            return;
        }
        if (!entity.m_6084_()) {
            LEDGERS.remove(entity.m_20148_());
            return;
        }
        // Mobs that resolve to a player-owned summon owner are never retargeted here.
        if (AttackTargetSelectionRestrictionService.resolvePlayerOwnedSummonOwner(world, entity) != null) {
            return;
        }

        TargetDamageLedger ledger = LEDGERS.get(entity.m_20148_());
        if (ledger == null || ledger.isEmpty()) {
            return;
        }

        // The current target seeds the comparison with its own recorded total, so another attacker
        // must beat that total rather than merely appear in the ledger.
        TargetCandidate currentTarget = resolveCurrentTargetCandidate(world, entity, mob, ledger);
        TargetCandidate bestTarget = currentTarget;
        double bestDamage = currentTarget == null ? 0.0D : currentTarget.damage();

        Iterator<Map.Entry<UUID, Double>> iterator = ledger.entries();
        while (iterator.hasNext()) {
            Map.Entry<UUID, Double> entry = iterator.next();
            // Entries whose UUID no longer resolves to a live living entity are removed during the
            // scan.
            TargetCandidate candidate = resolveCandidate(world, entity, entry.getKey(), entry.getValue());
            if (candidate == null) {
                iterator.remove();
                continue;
            }
            // Attackers rejected by affinity keep their totals but cannot win this pass.
            if (!AttackNonHostilePolicy.canAttackByAffinity(world, entity, candidate.target())) {
                continue;
            }
            // Must exceed the best by more than DAMAGE_EPSILON: against a current target at 10, a
            // total of 10.00005 does not win but 12 does; ties keep the earlier choice, and
            // insertion order decides among ledger entries.
            if (candidate.damage() > bestDamage + DAMAGE_EPSILON) {
                bestDamage = candidate.damage();
                bestTarget = candidate;
            }
        }

        // Nothing changes if pruning emptied the ledger or the winner is the target the mob
        // already has.
        if (ledger.isEmpty() || bestTarget == null || bestTarget.isSameTarget(currentTarget)) {
            return;
        }

        applyTarget(entity, mob, bestTarget.target());
    }

    /**
     * Sets the runtime's stored target UUID and raises its target count to at least 20 before
     * setting the mob's own target, so both target records name the same entity.
     */
    private static void applyTarget(Entity entity, Mob mob, LivingEntity target) {
        JjaJujutsucraftRuntimeApi.jjaSetTargetUuid(entity, target);
        JjaJujutsucraftRuntimeApi.jjaSetTargetCount(entity,
                Math.max(JjaJujutsucraftRuntimeApi.jjaGetTargetCount(entity), ESTABLISHED_TARGET_TICKS));
        mob.m_21573_().m_26573_();
        mob.m_6710_(target);
    }

    /**
     * The ledger is kept while the mob has a target, a stored target UUID or a target count above
     * zero; a NaN count also keeps it, because the test is written as not-at-most-zero.
     */
    static void clearIfNonCombat(Entity entity) {
        if (!isJujutsucraftCombatMob(entity) || !(entity instanceof Mob mob)) {
            return;
        }
        if (!entity.m_6084_()) {
            LEDGERS.remove(entity.m_20148_());
            return;
        }
        if (mob.m_5448_() != null
                || !JjaJujutsucraftRuntimeApi.jjaGetTargetUuid(entity).isEmpty()
                || !(JjaJujutsucraftRuntimeApi.jjaGetTargetCount(entity) <= 0.0D)) {
            return;
        }
        LEDGERS.remove(entity.m_20148_());
    }

    @Nullable
    private static TargetCandidate resolveCurrentTargetCandidate(LevelAccessor world,
                                                                 Entity owner,
                                                                 Mob mob,
                                                                 TargetDamageLedger ledger) {
        // A live target on the mob is preferred; its recorded damage is 0 if it never hit the mob.
        LivingEntity target = mob.m_5448_();
        if (target != null
                && target.m_6084_()
                && AttackNonHostilePolicy.canAttackByAffinity(world, owner, target)) {
            UUID targetId = target.m_20148_();
            return new TargetCandidate(targetId, target, ledger.damage(targetId));
        }
        // Falls back to the runtime's stored UUID; a blank or malformed string means there is no
        // current target.
        String targetUuid = JjaJujutsucraftRuntimeApi.jjaGetTargetUuid(mob);
        if (targetUuid.isBlank()) {
            return null;
        }
        try {
            UUID targetId = UUID.fromString(targetUuid);
            TargetCandidate candidate = resolveCandidate(world, owner, targetId, ledger.damage(targetId));
            return candidate != null
                    && AttackNonHostilePolicy.canAttackByAffinity(world, owner, candidate.target())
                    ? candidate
                    : null;
        } catch (IllegalArgumentException ignored) {
            return null;
        }
    }

    @Nullable
    private static TargetCandidate resolveCandidate(LevelAccessor world, Entity owner, UUID targetId, double damage) {
        // Rejects entities that are not living, fail m_6084_, or are the owner itself.
        Entity candidate = JjaJujutsucraftRuntimeApi.jjaResolveEntityByUuid(world, targetId.toString());
        if (!(candidate instanceof LivingEntity livingCandidate)
                || !candidate.m_6084_()
                || candidate == owner) {
            return null;
        }
        return new TargetCandidate(targetId, livingCandidate, damage);
    }

    @Nullable
    private static Entity resolveCreditSource(LevelAccessor world, @Nullable DamageSource damageSource) {
        if (damageSource == null) {
            return null;
        }
        Entity source = damageSource.m_7639_();
        Entity direct = damageSource.m_7640_();

        // Credit goes first to an untamed owned summon found in the owner chain of the source
        // entity, and then to one in the chain of the direct entity.
        Entity untamed = resolveUntamedCreditSource(world, source);
        if (untamed == null) {
            untamed = resolveUntamedCreditSource(world, direct);
        }
        if (untamed != null) {
            return untamed;
        }

        // Otherwise the root living owner of the source entity gets the credit (or of the direct
        // entity when there is no source), and failing that the entity itself if it is living.
        Entity preferred = source == null ? direct : source;
        Entity rootOwner = JjaJujutsucraftRuntimeApi.jjaResolveRootLivingOwner(world, preferred);
        if (rootOwner != null) {
            return rootOwner;
        }
        return preferred instanceof LivingEntity ? preferred : null;
    }

    @Nullable
    private static Entity resolveUntamedCreditSource(LevelAccessor world, @Nullable Entity entity) {
        return JjaTechniqueApi.resolveUntamedOwnedSummonInOwnerChain(world, entity);
    }

    private static boolean isJujutsucraftCombatMob(@Nullable Entity entity) {
        // Players and mobs whose level reports m_5776_ are excluded; the entity type's registry id
        // must be in the jujutsucraft namespace.
        if (!(entity instanceof Mob) || entity instanceof Player || entity.m_9236_().m_5776_()) {
            return false;
        }
        ResourceLocation entityTypeId = ForgeRegistries.ENTITY_TYPES.getKey(entity.m_6095_());
        return entityTypeId != null && JUJUTSUCRAFT_NAMESPACE.equals(entityTypeId.m_135827_());
    }

    private static boolean isActiveJujutsucraftCombatMob(@Nullable Entity entity) {
        return isJujutsucraftCombatMob(entity) && entity.m_6084_();
    }

    private static final class TargetDamageLedger {
        /**
         * Insertion-ordered, so iteration, and with it tie-breaking, follows the order in which
         * attackers first dealt damage.
         */
        private final Map<UUID, Double> damageBySource = new LinkedHashMap<>();

        void record(UUID sourceId, double amount) {
            // Adds to an existing total instead of replacing it.
            damageBySource.merge(sourceId, amount, Double::sum);
        }

        double damage(UUID sourceId) {
            return damageBySource.getOrDefault(sourceId, 0.0D);
        }

        boolean isEmpty() {
            return damageBySource.isEmpty();
        }

        Iterator<Map.Entry<UUID, Double>> entries() {
            return damageBySource.entrySet().iterator();
        }
    }

    private record TargetCandidate(UUID id, LivingEntity target, double damage) {
        /**
         * Compares UUIDs only, so an entity found through the mob's target and through the stored
         * UUID counts as the same target.
         */
        boolean isSameTarget(@Nullable TargetCandidate other) {
            return other != null && id.equals(other.id);
        }
    }
}
