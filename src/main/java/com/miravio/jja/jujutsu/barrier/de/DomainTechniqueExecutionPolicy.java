/*
 * Decides how a domain-imbued technique can run by sorting each candidate into a Primitive, and
 * finds the ranged-ammo entity a skill spawns. resolvePrimitive checks the fixed id sets in a set
 * order. It then falls back to resolveRangedAmmoDescriptor, which prefers the candidate's
 * shikigami, then ammo recorded at runtime by recordObservedRangedAmmo, then the static fallback
 * table. The observed-ammo map is a shared concurrent map that grows whenever
 * recordObservedRangedAmmo accepts a spawn. Because of that, a skill absent from every set can
 * become supported once its ammo has been seen. Spawn counts and positions for copied summons are
 * computed here as well.
 */
package com.miravio.jja.jujutsu.barrier.de;

import com.miravio.jja.combat.damage.AttackOrigin;
import com.miravio.jja.jujutsu.ct.jjc.JjcTechniqueCatalog;
import com.miravio.jja.world.content.GameContentRegistry;

import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import javax.annotation.Nullable;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.TagKey;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;

final class DomainTechniqueExecutionPolicy {
    /**
     * Entity type tag forge:ranged_ammo; only spawns whose type carries it are recorded as
     * observed ammo.
     */
    private static final TagKey<EntityType<?>> RANGED_AMMO_TAG = TagKey.m_203882_(
            Registries.f_256939_,
            ResourceLocation.fromNamespaceAndPath("forge", "ranged_ammo"));
    /**
     * Membership alone is not enough: isExactDomainActiveSkill also requires the catalog to know
     * the id derived by resolveDomainActiveId.
     */
    private static final Set<Integer> EXACT_DOMAIN_ACTIVE_SKILLS = Set.of(
            105,
            106,
            406,
            1016,
            1115,
            1305,
            1505,
            1905,
            2108,
            3505,
            4110);
    private static final Set<Integer> CUSTOM_PROJECTILE_SKILLS = Set.of(
            1205,
            1207,
            4505,
            4510);
    private static final Set<Integer> CUSTOM_RANGED_AMMO_SKILLS = Set.of(
            1206,
            3205,
            3209,
            3810,
            4405,
            4410,
            4411,
            4415,
            4706,
            4707);
    private static final Set<Integer> CUSTOM_RANGE_ATTACK_SKILLS = Set.of(
            4710);
    /**
     * Checked in resolvePrimitive before every other set, so an id listed here is UNSUPPORTED
     * unless the candidate is a native domain technique.
     */
    private static final Set<Integer> SURE_HIT_ONLY_SKILLS = Set.of(
            2205,
            4704,
            4705,
            4708,
            4709,
            4715);
    /**
     * Maps a skill id to the last ammo entity seen for it. Each new observation replaces the
     * previous one, and an entry here wins over RANGED_AMMO_FALLBACKS.
     */
    private static final Map<Integer, RangedAmmoDescriptor> OBSERVED_RANGED_AMMO = new ConcurrentHashMap<>();

    private DomainTechniqueExecutionPolicy() {
    }

    /**
     * Order matters. A native domain technique is DOMAIN_ACTIVE even when its id is sure-hit-only,
     * and the explicit sets come before the descriptor lookup, so a listed id keeps its primitive
     * even if ammo data also exists. For example, 1505 gives DOMAIN_ACTIVE when the catalog has id
     * 15. Otherwise it falls through to the lookup, and with no shikigami and nothing observed it
     * is UNSUPPORTED. Null candidates and non-positive ids are UNSUPPORTED.
     */
    static Primitive resolvePrimitive(DomainImbueCandidate candidate) {
        if (candidate == null || candidate.skillId() <= 0) {
            return Primitive.UNSUPPORTED;
        }
        if (candidate.nativeDomainTechnique()) {
            return Primitive.DOMAIN_ACTIVE;
        }
        if (isSureHitOnlySkill(candidate.skillId())) {
            return Primitive.UNSUPPORTED;
        }
        if (isExactDomainActiveSkill(candidate.skillId())) {
            return Primitive.DOMAIN_ACTIVE;
        }
        if (CUSTOM_PROJECTILE_SKILLS.contains(candidate.skillId())) {
            return Primitive.PROJECTILE;
        }
        if (CUSTOM_RANGED_AMMO_SKILLS.contains(candidate.skillId())) {
            return Primitive.RANGED_AMMO;
        }
        if (CUSTOM_RANGE_ATTACK_SKILLS.contains(candidate.skillId())) {
            return Primitive.RANGE_ATTACK;
        }
        return resolveRangedAmmoDescriptor(candidate) != null ? Primitive.RANGED_AMMO : Primitive.UNSUPPORTED;
    }

    static boolean isSureKillRuntimeSupported(DomainImbueCandidate candidate) {
        return resolvePrimitive(candidate) != Primitive.UNSUPPORTED;
    }

    static boolean isDomainActivePrimitive(DomainImbueCandidate candidate) {
        return resolvePrimitive(candidate) == Primitive.DOMAIN_ACTIVE;
    }

    /**
     * These three checks ask only about set membership, unlike resolvePrimitive, so they ignore
     * native status, the sure-hit-only list and the catalog.
     */
    static boolean isSkillSpecificRangedAmmoPrimitive(int skillId) {
        return CUSTOM_RANGED_AMMO_SKILLS.contains(skillId);
    }

    static boolean isSkillSpecificProjectilePrimitive(int skillId) {
        return CUSTOM_PROJECTILE_SKILLS.contains(skillId);
    }

    static boolean isSkillSpecificRangeAttackPrimitive(int skillId) {
        return CUSTOM_RANGE_ATTACK_SKILLS.contains(skillId);
    }

    static boolean isSureHitOnlySkill(int skillId) {
        return SURE_HIT_ONLY_SKILLS.contains(skillId);
    }

    static boolean isExactDomainActiveSkill(int skillId) {
        return EXACT_DOMAIN_ACTIVE_SKILLS.contains(skillId)
                && JjcTechniqueCatalog.hasDomainActiveId(resolveDomainActiveId(skillId));
    }

    /**
     * Takes the hundreds part of the id, so 1505 gives 15 and 105 gives 1. The one exception is
     * 4110, which maps to 18 instead of the 41 the division would give.
     */
    static int resolveDomainActiveId(int skillId) {
        return skillId == 4110 ? 18 : (int) Math.floor(skillId / 100.0);
    }

    /**
     * A non-blank shikigami name is used as the entity type id, with the shikigami hp as health,
     * ahead of observed or fallback data. Null is returned for a null candidate, a non-positive
     * id, or no match anywhere.
     */
    static @Nullable RangedAmmoDescriptor resolveRangedAmmoDescriptor(DomainImbueCandidate candidate) {
        if (candidate == null || candidate.skillId() <= 0) {
            return null;
        }
        if (!candidate.shikigamiName().isBlank()) {
            return new RangedAmmoDescriptor(candidate.shikigamiName(), candidate.shikigamiHp());
        }
        RangedAmmoDescriptor observed = OBSERVED_RANGED_AMMO.get(candidate.skillId());
        return observed != null ? observed : RANGED_AMMO_FALLBACKS.get(candidate.skillId());
    }

    static void recordObservedRangedAmmo(@Nullable Entity source, @Nullable Entity spawnedEntity) {
        // Nothing is recorded if either entity is missing, if the source's level is client-side,
        // or if the spawn lacks the ranged-ammo tag.
        if (source == null || spawnedEntity == null || source.m_9236_().m_5776_() || !isRangedAmmo(spawnedEntity)) {
            return;
        }
        // The skill comes from the source's attack origin. A source without a positive skill id,
        // or a spawn type with no registry id, leaves the map unchanged.
        int skillId = AttackOrigin.skillId(source);
        ResourceLocation entityTypeId = GameContentRegistry.id(spawnedEntity.m_6095_());
        if (skillId > 0 && entityTypeId != null) {
            // Spawns that are not living entities get health -1, the same marker many fallback
            // entries carry.
            double health = spawnedEntity instanceof LivingEntity livingEntity ? livingEntity.m_21223_() : -1.0D;
            OBSERVED_RANGED_AMMO.put(skillId, new RangedAmmoDescriptor(entityTypeId.toString(), health));
        }
    }

    static boolean isRangedAmmo(@Nullable Entity entity) {
        return entity != null && entity.m_6095_().m_204039_(RANGED_AMMO_TAG);
    }

    static int fallbackDescriptorCount() {
        return RANGED_AMMO_FALLBACKS.size();
    }

    /**
     * Returns the table itself, which Map.ofEntries makes unmodifiable.
     */
    static Map<Integer, RangedAmmoDescriptor> fallbackDescriptors() {
        return RANGED_AMMO_FALLBACKS;
    }

    // Cheaper copied techniques spawn more summons; always at least one.
    static int resolveOkkotsuCopiedSpawnCount(double rawCost) {
        // Example: rawCost 0 gives ceil(250 / 75) = 4, and rawCost 100 gives 150 / 75 = 2. Any
        // rawCost of 175 or more is clamped to 75 and gives 1.
        return Math.max(1, (int) Math.round(Math.ceil(Math.max(250.0D - rawCost, 75.0D) / 75.0D)));
    }

    // Random point on a circle around the domain center, with a small jitter.
    static Vec3 resolveOkkotsuSummonSpawnPosition(ServerLevel level, Vec3 domainCenter, double radius) {
        RandomSource random = level.m_213780_();
        double angle = random.m_188500_() * Math.PI * 2.0D;
        // Sine drives x and cosine drives z, so the ring lies flat around the center. The x and z
        // jitters are each between 0 and 0.5 and only positive, and y is raised 0 to 0.5 above the
        // center.
        return domainCenter.m_82520_(
                Math.sin(angle) * radius + random.m_188500_() * 0.5D,
                random.m_188500_() * 0.5D,
                Math.cos(angle) * radius + random.m_188500_() * 0.5D);
    }

    /**
     * Result kinds of resolvePrimitive; isSureKillRuntimeSupported treats everything except
     * UNSUPPORTED as runnable.
     */
    enum Primitive {
        DOMAIN_ACTIVE,
        RANGED_AMMO,
        PROJECTILE,
        RANGE_ATTACK,
        UNSUPPORTED
    }

    record RangedAmmoDescriptor(String entityTypeId, double health) {
        RangedAmmoDescriptor {
            // Null or blank type ids are rejected, so every descriptor names an entity type,
            // including each fallback entry.
            if (entityTypeId == null || entityTypeId.isBlank()) {
                throw new IllegalArgumentException("entityTypeId must not be blank");
            }
        }
    }

    /**
     * Consulted only after the shikigami name and the observed map have both come up empty, and
     * only for the ids listed here.
     */
    private static final Map<Integer, RangedAmmoDescriptor> RANGED_AMMO_FALLBACKS = Map.ofEntries(
            Map.entry(107, fallback("jujutsucraft:flame_arrow", 200.0D)),
            Map.entry(111, fallback("jujutsucraft:projectile_slash", 30.0D)),
            Map.entry(112, fallback("jujutsucraft:projectile_slash", 30.0D)),
            Map.entry(113, fallback("jujutsucraft:projectile_slash", 30.0D)),
            Map.entry(152, fallback("jujutsucraft:bullet_skull", 40.0D)),
            Map.entry(153, fallback("jujutsucraft:entity_scissors", 40.0D)),
            Map.entry(157, fallback("jujutsucraft:fox_fire", 10.0D)),
            Map.entry(206, fallback("jujutsucraft:blue", -1.0D)),
            Map.entry(207, fallback("jujutsucraft:red", 40.0D)),
            Map.entry(215, fallback("jujutsucraft:red", 400.0D)),
            Map.entry(407, fallback("jujutsucraft:ember_insect", 10.0D)),
            Map.entry(408, fallback("jujutsucraft:energy_ball_white", 40.0D)),
            Map.entry(409, fallback("jujutsucraft:entity_water", -1.0D)),
            Map.entry(410, fallback("jujutsucraft:entity_hand", -1.0D)),
            Map.entry(415, fallback("jujutsucraft:meteor", 400.0D)),
            Map.entry(703, fallback("jujutsucraft:entity_attack_slash", -1.0D)),
            Map.entry(706, fallback("jujutsucraft:entity_attack_slash", -1.0D)),
            Map.entry(717, fallback("jujutsucraft:energy_ball_white", 100.0D)),
            Map.entry(805, fallback("jujutsucraft:entity_water", -1.0D)),
            Map.entry(806, fallback("jujutsucraft:sea_serpent_mini", 10.0D)),
            Map.entry(807, fallback("jujutsucraft:sea_serpent", -1.0D)),
            Map.entry(809, fallback("jujutsucraft:sea_serpent", 20.0D)),
            Map.entry(810, fallback("jujutsucraft:bathynomus_giganteus", -1.0D)),
            Map.entry(910, fallback("jujutsucraft:black_hole", 500.0D)),
            Map.entry(915, fallback("jujutsucraft:black_hole", 500.0D)),
            Map.entry(1005, fallback("jujutsucraft:slicing_exorcism", 40.0D)),
            Map.entry(1310, fallback("jujutsucraft:rock_fragment", 20.0D)),
            Map.entry(1406, fallback("jujutsucraft:wooden_ball_1", -1.0D)),
            Map.entry(1410, fallback("jujutsucraft:wooden_spear_2", -1.0D)),
            Map.entry(1506, fallback("jujutsucraft:entity_mahito_hand_3", 50.0D)),
            Map.entry(1508, fallback("jujutsucraft:body_repel", 80.0D)),
            Map.entry(1509, fallback("jujutsucraft:body_repel", 40.0D)),
            Map.entry(1608, fallback("jujutsucraft:rock_fragment", 15.0D)),
            Map.entry(1815, fallback("jujutsucraft:uzumaki", 400.0D)),
            Map.entry(1910, fallback("jujutsucraft:frame", -1.0D)),
            Map.entry(2206, fallback("jujutsucraft:fist", 10.0D)),
            Map.entry(2207, fallback("jujutsucraft:fist", 40.0D)),
            Map.entry(2208, fallback("jujutsucraft:foot", 40.0D)),
            Map.entry(2210, fallback("jujutsucraft:fist", 200.0D)),
            Map.entry(2305, fallback("jujutsucraft:entity_tornado", 50.0D)),
            Map.entry(2306, fallback("jujutsucraft:cockroaches", -1.0D)),
            Map.entry(2308, fallback("jujutsucraft:earthen_insect_trance", -1.0D)),
            Map.entry(2405, fallback("jujutsucraft:ice_spear", 40.0D)),
            Map.entry(2408, fallback("jujutsucraft:ice_spear_2", 40.0D)),
            Map.entry(2409, fallback("jujutsucraft:ice_spear_2", 80.0D)),
            Map.entry(2505, fallback("jujutsucraft:gravestone_3", -1.0D)),
            Map.entry(2615, fallback("jujutsucraft:flame_tiger", -1.0D)),
            Map.entry(2815, fallback("jujutsucraft:entity_jacobs_ladder_circle", -1.0D)),
            Map.entry(2906, fallback("jujutsucraft:entity_doors", 50.0D)),
            Map.entry(3210, fallback("jujutsucraft:wooden_spear_2", -1.0D)),
            Map.entry(3605, fallback("jujutsucraft:entity_slash", 20.0D)),
            Map.entry(3606, fallback("jujutsucraft:entity_slash", 20.0D)),
            Map.entry(3610, fallback("jujutsucraft:entity_tornado", 100.0D)),
            Map.entry(3909, fallback("jujutsucraft:needle", 20.0D)),
            Map.entry(3912, fallback("jujutsucraft:liquid_metal", -1.0D)),
            Map.entry(3915, fallback("jujutsucraft:true_sphere", -1.0D)),
            Map.entry(4005, fallback("jujutsucraft:kaichi", 40.0D)),
            Map.entry(4330, fallback("jujutsucraft:hanako_hand", 20.0D)),
            Map.entry(4331, fallback("jujutsucraft:hanako_hand", 40.0D)),
            Map.entry(4610, fallback("jujutsucraft:entity_eye_ranta", -1.0D)));

    /**
     * Routes through the record constructor, so each table entry is validated when the class
     * initializes.
     */
    private static RangedAmmoDescriptor fallback(String entityTypeId, double health) {
        return new RangedAmmoDescriptor(entityTypeId, health);
    }

}
