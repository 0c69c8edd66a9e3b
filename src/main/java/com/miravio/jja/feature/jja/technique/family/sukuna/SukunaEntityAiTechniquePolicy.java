/*
 * Decides whether a Sukuna entity's randomly picked cleave or open technique may stand. The cleave
 * check depends on how well its dismantle slashes have been landing. recordReceivedDamage stores
 * damage from a Sukuna-owned dismantle slash per owner-target pair and per tick.
 * recordDismantleTargetContact sets the pair's last damage to whatever was recorded that same
 * tick, or 0.0 if nothing was. canUseCleave reads that last value. Both maps are static and shared
 * by every caller, and the per-tick map is pruned at the start of each lookup.
 */
package com.miravio.jja.feature.jja.technique.family.sukuna;

import com.miravio.jja.compat.jujutsucraft.JjaJujutsucraftRuntimeApi;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import javax.annotation.Nullable;

import net.mcreator.jujutsucraft.entity.ItadoriYujiEntity;
import net.mcreator.jujutsucraft.entity.ItadoriYujiShibuyaEntity;
import net.mcreator.jujutsucraft.entity.ItadoriYujiShinjukuEntity;
import net.mcreator.jujutsucraft.entity.ProjectileSlashEntity;
import net.mcreator.jujutsucraft.entity.SukunaEntity;
import net.mcreator.jujutsucraft.entity.SukunaFushiguroEntity;
import net.mcreator.jujutsucraft.entity.SukunaPerfectEntity;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.LevelAccessor;

final class SukunaEntityAiTechniquePolicy {
    /**
     * Matched against the slash's rounded "skill" value, so 105.4 matches and 105.6 does not.
     */
    private static final int DISMANTLE_SKILL = 105;
    private static final int CLEAVE_CANDIDATE = 6;
    private static final int OPEN_CANDIDATE = 7;
    private static final int NOOP_CANDIDATE = 8;
    /**
     * Last dismantle damage below this unlocks cleave: 0.5 unlocks it, while 1.0 does not.
     */
    private static final double MIN_EFFECTIVE_DISMANTLE_DAMAGE = 1.0;
    /**
     * A per-tick entry lives while the current time minus its tick is at most 2; see prune.
     */
    private static final long DAMAGE_TICK_TTL = 2L;

    /**
     * Latest dismantle damage per owner and target. It is overwritten on every damage or contact
     * call and read by canUseCleave.
     */
    private static final Map<OwnerTargetKey, Double> LAST_DISMANTLE_DAMAGE_BY_TARGET = new HashMap<>();
    /**
     * Damage keyed by tick, so a contact in the same tick can pick up the damage that tick dealt.
     */
    private static final Map<OwnerTargetTickKey, Double> DISMANTLE_DAMAGE_TICKS = new HashMap<>();

    private SukunaEntityAiTechniquePolicy() {
    }

    static int resolveRandomTechniqueCandidate(@Nullable Entity owner, int candidate) {
        if (!isEntitySukuna(owner)) {
            return candidate;
        }
        // A cleave pick becomes NOOP_CANDIDATE unless there is a target that is either an Itadori
        // entity or has a weak last dismantle on record.
        if (candidate == CLEAVE_CANDIDATE && !canUseCleave(owner)) {
            return NOOP_CANDIDATE;
        }
        // An open pick is kept only when "TenShadowsTechnique14" in the owner's persistent data is
        // exactly -1.0.
        if (candidate == OPEN_CANDIDATE && !shouldAllowRandomOpenCandidate(owner)) {
            return NOOP_CANDIDATE;
        }
        return candidate;
    }

    static void recordDismantleTargetContact(@Nullable LevelAccessor world,
                                             @Nullable Entity projectile,
                                             @Nullable Entity target,
                                             boolean acceptedTarget) {
        if (!acceptedTarget || target == null) {
            return;
        }
        Entity owner = resolveDismantleSukunaOwner(world, projectile);
        if (owner == null) {
            return;
        }
        // projectile is non-null here, because a null projectile yields no owner.
        long gameTime = projectile.m_9236_().m_46467_();
        prune(gameTime);
        OwnerTargetKey key = new OwnerTargetKey(owner.m_20148_(), target.m_20148_());
        OwnerTargetTickKey tickKey = new OwnerTargetTickKey(owner.m_20148_(), target.m_20148_(), gameTime);
        // Order within a tick matters. If damage came first, the contact copies it, so 4.0 stays
        // 4.0. If the contact comes first, the pair gets 0.0 until a later damage call that tick
        // overwrites it. A contact with no damage at all leaves 0.0, which lets cleave through.
        LAST_DISMANTLE_DAMAGE_BY_TARGET.put(key, DISMANTLE_DAMAGE_TICKS.getOrDefault(tickKey, 0.0));
    }

    static void recordReceivedDamage(@Nullable LivingEntity target,
                                     @Nullable DamageSource damageSource,
                                     double amount) {
        if (target == null || damageSource == null) {
            return;
        }
        Entity owner = resolveDismantleSukunaOwner(target.m_9236_(), damageSource);
        if (owner == null) {
            return;
        }
        long gameTime = target.m_9236_().m_46467_();
        prune(gameTime);
        // A negative amount is stored as 0.0, which counts as below
        // MIN_EFFECTIVE_DISMANTLE_DAMAGE.
        double sanitizedAmount = Math.max(amount, 0.0);
        LAST_DISMANTLE_DAMAGE_BY_TARGET.put(new OwnerTargetKey(owner.m_20148_(), target.m_20148_()), sanitizedAmount);
        DISMANTLE_DAMAGE_TICKS.put(new OwnerTargetTickKey(owner.m_20148_(), target.m_20148_(), gameTime), sanitizedAmount);
    }

    private static boolean canUseCleave(Entity owner) {
        Entity target = resolveCurrentTarget(owner);
        if (target == null) {
            return false;
        }
        // Itadori targets skip the damage check entirely.
        if (isItadoriEntity(target)) {
            return true;
        }
        long gameTime = owner.m_9236_().m_46467_();
        prune(gameTime);
        // Cleave is only chosen once a dismantle against this target dealt too little damage.
        Double lastDismantleDamage = LAST_DISMANTLE_DAMAGE_BY_TARGET.get(
                new OwnerTargetKey(owner.m_20148_(), target.m_20148_()));
        // No entry for the pair means no dismantle has been tracked against that target, so cleave
        // stays off.
        return lastDismantleDamage != null && lastDismantleDamage < MIN_EFFECTIVE_DISMANTLE_DAMAGE;
    }

    private static boolean shouldAllowRandomOpenCandidate(Entity owner) {
        return owner.getPersistentData().m_128459_("TenShadowsTechnique14") == -1.0;
    }

    @Nullable
    private static Entity resolveCurrentTarget(Entity owner) {
        // A Mob's own target wins. Otherwise the runtime API's target UUID string is resolved in
        // the owner's level, and a blank string means there is no target.
        if (owner instanceof Mob mob && mob.m_5448_() != null) {
            return mob.m_5448_();
        }
        String targetUuid = JjaJujutsucraftRuntimeApi.jjaGetTargetUuid(owner);
        return targetUuid.isBlank() ? null : JjaJujutsucraftRuntimeApi.jjaResolveEntityByUuid(owner.m_9236_(), targetUuid);
    }

    @Nullable
    private static Entity resolveDismantleSukunaOwner(@Nullable LevelAccessor world, @Nullable DamageSource damageSource) {
        if (damageSource == null) {
            return null;
        }
        Entity owner = resolveDismantleSukunaOwner(world, damageSource.m_7639_());
        // One entity from the damage source is tried first and the other only if that yields no
        // Sukuna owner, so the slash is found in either position.
        return owner == null ? resolveDismantleSukunaOwner(world, damageSource.m_7640_()) : owner;
    }

    @Nullable
    private static Entity resolveDismantleSukunaOwner(@Nullable LevelAccessor world, @Nullable Entity projectile) {
        if (!(projectile instanceof ProjectileSlashEntity)
                || Math.round(projectile.getPersistentData().m_128459_("skill")) != DISMANTLE_SKILL) {
            return null;
        }
        // The owner is resolved from the slash's OWNER_UUID string in the given world. It is kept
        // only if it is one of the three Sukuna entity types.
        Entity owner = JjaJujutsucraftRuntimeApi.jjaResolveEntityByUuid(world, projectile.getPersistentData().m_128461_("OWNER_UUID"));
        return isEntitySukuna(owner) ? owner : null;
    }

    private static boolean isEntitySukuna(@Nullable Entity entity) {
        return entity instanceof SukunaEntity
                || entity instanceof SukunaFushiguroEntity
                || entity instanceof SukunaPerfectEntity;
    }

    private static boolean isItadoriEntity(@Nullable Entity entity) {
        return entity instanceof ItadoriYujiEntity
                || entity instanceof ItadoriYujiShibuyaEntity
                || entity instanceof ItadoriYujiShinjukuEntity;
    }

    private static void prune(long gameTime) {
        // At game time 100, entries from tick 98 onward stay and tick 97 is removed. Entries
        // stamped later than gameTime give a negative difference and also stay.
        DISMANTLE_DAMAGE_TICKS.keySet().removeIf(key -> gameTime - key.gameTime() > DAMAGE_TICK_TTL);
    }

    /**
     * Records compare by value, so a freshly built key with the same UUIDs finds the stored entry.
     */
    private record OwnerTargetKey(UUID ownerId, UUID targetId) {
    }

    private record OwnerTargetTickKey(UUID ownerId, UUID targetId, long gameTime) {
    }
}
