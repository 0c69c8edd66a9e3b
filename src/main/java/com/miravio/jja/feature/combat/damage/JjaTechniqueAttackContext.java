/*
 * Classifies where an attack came from by combining origin data stored in an entity's persistent
 * data with per-thread scope counters. Callers bracket work with enter/exit pairs that raise and
 * lower a nesting depth per entity UUID. The resolve methods read those depths together with the
 * runtime API's current skill id and physical-attack flag. When a source spawns an entity,
 * writeSpawnedAttackOrigin stamps the resolved origin, skill id and owner onto it, so later damage
 * from that entity resolves through the stored data first. Snapshots let callers save and put back
 * the four stored keys around code that may overwrite them.
 */
package com.miravio.jja.feature.combat.damage;

import com.miravio.jja.compat.jujutsucraft.JjaJujutsucraftRuntimeApi;
import com.miravio.jja.feature.player.progression.mastery.JjaMasteryProgressionService;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import javax.annotation.Nullable;

import net.mcreator.jujutsucraft.network.JujutsucraftModVariables;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;

public final class JjaTechniqueAttackContext {
    /**
     * Keys for the stored origin; write, clear, captureStoredOrigin and restoreStoredOrigin each
     * touch exactly these four, so adding a key means updating all of them.
     */
    private static final String KEY_ATTACK_ORIGIN_KIND = "jja_attack_origin_kind";
    private static final String KEY_ATTACK_ORIGIN_SKILL_ID = "jja_attack_origin_skill_id";
    private static final String KEY_ATTACK_ORIGIN_OWNER = "jja_attack_origin_owner";
    private static final String KEY_ATTACK_ORIGIN_CREATED_AT = "jja_attack_origin_created_at";

    /**
     * DomainAttack and attack are read as booleans when resolving a direct origin, and skill
     * receives a double in normalizeSpawnedBasicPhysicalDamageEmission.
     */
    private static final String KEY_DOMAIN_ATTACK = "DomainAttack";
    private static final String KEY_ATTACK = "attack";
    private static final String KEY_SKILL = "skill";
    /**
     * Skill value given to ranged ammo spawned during a basic physical emission; it sits far below
     * the 100 threshold that isManualTechniqueExecutionCandidate requires.
     */
    private static final double NON_TECHNIQUE_RANGED_AMMO_LIVE_SKILL = 0.01D;
    /**
     * Entity-type tag forge:ranged_ammo, used to pick which spawned entities get that skill value.
     */
    private static final TagKey<EntityType<?>> RANGED_AMMO =
            TagKey.m_203882_(Registries.f_256939_, ResourceLocation.fromNamespaceAndPath("forge", "ranged_ammo"));

    // Per-thread nesting depth of each scope, keyed by entity UUID.
    private static final ThreadLocal<Map<UUID, Integer>> DOMAIN_ATTACK_SCOPES = new ThreadLocal<>();
    /**
     * The maps are thread-local, so an enter and its matching exit must run on the same thread.
     * Each map is dropped from its thread once its last entry is removed.
     */
    private static final ThreadLocal<Map<UUID, Integer>> MANUAL_TECHNIQUE_ATTACK_SCOPES = new ThreadLocal<>();
    private static final ThreadLocal<Map<UUID, Integer>> PHYSICAL_ATTACK_SCOPES = new ThreadLocal<>();
    private static final ThreadLocal<Map<UUID, Integer>> BASIC_PHYSICAL_DAMAGE_EMISSION_SCOPES = new ThreadLocal<>();
    /**
     * Last strike kind recorded per entity, paired with the skill id current at recording so a
     * record from another skill is ignored.
     */
    private static final ThreadLocal<Map<UUID, PhysicalStrikeRecord>> PHYSICAL_STRIKES = new ThreadLocal<>();

    private JjaTechniqueAttackContext() {
    }

    /**
     * Returns UNKNOWN for a null entity, a failed key check, or an id that fromId does not
     * recognise.
     */
    public static JjaTechniqueAttackOrigin resolveStoredOrigin(@Nullable Entity entity) {
        if (entity != null && entity.getPersistentData().m_128425_(KEY_ATTACK_ORIGIN_KIND, 8)) {
            return JjaTechniqueAttackOrigin.fromId(entity.getPersistentData().m_128461_(KEY_ATTACK_ORIGIN_KIND));
        }
        return JjaTechniqueAttackOrigin.UNKNOWN;
    }

    /**
     * Stored data wins; only when nothing usable is stored does it fall back to live scopes and
     * flags on the entity itself.
     */
    public static JjaTechniqueAttackOrigin resolveAttackOrigin(@Nullable Entity entity) {
        JjaTechniqueAttackOrigin storedOrigin = resolveStoredOrigin(entity);
        return storedOrigin == JjaTechniqueAttackOrigin.UNKNOWN ? resolveDirectAttackOrigin(entity) : storedOrigin;
    }

    /**
     * Resolution order: 0 for null or inside a basic physical emission scope, then the stored
     * skill id if present, then the runtime's current skill id. The emission check comes first, so
     * a stored id is ignored while an emission scope is open.
     */
    public static int resolveAttackSkillId(@Nullable Entity entity) {
        if (entity == null) {
            return 0;
        }
        if (isBasicPhysicalDamageEmissionScopeActive(entity)) {
            return 0;
        }
        if (entity.getPersistentData().m_128425_(KEY_ATTACK_ORIGIN_SKILL_ID, 3)) {
            return entity.getPersistentData().m_128451_(KEY_ATTACK_ORIGIN_SKILL_ID);
        }
        return JjaJujutsucraftRuntimeApi.jjaGetCurrentSkillId(entity);
    }

    /**
     * Gathers the live inputs for the seven-argument resolver; resolveAttackSkillId here also
     * applies the stored skill id and the emission-scope zero.
     */
    public static JjaTechniqueAttackOrigin resolveDirectAttackOrigin(@Nullable Entity entity) {
        if (entity == null) {
            return JjaTechniqueAttackOrigin.UNKNOWN;
        }
        return resolveDirectAttackOrigin(
                entity.getPersistentData().m_128471_(KEY_DOMAIN_ATTACK),
                isDomainAttackScopeActive(entity),
                entity.getPersistentData().m_128471_(KEY_ATTACK),
                isPhysicalAttackActive(entity),
                isManualTechniqueAttackScopeActive(entity),
                isPhysicalAttackScopeActive(entity),
                resolveAttackSkillId(entity));
    }

    /**
     * The shorter overloads default their missing flags to false and delegate down to the
     * seven-argument form.
     */
    static JjaTechniqueAttackOrigin resolveDirectAttackOrigin(boolean domainAttack, boolean attackFlag, int skillId) {
        return resolveDirectAttackOrigin(domainAttack, attackFlag, false, false, skillId);
    }

    static JjaTechniqueAttackOrigin resolveDirectAttackOrigin(
            boolean domainAttack,
            boolean attackFlag,
            boolean physicalAttack,
            int skillId) {
        return resolveDirectAttackOrigin(domainAttack, attackFlag, physicalAttack, false, skillId);
    }

    static JjaTechniqueAttackOrigin resolveDirectAttackOrigin(
            boolean domainAttack,
            boolean attackFlag,
            boolean physicalAttack,
            boolean manualTechniqueAttackScope,
            int skillId) {
        return resolveDirectAttackOrigin(domainAttack, false, attackFlag, physicalAttack, manualTechniqueAttackScope, false, skillId);
    }

    /**
     * Checks run in order and the first match wins. Example: no scopes, physicalAttack false,
     * attackFlag true, and skillId 120 that is not a physical technique skill. With the manual
     * scope open this gives MANUAL_CT; with it closed it gives UNKNOWN.
     */
    static JjaTechniqueAttackOrigin resolveDirectAttackOrigin(
            boolean domainAttack,
            boolean domainAttackScope,
            boolean attackFlag,
            boolean physicalAttack,
            boolean manualTechniqueAttackScope,
            boolean physicalAttackScope,
            int skillId) {
        // Physical attacks take precedence over domain and technique classification.
        if (physicalAttackScope || physicalAttack) {
            return JjaTechniqueAttackOrigin.BASIC_PHYSICAL;
        }
        // A domain scope yields DOMAIN even for a skill id that would otherwise count as manual.
        if (domainAttackScope) {
            return JjaTechniqueAttackOrigin.DOMAIN;
        }
        // Reached only without physical flags, so this catches physical technique skills by id
        // alone.
        if (isPhysicalTechniqueSkill(skillId)) {
            return JjaTechniqueAttackOrigin.BASIC_PHYSICAL;
        }
        // attackFlag comes from the entity's attack key, and all three conditions are required.
        if (attackFlag && manualTechniqueAttackScope && isManualTechniqueExecutionCandidate(physicalAttack, skillId)) {
            return JjaTechniqueAttackOrigin.MANUAL_CT;
        }
        return JjaTechniqueAttackOrigin.UNKNOWN;
    }

    static JjaTechniqueAttackOrigin resolveDirectAttackOrigin(
            boolean domainAttack,
            boolean attackFlag,
            boolean physicalAttack,
            boolean manualTechniqueAttackScope,
            boolean physicalAttackScope,
            int skillId) {
        return resolveDirectAttackOrigin(domainAttack, false, attackFlag, physicalAttack, manualTechniqueAttackScope, physicalAttackScope, skillId);
    }

    /**
     * These overloads default sourcePhysicalAttack to false and the manual scope to true.
     */
    public static JjaTechniqueAttackOrigin resolveSpawnedAttackOrigin(boolean sourceHasCursedTechnique, double sourceSkillValue) {
        return resolveSpawnedAttackOrigin(sourceHasCursedTechnique, false, sourceSkillValue);
    }

    public static JjaTechniqueAttackOrigin resolveSpawnedAttackOrigin(
            boolean sourceHasCursedTechnique,
            boolean sourcePhysicalAttack,
            double sourceSkillValue) {
        return resolveSpawnedAttackOrigin(sourceHasCursedTechnique, sourcePhysicalAttack, true, sourceSkillValue);
    }

    public static JjaTechniqueAttackOrigin resolveSpawnedAttackOrigin(
            boolean sourceHasCursedTechnique,
            boolean sourcePhysicalAttack,
            boolean manualTechniqueAttackScope,
            double sourceSkillValue) {
        // Skill values arrive as doubles and are rounded half up. So 99.5 becomes 100 and can
        // qualify, while 99.4 becomes 99 and cannot.
        int sourceSkillId = (int) Math.round(sourceSkillValue);
        // PROJECTILE_CT needs the source to have a cursed technique, an open manual scope, and a
        // non-physical skill id of at least 100; anything else is UNKNOWN.
        return sourceHasCursedTechnique && manualTechniqueAttackScope && isManualTechniqueExecutionCandidate(sourcePhysicalAttack, sourceSkillId)
                ? JjaTechniqueAttackOrigin.PROJECTILE_CT
                : JjaTechniqueAttackOrigin.UNKNOWN;
    }

    public static void writeSpawnedAttackOrigin(
            @Nullable Entity source,
            @Nullable Entity spawnedEntity,
            boolean sourceHasCursedTechnique) {
        if (source == null || spawnedEntity == null) {
            return;
        }

        JjaTechniqueAttackOrigin origin = resolveSpawnedAttackOrigin(source, sourceHasCursedTechnique);
        // Clearing removes any origin keys the spawned entity already carries, since write refuses
        // to store UNKNOWN.
        if (origin == JjaTechniqueAttackOrigin.UNKNOWN) {
            clear(spawnedEntity);
            return;
        }

        // The skill id comes from the source through resolveAttackSkillId, so a skill id stored on
        // the source passes on to the spawned entity.
        write(spawnedEntity, origin, resolveAttackSkillId(source), resolveOwnerUuid(source));
    }

    /**
     * An open emission scope forces BASIC_PHYSICAL before any skill check. Otherwise the physical
     * flag merges the physical scope with the entity's own physical-attack state.
     */
    public static JjaTechniqueAttackOrigin resolveSpawnedAttackOrigin(@Nullable Entity source, boolean sourceHasCursedTechnique) {
        if (source == null) {
            return JjaTechniqueAttackOrigin.UNKNOWN;
        }
        if (isBasicPhysicalDamageEmissionScopeActive(source)) {
            return JjaTechniqueAttackOrigin.BASIC_PHYSICAL;
        }
        return resolveSpawnedAttackOrigin(
                sourceHasCursedTechnique,
                isPhysicalAttackScopeActive(source) || isPhysicalTechniqueAttack(source),
                isManualTechniqueAttackScopeActive(source),
                JjaJujutsucraftRuntimeApi.jjaGetCurrentSkillValue(source));
    }

    /**
     * Does nothing for null inputs or UNKNOWN, so a caller that needs to erase an origin must use
     * clear.
     */
    public static void write(@Nullable Entity entity, JjaTechniqueAttackOrigin origin, int skillId, @Nullable UUID ownerUuid) {
        if (entity == null || origin == null || origin == JjaTechniqueAttackOrigin.UNKNOWN) {
            return;
        }
        entity.getPersistentData().m_128359_(KEY_ATTACK_ORIGIN_KIND, origin.id());
        entity.getPersistentData().m_128405_(KEY_ATTACK_ORIGIN_SKILL_ID, skillId);
        // A null owner drops any owner left by an earlier write.
        if (ownerUuid != null) {
            entity.getPersistentData().m_128362_(KEY_ATTACK_ORIGIN_OWNER, ownerUuid);
        } else {
            entity.getPersistentData().m_128473_(KEY_ATTACK_ORIGIN_OWNER);
        }
        // The created-at key gets a long taken from the entity at write time, which
        // resolveStoredOriginCreatedAt reads back.
        entity.getPersistentData().m_128356_(KEY_ATTACK_ORIGIN_CREATED_AT, entity.m_9236_().m_46467_());
    }

    public static long resolveStoredOriginCreatedAt(@Nullable Entity entity) {
        if (entity != null && entity.getPersistentData().m_128425_(KEY_ATTACK_ORIGIN_CREATED_AT, 4)) {
            return entity.getPersistentData().m_128454_(KEY_ATTACK_ORIGIN_CREATED_AT);
        }
        // Long.MIN_VALUE marks absence, so callers comparing times see a missing stamp as older
        // than any stored one.
        return Long.MIN_VALUE;
    }

    @Nullable
    public static UUID resolveStoredOwnerUuid(@Nullable Entity entity) {
        if (entity != null && entity.getPersistentData().m_128403_(KEY_ATTACK_ORIGIN_OWNER)) {
            return entity.getPersistentData().m_128342_(KEY_ATTACK_ORIGIN_OWNER);
        }
        return null;
    }

    /**
     * Removes all four keys; afterwards resolveStoredOrigin gives UNKNOWN and resolveAttackOrigin
     * falls back to live data.
     */
    public static void clear(@Nullable Entity entity) {
        if (entity == null) {
            return;
        }
        entity.getPersistentData().m_128473_(KEY_ATTACK_ORIGIN_KIND);
        entity.getPersistentData().m_128473_(KEY_ATTACK_ORIGIN_SKILL_ID);
        entity.getPersistentData().m_128473_(KEY_ATTACK_ORIGIN_OWNER);
        entity.getPersistentData().m_128473_(KEY_ATTACK_ORIGIN_CREATED_AT);
    }

    /**
     * Captures each key separately, with absent keys becoming null fields; a null entity gives the
     * all-null EMPTY snapshot.
     */
    public static StoredOriginSnapshot captureStoredOrigin(@Nullable Entity entity) {
        if (entity == null) {
            return StoredOriginSnapshot.EMPTY;
        }
        return new StoredOriginSnapshot(
                copyTag(entity, KEY_ATTACK_ORIGIN_KIND),
                copyTag(entity, KEY_ATTACK_ORIGIN_SKILL_ID),
                copyTag(entity, KEY_ATTACK_ORIGIN_OWNER),
                copyTag(entity, KEY_ATTACK_ORIGIN_CREATED_AT));
    }

    /**
     * Each key is removed and then set again only if the snapshot held it, so keys absent at
     * capture are absent again afterwards.
     */
    public static void restoreStoredOrigin(@Nullable Entity entity, StoredOriginSnapshot snapshot) {
        if (entity == null || snapshot == null) {
            return;
        }
        restoreTag(entity, KEY_ATTACK_ORIGIN_KIND, snapshot.kind);
        restoreTag(entity, KEY_ATTACK_ORIGIN_SKILL_ID, snapshot.skillId);
        restoreTag(entity, KEY_ATTACK_ORIGIN_OWNER, snapshot.owner);
        restoreTag(entity, KEY_ATTACK_ORIGIN_CREATED_AT, snapshot.createdAt);
    }

    /**
     * True for either technique origin, whether it comes from a stored stamp on a spawned entity
     * or from live scopes.
     */
    public static boolean isManualTechniqueDamage(@Nullable Entity entity) {
        JjaTechniqueAttackOrigin origin = resolveAttackOrigin(entity);
        return origin == JjaTechniqueAttackOrigin.MANUAL_CT || origin == JjaTechniqueAttackOrigin.PROJECTILE_CT;
    }

    public static boolean isBasicPhysicalTechniqueDamage(@Nullable Entity entity) {
        return resolveAttackOrigin(entity) == JjaTechniqueAttackOrigin.BASIC_PHYSICAL;
    }

    /**
     * Same MANUAL_CT or PROJECTILE_CT test as isManualTechniqueDamage; BASIC_PHYSICAL, DOMAIN and
     * UNKNOWN never qualify.
     */
    public static boolean canBypassInfinityAsTechnique(@Nullable Entity attacker) {
        JjaTechniqueAttackOrigin origin = resolveAttackOrigin(attacker);
        return origin == JjaTechniqueAttackOrigin.MANUAL_CT || origin == JjaTechniqueAttackOrigin.PROJECTILE_CT;
    }

    /**
     * True only when both entity accessors of the damage source return the attacker itself; a null
     * or different entity in either one gives false.
     */
    public static boolean canKenjakuMarkTakeoverReadyBody(@Nullable Entity attacker, @Nullable DamageSource source) {
        return attacker != null
                && source != null
                && source.m_7639_() == attacker
                && source.m_7640_() == attacker;
    }

    /**
     * Records only while a physical scope is open and the animation maps to a known kind. Each new
     * record replaces the entity's previous one, and records are removed when the outermost
     * physical scope exits.
     */
    public static void recordPhysicalStrikeAnimation(@Nullable Entity entity, @Nullable String animationName) {
        PhysicalStrikeKind kind = PhysicalStrikeKind.fromAnimationName(animationName);
        if (entity == null || kind == PhysicalStrikeKind.UNKNOWN || !isPhysicalAttackScopeActive(entity)) {
            return;
        }
        Map<UUID, PhysicalStrikeRecord> strikes = PHYSICAL_STRIKES.get();
        if (strikes == null) {
            strikes = new HashMap<>();
            PHYSICAL_STRIKES.set(strikes);
        }
        // Stores the current skill id with the kind, so resolvePhysicalStrikeKind can reject the
        // record once the skill changes.
        strikes.put(entity.m_20148_(), new PhysicalStrikeRecord(kind, JjaJujutsucraftRuntimeApi.jjaGetCurrentSkillId(entity)));
    }

    public static PhysicalStrikeKind resolvePhysicalStrikeKind(@Nullable Entity entity) {
        if (entity == null || !isPhysicalAttackScopeActive(entity)) {
            return PhysicalStrikeKind.UNKNOWN;
        }
        Map<UUID, PhysicalStrikeRecord> strikes = PHYSICAL_STRIKES.get();
        if (strikes == null) {
            return PhysicalStrikeKind.UNKNOWN;
        }
        PhysicalStrikeRecord strike = strikes.get(entity.m_20148_());
        // Example: a strike recorded under skill 5 reads UNKNOWN once the runtime reports skill 6,
        // though the map entry stays until the scope ends.
        if (strike == null || strike.skillId() != JjaJujutsucraftRuntimeApi.jjaGetCurrentSkillId(entity)) {
            return PhysicalStrikeKind.UNKNOWN;
        }
        return strike.kind();
    }

    /**
     * Enters nest, so two enters need two exits before the scope reads as inactive.
     */
    public static void enterDomainAttackScope(@Nullable Entity entity) {
        if (entity == null) {
            return;
        }
        incrementScope(DOMAIN_ATTACK_SCOPES, entity.m_20148_());
    }

    public static void exitDomainAttackScope(@Nullable Entity entity) {
        decrementScope(DOMAIN_ATTACK_SCOPES, entity);
    }

    public static void enterManualTechniqueAttackScope(@Nullable Entity entity) {
        // Opens nothing for null entities, physical attacks or skill ids below 100; a later exit
        // with no recorded depth is then ignored by decrementScope.
        if (!isManualTechniqueExecutionCandidate(entity)) {
            return;
        }
        UUID entityId = entity.m_20148_();
        incrementScope(MANUAL_TECHNIQUE_ATTACK_SCOPES, entityId);
    }

    public static void exitManualTechniqueAttackScope(@Nullable Entity entity) {
        decrementScope(MANUAL_TECHNIQUE_ATTACK_SCOPES, entity);
    }

    public static void enterPhysicalAttackScope(@Nullable Entity entity) {
        if (entity == null) {
            return;
        }
        incrementScope(PHYSICAL_ATTACK_SCOPES, entity.m_20148_());
        // The hit gate scope is entered after the depth is raised and exited before it is lowered,
        // mirroring the nesting.
        LogicalAttackHitGate.enterPhysicalHitScope(entity);
    }

    public static void exitPhysicalAttackScope(@Nullable Entity entity) {
        LogicalAttackHitGate.exitPhysicalHitScope(entity);
        decrementScope(PHYSICAL_ATTACK_SCOPES, entity);
        // Strike records are dropped only when the outermost physical scope closes, so nested
        // scopes share one record.
        if (!isPhysicalAttackScopeActive(entity)) {
            clearPhysicalStrikeKind(entity);
        }
    }

    /**
     * A null entity still runs the action, just without scopes; a null action does nothing.
     */
    public static void runAsBasicPhysicalDamageEmission(@Nullable Entity entity, Runnable action) {
        if (action == null) {
            return;
        }
        if (entity == null) {
            action.run();
            return;
        }

        // The emission scope opens first and closes last, and finally closes both even if the
        // action throws, so no depth is left raised on this thread.
        enterBasicPhysicalDamageEmissionScope(entity);
        enterPhysicalAttackScope(entity);
        try {
            action.run();
        } finally {
            exitPhysicalAttackScope(entity);
            exitBasicPhysicalDamageEmissionScope(entity);
        }
    }

    private static void enterBasicPhysicalDamageEmissionScope(Entity entity) {
        incrementScope(BASIC_PHYSICAL_DAMAGE_EMISSION_SCOPES, entity.m_20148_());
    }

    private static void exitBasicPhysicalDamageEmissionScope(@Nullable Entity entity) {
        decrementScope(BASIC_PHYSICAL_DAMAGE_EMISSION_SCOPES, entity);
    }

    static boolean isBasicPhysicalDamageEmissionScopeActive(@Nullable Entity entity) {
        return isScopeActive(BASIC_PHYSICAL_DAMAGE_EMISSION_SCOPES, entity);
    }

    /**
     * Acts only while the source is inside a basic physical emission; spawned entities without the
     * ammo tag are left untouched.
     */
    public static void normalizeSpawnedBasicPhysicalDamageEmission(@Nullable Entity source, @Nullable Entity spawnedEntity) {
        if (!isBasicPhysicalDamageEmissionScopeActive(source) || spawnedEntity == null) {
            return;
        }
        // Ranged ammo fired during a basic physical emission gets a small non-technique skill value.
        if (spawnedEntity.m_6095_().m_204039_(RANGED_AMMO)) {
            spawnedEntity.getPersistentData().m_128347_(KEY_SKILL, NON_TECHNIQUE_RANGED_AMMO_LIVE_SKILL);
        }
    }

    /**
     * Creates the thread's map on demand. Example: an absent depth becomes 1, and a second enter
     * makes it 2.
     */
    private static void incrementScope(ThreadLocal<Map<UUID, Integer>> scopeStore, UUID entityId) {
        Map<UUID, Integer> scopes = scopeStore.get();
        if (scopes == null) {
            scopes = new HashMap<>();
            scopeStore.set(scopes);
        }
        scopes.put(entityId, scopes.getOrDefault(entityId, 0) + 1);
    }

    /**
     * A missing map or entry is ignored. Depth 2 becomes 1, and depth 1 removes the entry. When
     * the map empties, the thread-local is removed, which is why incrementScope must recreate it.
     */
    private static void decrementScope(ThreadLocal<Map<UUID, Integer>> scopeStore, @Nullable Entity entity) {
        if (entity == null) {
            return;
        }
        Map<UUID, Integer> scopes = scopeStore.get();
        if (scopes == null) {
            return;
        }
        UUID entityId = entity.m_20148_();
        Integer depth = scopes.get(entityId);
        if (depth == null) {
            return;
        }
        if (depth <= 1) {
            scopes.remove(entityId);
        } else {
            scopes.put(entityId, depth - 1);
        }
        if (scopes.isEmpty()) {
            scopeStore.remove();
        }
    }

    public static boolean isDomainAttackScopeActive(@Nullable Entity entity) {
        return isScopeActive(DOMAIN_ATTACK_SCOPES, entity);
    }

    private static boolean isManualTechniqueAttackScopeActive(@Nullable Entity entity) {
        return isScopeActive(MANUAL_TECHNIQUE_ATTACK_SCOPES, entity);
    }

    static boolean isPhysicalAttackScopeActive(@Nullable Entity entity) {
        return isScopeActive(PHYSICAL_ATTACK_SCOPES, entity);
    }

    /**
     * Active means an entry exists; decrementScope removes entries at depth 1, so any stored depth
     * is at least 1.
     */
    private static boolean isScopeActive(ThreadLocal<Map<UUID, Integer>> scopeStore, @Nullable Entity entity) {
        if (entity == null) {
            return false;
        }
        Map<UUID, Integer> scopes = scopeStore.get();
        return scopes != null && scopes.containsKey(entity.m_20148_());
    }

    private static boolean isManualTechniqueExecutionCandidate(@Nullable Entity entity) {
        return entity != null && isManualTechniqueExecutionCandidate(isPhysicalTechniqueAttack(entity), JjaJujutsucraftRuntimeApi.jjaGetCurrentSkillId(entity));
    }

    /**
     * Skill ids below 100 never count as manual techniques, and physical ones are excluded at any
     * id.
     */
    static boolean isManualTechniqueExecutionCandidate(boolean physicalAttack, int skillId) {
        return skillId >= 100 && !isPhysicalTechniqueAttack(physicalAttack, skillId);
    }

    private static boolean isPhysicalTechniqueAttack(@Nullable Entity entity) {
        return isPhysicalTechniqueAttack(isPhysicalAttackActive(entity), JjaJujutsucraftRuntimeApi.jjaGetCurrentSkillId(entity));
    }

    /**
     * False when the runtime returns no player variables for the entity.
     */
    private static boolean isPhysicalAttackActive(@Nullable Entity entity) {
        JujutsucraftModVariables.PlayerVariables variables = JjaJujutsucraftRuntimeApi.jjaGetPlayerVariables(entity);
        return variables != null && variables.PhysicalAttack;
    }

    private static boolean isPhysicalTechniqueAttack(boolean physicalAttack, int skillId) {
        return physicalAttack || isPhysicalTechniqueSkill(skillId);
    }

    private static boolean isPhysicalTechniqueSkill(int skillId) {
        return JjaMasteryProgressionService.isPhysicalTechniqueSkill(skillId);
    }

    /**
     * Removes only this entity's record, and drops the thread's map once it is empty.
     */
    private static void clearPhysicalStrikeKind(@Nullable Entity entity) {
        if (entity == null) {
            return;
        }
        Map<UUID, PhysicalStrikeRecord> strikes = PHYSICAL_STRIKES.get();
        if (strikes == null) {
            return;
        }
        strikes.remove(entity.m_20148_());
        if (strikes.isEmpty()) {
            PHYSICAL_STRIKES.remove();
        }
    }

    private record PhysicalStrikeRecord(PhysicalStrikeKind kind, int skillId) {
    }

    @Nullable
    private static UUID resolveOwnerUuid(Entity source) {
        UUID ownerUuid = parseUuid(JjaJujutsucraftRuntimeApi.jjaGetOwnerUuid(source));
        return ownerUuid == null ? source.m_20148_() : ownerUuid;
    }

    @Nullable
    private static UUID parseUuid(@Nullable String value) {
        if (value == null || value.isBlank()) {
            return null;
        }
        try {
            return UUID.fromString(value);
        } catch (IllegalArgumentException exception) {
            return null;
        }
    }

    @Nullable
    private static Tag copyTag(Entity entity, String key) {
        Tag tag = entity.getPersistentData().m_128423_(key);
        return tag == null ? null : tag.m_6426_();
    }

    /**
     * Removing first means a null snapshot value leaves the key unset instead of keeping the
     * current value.
     */
    private static void restoreTag(Entity entity, String key, @Nullable Tag tag) {
        entity.getPersistentData().m_128473_(key);
        if (tag != null) {
            entity.getPersistentData().m_128365_(key, tag.m_6426_());
        }
    }

    /**
     * Holds the four origin tags as captured; only restoreStoredOrigin reads the fields.
     */
    public static final class StoredOriginSnapshot {
        /**
         * Shared all-null snapshot; restoring it removes all four keys.
         */
        private static final StoredOriginSnapshot EMPTY = new StoredOriginSnapshot(null, null, null, null);

        @Nullable
        private final Tag kind;

        @Nullable
        private final Tag skillId;

        @Nullable
        private final Tag owner;

        @Nullable
        private final Tag createdAt;

        private StoredOriginSnapshot(
                @Nullable Tag kind,
                @Nullable Tag skillId,
                @Nullable Tag owner,
                @Nullable Tag createdAt) {
            this.kind = kind;
            this.skillId = skillId;
            this.owner = owner;
            this.createdAt = createdAt;
        }
    }
}
