/*
 * Keeps per-thread, per-entity state for one dispatched domain primitive, in two maps keyed by
 * entity UUID and held in thread-locals on DomainPrimitiveExecutionContext. One map gives an
 * entity a virtual domain id, which resolveVirtualSkillDomain returns in place of the stored
 * "skill_domain" value. The other records whether a domain-owned attack was emitted between
 * beginDomainOwnedAttackTracking and endDomainOwnedAttackTracking. Each map is created on first
 * enter or begin and cleared from the thread once its last entry is removed.
 */
package com.miravio.jja.jujutsu.barrier.de;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.world.entity.Entity;

/**
 * Thread-local identity state shared by one dispatched domain-skill primitive operation.
 */
public final class DomainVirtualExecutionScope {
    private DomainVirtualExecutionScope() {}

    /** Returns the virtual domain id for the "skill_domain" key, otherwise the original value. */
    public static double resolveVirtualSkillDomain(Entity entity, String key, double original) {
        // Any other key, or a null entity, passes the original value through unchanged.
        if (!"skill_domain".equals(key) || entity == null) return original;
        Map<UUID, Integer> active = DomainPrimitiveExecutionContext.VIRTUAL_DOMAIN_ACTIVE_IDS.get();
        if (active == null) return original;
        Integer id = active.get(entity.m_20148_());
        // The integer id is widened to double, e.g. an active id of 3 returns 3.0.
        return id == null ? original : id;
    }

    static int resolveVirtualDomainActiveId(Entity entity) {
        Map<UUID, Integer> active = DomainPrimitiveExecutionContext.VIRTUAL_DOMAIN_ACTIVE_IDS.get();
        if (active == null || entity == null) return 0;
        Integer id = active.get(entity.m_20148_());
        return id == null ? 0 : id;
    }

    public static boolean isVirtualDomainActiveDispatch(Entity entity) {
        Map<UUID, Integer> active = DomainPrimitiveExecutionContext.VIRTUAL_DOMAIN_ACTIVE_IDS.get();
        return active != null && entity != null && active.containsKey(entity.m_20148_());
    }

    public static void recordDomainOwnedAttackEmission(@Nullable Entity source) {
        // Emissions are recorded only while domain-owned execution is active for the source, and
        // only if a tracking map exists on this thread.
        if (source == null || !DomainAssignedExecutionScope.isDomainOwnedExecutionActive(source)) return;
        Map<UUID, Boolean> byEntity =
            DomainPrimitiveExecutionContext.DOMAIN_OWNED_ATTACK_EMISSIONS.get();
        if (byEntity != null) byEntity.put(source.m_20148_(), true);
    }

    static void enterVirtualDomainActive(Entity entity, int id) {
        Map<UUID, Integer> active = DomainPrimitiveExecutionContext.VIRTUAL_DOMAIN_ACTIVE_IDS.get();
        // Created lazily, so a thread that never enters holds no map.
        if (active == null) {
            active = new HashMap<>();
            DomainPrimitiveExecutionContext.VIRTUAL_DOMAIN_ACTIVE_IDS.set(active);
        }
        // A second enter for the same entity overwrites its id, and a single exit removes it.
        active.put(entity.m_20148_(), id);
    }

    static void exitVirtualDomainActive(Entity entity) {
        if (entity == null) return;
        Map<UUID, Integer> active = DomainPrimitiveExecutionContext.VIRTUAL_DOMAIN_ACTIVE_IDS.get();
        if (active == null) return;
        active.remove(entity.m_20148_());
        // Removing the empty map takes the thread-local off this thread entirely.
        if (active.isEmpty()) DomainPrimitiveExecutionContext.VIRTUAL_DOMAIN_ACTIVE_IDS.remove();
    }

    static void beginDomainOwnedAttackTracking(Entity entity) {
        Map<UUID, Boolean> byEntity =
            DomainPrimitiveExecutionContext.DOMAIN_OWNED_ATTACK_EMISSIONS.get();
        if (byEntity == null) {
            byEntity = new HashMap<>();
            DomainPrimitiveExecutionContext.DOMAIN_OWNED_ATTACK_EMISSIONS.set(byEntity);
        }
        // Begins each tracking window at false, clearing any earlier result for the entity.
        byEntity.put(entity.m_20148_(), false);
    }

    static boolean wasDomainOwnedAttackEmitted(Entity entity) {
        Map<UUID, Boolean> byEntity =
            DomainPrimitiveExecutionContext.DOMAIN_OWNED_ATTACK_EMISSIONS.get();
        // Gives false with no map, no entry, or an entry still at false.
        return byEntity != null && Boolean.TRUE.equals(byEntity.get(entity.m_20148_()));
    }

    static void endDomainOwnedAttackTracking(Entity entity) {
        Map<UUID, Boolean> byEntity =
            DomainPrimitiveExecutionContext.DOMAIN_OWNED_ATTACK_EMISSIONS.get();
        if (byEntity == null) return;
        byEntity.remove(entity.m_20148_());
        if (byEntity.isEmpty()) DomainPrimitiveExecutionContext.DOMAIN_OWNED_ATTACK_EMISSIONS.remove();
    }
}
