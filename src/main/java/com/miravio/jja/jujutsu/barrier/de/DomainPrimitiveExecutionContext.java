/*
 * Holds shared constants and per-thread state for running skills in a domain-owned context. It
 * defines persistent-data keys and numeric skill ids checked elsewhere, plus thread-local maps
 * keyed by entity UUID that track nested scopes. It also provides records that snapshot chosen
 * persistent-data keys and put them back after a run.
 */
package com.miravio.jja.jujutsu.barrier.de;

import com.miravio.jja.combat.damage.AttackOriginPersistence;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.nbt.Tag;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

final class DomainPrimitiveExecutionContext {
    static final String KEY_JJA_DOMAIN_IMBUE_RETRY_AUTO_ATTACK = "jja_domain_imbue_retry_auto_attack";
    static final String KEY_ATTACK = "attack";
    static final String KEY_DOMAIN_ATTACK = "DomainAttack";
    static final String KEY_SKILL_DOMAIN = "skill_domain";
    static final int ISHIGORI_GRANITE_BLAST_SKILL = 1205;
    static final int ISHIGORI_GRANITE_BLAST_2_SKILL = 1206;
    static final int ISHIGORI_GRANITE_BLAST_3_SKILL = 1207;
    static final int CHOJURO_STONE_SPEAR_SKILL = 3205;
    static final int CHOJURO_STONE_HAND_SKILL = 3209;
    static final int URO_THIN_ICE_BREAKER_SKILL = 3810;
    static final int REGGIE_KITCHEN_KNIFE_SKILL = 4405;
    static final int REGGIE_CAR_SKILL = 4410;
    static final int REGGIE_TRUCK_SKILL = 4411;
    static final int REGGIE_HOUSE_SKILL = 4415;
    static final int HAZENOKI_TOOTH_SKILL = 4505;
    static final int HAZENOKI_EYE_SKILL = 4510;
    static final int CRYSTAL_SINGLE_SKILL = 4706;
    static final int CRYSTAL_MULTI_SKILL = 4707;
    static final int CRYSTAL_BREATH_SKILL = 4710;
    static final String KEY_DOMAIN_IMBUED_PROJECTILE_SURE_HIT = "jja_domain_imbued_projectile_sure_hit";
    static final String KEY_DOMAIN_IMBUED_PROJECTILE_SESSION_ID = "jja_domain_imbued_projectile_session_id";
    static final String KEY_DOMAIN_IMBUED_PROJECTILE_ASSIGNMENT_KEY = "jja_domain_imbued_projectile_assignment_key";

    private DomainPrimitiveExecutionContext() {
    }

    /**
     * Keys saved before a domain-driven execution and restored afterwards;
     * RESTORED_PROJECTILE_SURE_HIT_KEYS limits this to the domain attack key.
     */
    static final List<String> RESTORED_EXECUTION_KEYS = List.of("skill", "effect", "COOLDOWN_TICKS", "PRESS_Z", "Damage", "Range", "knockback",
            "projectile_type", "ignore", "noParticle", "BlockDamage", "BlockRange", KEY_ATTACK, KEY_DOMAIN_ATTACK);
    static final List<String> RESTORED_PROJECTILE_SURE_HIT_KEYS = List.of(KEY_DOMAIN_ATTACK);
    /**
     * A Java ThreadLocal starts unset on every thread, so each of these maps exists only after
     * code on that thread installs one.
     */
    static final ThreadLocal<Map<UUID, Integer>> DOMAIN_OWNED_EXECUTION_SCOPES = new ThreadLocal<>();
    static final ThreadLocal<Map<UUID, Integer>> VIRTUAL_DOMAIN_ACTIVE_IDS = new ThreadLocal<>();
    static final ThreadLocal<Map<UUID, DomainScopeState>> DOMAIN_TECHNIQUE_ATTACK_SCOPES = new ThreadLocal<>();
    static final ThreadLocal<Map<UUID, Boolean>> DOMAIN_OWNED_ATTACK_EMISSIONS = new ThreadLocal<>();
    static final ThreadLocal<Map<UUID, ProjectileSureHitState>> PROJECTILE_SURE_HIT_SCOPES = new ThreadLocal<>();
    static final ThreadLocal<Map<UUID, Boolean>> RANGE_ATTACK_DOMAIN_SECOND_PASS_GATES = new ThreadLocal<>();

    enum DomainOwnedExecution {
        DOMAIN_ACTIVE,
        RANGED_AMMO,
        PROJECTILE,
        RANGE_ATTACK
    }

    record DomainScopeState(@Nullable AttackOriginPersistence.Snapshot originSnapshot, int skillId, String assignmentKey, String sessionId, int depth) {
    }

    record PersistentDataSnapshot(List<String> keys, Map<String, Tag> values) {
        /**
         * Records a copy of each listed key that is present. Absent keys are left out of values,
         * and the key list is copied unmodifiably.
         */
        static PersistentDataSnapshot capture(Entity entity, List<String> keys) {
            Map<String, Tag> values = new HashMap<>();
            for (String key : keys) {
                Tag tag = entity.getPersistentData().m_128423_(key);
                if (tag != null) {
                    values.put(key, tag.m_6426_());
                }
            }
            return new PersistentDataSnapshot(List.copyOf(keys), values);
        }

        /**
         * Removes every listed key before putting back the captured copy. A key absent at capture
         * therefore ends up absent, and a key changed since capture returns to its old value. A
         * fresh copy is stored each time, so the snapshot can be restored again.
         */
        void restore(Entity entity) {
            for (String key : keys) {
                entity.getPersistentData().m_128473_(key);
                Tag tag = values.get(key);
                if (tag != null) {
                    entity.getPersistentData().m_128365_(key, tag.m_6426_());
                }
            }
        }
    }

    record ProjectileSureHitState(
            PersistentDataSnapshot domainAttackSnapshot,
            Vec3 center,
            double radius,
            int skillId,
            String assignmentKey,
            String sessionId,
            int depth) {
        /**
         * Copies every component except depth.
         */
        ProjectileSureHitState withDepth(int depth) {
            return new ProjectileSureHitState(domainAttackSnapshot(), center(), radius(), skillId(), assignmentKey(), sessionId(), depth);
        }
    }

    record ProjectileSureHitTarget(Vec3 center, double radius, int skillId, String assignmentKey, String sessionId) {
    }

    interface RangedAmmoConfigurator {
        void configure(Entity projectile, Vec3 direction);
    }
}
