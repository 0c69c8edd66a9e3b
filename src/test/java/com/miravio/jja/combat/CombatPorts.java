/*
 * Gives the combat rule tests a world whose port answers come from plain maps and sets. install()
 * builds a new instance with empty collections and installs anonymous implementations of seven
 * ports (attack origin, classification, origin persistence, guard runtime, guard domain, targeting
 * relations and target feature relations); each of them reads that instance's fields. A test then
 * spawns entities with mob(), player() or thing() and marks them by adding them to the public
 * collections. The combat code sees those marks through the ports. Owner chains are followed by
 * root(), which the origin and targeting ports share.
 */
package com.miravio.jja.combat;

import com.miravio.jja.combat.damage.AttackClassificationContext;
import com.miravio.jja.combat.damage.AttackOriginContext;
import com.miravio.jja.combat.damage.AttackOriginPersistence;
import com.miravio.jja.combat.guard.GuardDomainContext;
import com.miravio.jja.combat.guard.GuardRuntimeContext;
import com.miravio.jja.combat.targeting.AttackTargetFeatureRelations;
import com.miravio.jja.combat.targeting.CombatTargetingRelations;
import com.mojang.authlib.GameProfile;

import host.JjaHostExample;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.mcreator.jujutsucraft.entity.CursedSpiritGrade010Entity;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.phys.AABB;

/** Map-backed answers for the ports the layer-1 combat rules read; {@link #install()} puts fresh ones in place. */
public final class CombatPorts {
    /**
     * Static and started on the first install() call only, so every later call reuses the same
     * server.
     */
    private static JjaHostExample host;

    /**
     * The host's overworld. Every entity made here is added to it.
     */
    public final ServerLevel level;
    // attack origin and classification
    public final Map<Entity, Double> skill = new HashMap<>();
    /**
     * Entities the origin port reports as making a physical attack.
     */
    public final Set<Entity> physical = new HashSet<>();
    /**
     * Direct owner per entity. root() follows these entries link by link, and the targeting port's
     * ownerUuid reads only the direct entry.
     */
    public final Map<Entity, Entity> owner = new HashMap<>();
    /**
     * The string the origin port returns as owner UUID. An entity with no entry gets null from
     * Map.get.
     */
    public final Map<Entity, String> ownerUuid = new HashMap<>();
    /**
     * Entities the classification port reports as slash entities.
     */
    public final Set<Entity> slash = new HashSet<>();
    /**
     * Living entities reported as holding a slash weapon.
     */
    public final Set<Entity> slashWeapon = new HashSet<>();
    /**
     * Entities reported as a Rika pure-love source.
     */
    public final Set<Entity> rika = new HashSet<>();
    /**
     * Marked entities are reported as non-technique energy wave sources for any skill id passed
     * in.
     */
    public final Set<Entity> energyWave = new HashSet<>();
    /**
     * Physical gifted amplifier per living entity. An entity with no entry reports -1.
     */
    public final Map<Entity, Integer> gifted = new HashMap<>();
    /**
     * Origin snapshots the persistence port writes and reads. An entity with no entry reads as the
     * all-absent snapshot built in installDamage().
     */
    public final Map<Entity, AttackOriginPersistence.Snapshot> stored = new HashMap<>();
    // guard
    public final Map<Entity, Integer> guardAmplifier = new HashMap<>();
    /**
     * Guard damage per entity. An entity with no entry reports 0.0.
     */
    public final Map<Entity, Double> guardDamage = new HashMap<>();
    /**
     * Answers both isGuarding and isGuardingOrAttacking, so a marked entity counts for each.
     */
    public final Set<Entity> guarding = new HashSet<>();
    /**
     * Living entities reported as having usable arms.
     */
    public final Set<Entity> usableArms = new HashSet<>();
    /**
     * The single answer the guard domain port gives for every call, whatever world, source or
     * target it is asked about.
     */
    public boolean sureHit;
    // targeting
    public final Set<Entity> untamed = new HashSet<>();
    /**
     * Assigned ally per summon, compared by identity. A summon with no entry matches only a null
     * entity.
     */
    public final Map<Entity, Entity> assignedAlly = new HashMap<>();
    /**
     * Protected player per summon. The answer is the mapped player, or null when there is no
     * entry.
     */
    public final Map<Entity, Player> protects = new HashMap<>();
    /**
     * Registered recovery target ids per player. A player with no entry has none.
     */
    public final Map<Player, Set<UUID>> registered = new HashMap<>();
    /**
     * Entities reported as cursed spirits.
     */
    public final Set<Entity> cursed = new HashSet<>();
    /**
     * Entities reported as excluded from combat targeting.
     */
    public final Set<Entity> excluded = new HashSet<>();
    /**
     * The PvP answer the targeting port gives for any world.
     */
    public boolean pvp;

    /**
     * Private, so install() is the only way to get an instance, and every instance is already
     * wired into the ports.
     */
    private CombatPorts(ServerLevel level) {
        this.level = level;
    }

    /**
     * Starts the host on first use, then installs all seven ports against the new instance's empty
     * collections. Tests that call this before each case start from no marks.
     */
    public static CombatPorts install() {
        if (host == null) {
            host = JjaHostExample.start(false);
        }
        CombatPorts ports = new CombatPorts(host.server.m_129783_());
        ports.installDamage();
        ports.installGuard();
        ports.installTargeting();
        return ports;
    }

    /**
     * A JujutsuCraft cursed spirit added to the overworld. isJujutsuCraftCombatMob answers true
     * only for this class.
     */
    public CursedSpiritGrade010Entity mob() {
        CursedSpiritGrade010Entity mob = new CursedSpiritGrade010Entity(null, level);
        level.m_7967_(mob);
        return mob;
    }

    /**
     * Each player gets a random UUID, so two players made with the same name are still distinct.
     */
    public ServerPlayer player(String name) {
        ServerPlayer player = new ServerPlayer(host.server, level, new GameProfile(UUID.randomUUID(), name));
        level.m_7967_(player);
        return player;
    }

    /**
     * An item entity with an empty stack at the origin. It serves as a non-living attack entity
     * such as a projectile.
     */
    public ItemEntity thing() {
        ItemEntity thing = new ItemEntity(level, 0, 0, 0, ItemStack.f_41583_);
        level.m_7967_(thing);
        return thing;
    }

    /**
     * Follows owner entries until it reaches an entity with none. For example, blast→rika with
     * rika unowned gives rika. An unowned entity gives itself, and null gives null. The owner
     * entries must not form a cycle, or the loop never ends.
     */
    public Entity root(Entity entity) {
        Entity root = entity;
        while (root != null && owner.containsKey(root)) {
            root = owner.get(root);
        }
        return root;
    }

    /**
     * Rounds half up: a skill of 102.5 gives 103, and 102.4 gives 102.
     */
    private int skillId(Entity entity) {
        return (int) Math.round(skill.getOrDefault(entity, 0.0));
    }

    /**
     * Wires the origin, classification and persistence ports to this instance's collections.
     */
    private void installDamage() {
        AttackOriginContext.install(new AttackOriginContext.Access() {
            public int currentSkillId(Entity entity) { return skillId(entity); }
            public double currentSkill(Entity entity) { return skill.getOrDefault(entity, 0.0); }
            public boolean isPhysicalAttack(Entity entity) { return physical.contains(entity); }
            // The root owner, or null when the root is not living. For example, an unowned thing()
            // is its own root and yields null.
            public Entity rootLivingOwner(Entity entity) { return root(entity) instanceof LivingEntity living ? living : null; }
            public String ownerUuid(Entity entity) { return ownerUuid.get(entity); }
        });
        AttackClassificationContext.install(new AttackClassificationContext.Access() {
            public boolean isSlashEntity(Entity entity) { return slash.contains(entity); }
            public boolean hasSlashWeapon(LivingEntity entity) { return slashWeapon.contains(entity); }
            public boolean isNonTechniqueEnergyWaveSource(Entity entity, int skillId) { return energyWave.contains(entity); }
            public boolean isRikaPureLoveSource(Entity entity) { return rika.contains(entity); }
            public boolean isHanamiWoodSource(Entity entity) { return false; }
            public int projectileSlashMode(Entity entity) { return 0; }
            public int physicalGiftedAmplifier(LivingEntity entity) { return gifted.getOrDefault(entity, -1); }
        });
        // The snapshot read for an entity with nothing stored: every present flag is false, the
        // origin is "", and the skill and creation time are 0.
        AttackOriginPersistence.Snapshot none = new AttackOriginPersistence.Snapshot(false, "", false, 0, false, null, false, 0L);
        AttackOriginPersistence.install(new AttackOriginPersistence.Access() {
            // Every getter below reads through capture(), so an entity with nothing stored reports
            // the values of the all-absent snapshot.
            public String originId(Entity entity) { return capture(entity).originId(); }
            public int skillId(Entity entity) { return capture(entity).skillId(); }
            public boolean hasSkillId(Entity entity) { return capture(entity).skillIdPresent(); }
            public long createdAt(Entity entity) { return capture(entity).createdAt(); }
            public UUID ownerUuid(Entity entity) { return capture(entity).ownerUuid(); }
            // A write marks the origin, the skill id and the creation time present. The owner
            // counts as present only when ownerUuid is non-null.
            public void write(Entity entity, String originId, int skillId, UUID ownerUuid, long createdAt) {
                stored.put(entity, new AttackOriginPersistence.Snapshot(
                        true, originId, true, skillId, ownerUuid != null, ownerUuid, true, createdAt));
            }
            // Removing the entry makes capture() return the all-absent snapshot again.
            public void clear(Entity entity) { stored.remove(entity); }
            public AttackOriginPersistence.Snapshot capture(Entity entity) { return stored.getOrDefault(entity, none); }
            // Stores the snapshot exactly as given, including its present flags.
            public void restore(Entity entity, AttackOriginPersistence.Snapshot snapshot) { stored.put(entity, snapshot); }
        });
    }

    /**
     * The guard runtime answers come from the guard maps. The guard domain port always returns the
     * shared sureHit flag.
     */
    private void installGuard() {
        GuardRuntimeContext.install(new GuardRuntimeContext.Access() {
            // An entity with no entry reports -1 as its guard amplifier.
            public int guardAmplifier(Entity entity) { return guardAmplifier.getOrDefault(entity, -1); }
            public double damage(Entity entity) { return guardDamage.getOrDefault(entity, 0.0); }
            public boolean isGuarding(Entity entity) { return guarding.contains(entity); }
            public boolean isGuardingOrAttacking(LivingEntity entity) { return guarding.contains(entity); }
            // No entity is ever reported as holding a guard-eligible weapon.
            public boolean hasGuardEligibleWeapon(LivingEntity entity) { return false; }
            public boolean hasUsableArms(LivingEntity entity) { return usableArms.contains(entity); }
        });
        GuardDomainContext.install((world, source, sourceEntity, target) -> sureHit);
    }

    /**
     * Wires both targeting ports. The owner chain comes from root(), and the other answers come
     * from the targeting collections or are fixed.
     */
    private void installTargeting() {
        CombatTargetingRelations.install(new CombatTargetingRelations.Access() {
            public Entity rootOwner(LevelAccessor world, Entity entity) { return root(entity); }
            public Entity rootLivingOwner(LevelAccessor world, Entity entity) { return root(entity) instanceof LivingEntity living ? living : null; }
            // Uses the direct owner's string id, not the root's, and gives "" for an unowned
            // entity.
            public String ownerUuid(Entity entity) { return owner.containsKey(entity) ? owner.get(entity).m_20149_() : ""; }
            // Fixed answers: no friend numbers, no target, no target count, and assignTarget does
            // nothing.
            public double friendNumber(Entity entity) { return 0; }
            public double friendWorkerNumber(Entity entity) { return 0; }
            public String targetUuid(Entity entity) { return ""; }
            public double targetCount(Entity entity) { return 0; }
            public void assignTarget(Entity entity, LivingEntity target, double minimumTicks) { }
            // Scans a box reaching 1e6 blocks from the origin on each axis for an entity whose
            // string id equals uuid. It returns the first match, or null when there is none.
            public Entity resolve(LevelAccessor world, String uuid) {
                return level.m_6249_(null, new AABB(-1e6, -1e6, -1e6, 1e6, 1e6, 1e6), e -> e.m_20149_().equals(uuid))
                        .stream().findFirst().orElse(null);
            }
            // Owned summon recovery is reported as supported for every entity.
            public boolean supportsOwnedSummonRecovery(Entity entity) { return true; }
            public boolean shouldBlockDisguisedNaturalTarget(LevelAccessor world, Entity attacker, Entity target) { return false; }
            public boolean isPvpEnabled(LevelAccessor world) { return pvp; }
            public boolean isBodyPartDrop(Entity entity) { return false; }
            public boolean isJujutsuCraftCombatMob(Entity entity) { return entity instanceof CursedSpiritGrade010Entity; }
        });
        AttackTargetFeatureRelations.install(new AttackTargetFeatureRelations.Relations() {
            // True only when the attacker is marked untamed and its root owner is the very target
            // entity.
            public boolean isUntamedAttackAgainstPlayer(LevelAccessor world, Entity attacker, Entity target) {
                return untamed.contains(attacker) && root(attacker) == target;
            }
            public boolean isUntamedOwnedSummon(Entity entity) { return untamed.contains(entity); }
            // No credit source is ever resolved.
            public Entity resolveUntamedCreditSource(LevelAccessor world, Entity source) { return null; }
            public boolean isAssignedAlly(Entity summon, Entity entity) { return assignedAlly.get(summon) == entity; }
            public Player resolveProtectedPlayer(Entity summon, Player fallback) { return protects.get(summon); }
            public boolean isRegisteredRecoveryTarget(Player player, UUID targetId) {
                return registered.getOrDefault(player, Set.of()).contains(targetId);
            }
            public boolean isCursedSpirit(Entity entity) { return cursed.contains(entity); }
            public boolean shouldExcludeCombatTarget(Entity entity) { return excluded.contains(entity); }
        });
    }
}
