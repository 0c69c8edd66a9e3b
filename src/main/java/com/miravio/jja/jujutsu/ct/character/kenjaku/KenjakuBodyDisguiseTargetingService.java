/*
 * Decides whether a mob may pick a disguised player as a natural target, and records which
 * entities that player has hit. recordProvocation runs on damage and files the victim's UUID under
 * the attacking player's UUID in a shared concurrent map. shouldBlockNaturalTarget checks that map
 * first, so a provoked entity is never blocked. Otherwise the decision compares the player's
 * current body entry with the attacker and its root living owner, by Sukuna status, entity type,
 * shared group tags and profession flags. clearPlayer drops a player's recorded victims.
 */
package com.miravio.jja.jujutsu.ct.character.kenjaku;

import com.miravio.jja.jujutsu.ct.character.itadori.EffectiveSukunaService;
import com.miravio.jja.jujutsu.ct.character.kenjaku.state.KenjakuPlayerState;
import com.miravio.jja.jujutsu.ct.character.kenjaku.state.KenjakuStateRepository;
import com.miravio.jja.world.content.GameContentRegistry;
import com.miravio.jja.world.jjc.entity.JjcEntityRelations;
import com.miravio.jja.world.jjc.entity.JjcEntityState;

import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import javax.annotation.Nullable;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.LevelAccessor;

public final class KenjakuBodyDisguiseTargetingService {
    /**
     * Entity type tags checked by sharesFriendlyGroup. A body and an attacker (or its owner) that
     * share any one of these tags leave each other alone.
     */
    private static final List<TagKey<EntityType<?>>> FRIENDLY_GROUP_TAGS = List.of(
            tag("forge", "group_1"),
            tag("forge", "group_2"),
            tag("forge", "group_3"),
            tag("forge", "group_4"),
            tag("forge", "group_5"),
            tag("jujutsucraft", "zenin"));
    /**
     * Maps a disguised player's UUID to the UUIDs of entities that player damaged while disguised.
     * In this class, entries are only removed by clearPlayer.
     */
    private static final ConcurrentHashMap<UUID, Set<UUID>> PROVOKED_TARGETS = new ConcurrentHashMap<>();

    private KenjakuBodyDisguiseTargetingService() {
    }

    /**
     * The attacker is the root living owner of the damage's source entity, falling back to that
     * entity itself, so damage from something a player owns counts as the player's. Nothing is
     * recorded for a null source, a non-player attacker, self-damage or a player without an active
     * disguise.
     */
    public static void recordProvocation(DamageSource source, LivingEntity damagedEntity) {
        Entity sourceEntity = source == null ? null : source.m_7639_();
        Entity attacker = JjcEntityRelations.rootLivingOwner(damagedEntity.m_9236_(), sourceEntity);
        if (attacker == null) {
            attacker = sourceEntity;
        }
        if (!(attacker instanceof Player player) || player == damagedEntity || !hasActiveDisguise(player)) {
            return;
        }
        PROVOKED_TARGETS.computeIfAbsent(player.m_20148_(), ignored -> ConcurrentHashMap.newKeySet())
                .add(damagedEntity.m_20148_());
    }

    /**
     * Returns true only when all of these hold: the target is a disguised player other than the
     * attacker, the attacker is not in that player's provoked set, a current body exists, and the
     * attacker would not naturally target that body. Every other case returns false, so normal
     * targeting goes ahead.
     */
    public static boolean shouldBlockNaturalTarget(LevelAccessor world, Entity attacker, Entity target) {
        if (!(target instanceof Player playerTarget) || attacker == null || attacker == playerTarget
                || !hasActiveDisguise(playerTarget)) {
            return false;
        }
        // The check uses the attacker's own UUID, which matches the damaged entity's UUID stored
        // by recordProvocation.
        if (hasProvoked(playerTarget, attacker)) {
            return false;
        }
        KenjakuPlayerState.BodyEntry body = KenjakuStateRepository.currentBody(playerTarget);
        return body != null && !wouldNaturallyTargetDisguisedBody(world, attacker, body);
    }

    public static void clearPlayer(Entity entity) {
        if (entity != null) {
            PROVOKED_TARGETS.remove(entity.m_20148_());
        }
    }

    private static boolean hasActiveDisguise(Player player) {
        return KenjakuVirtualDeckService.isKenjakuActive(player) && KenjakuStateRepository.hasCurrentBody(player);
    }

    private static boolean hasProvoked(Player player, Entity attacker) {
        Set<UUID> provokedTargets = PROVOKED_TARGETS.get(player.m_20148_());
        return provokedTargets != null && provokedTargets.contains(attacker.m_20148_());
    }

    /**
     * Rules run in order and the first match wins. Sukuna on either side means the attacker
     * targets. A type matching the body or a shared group tag means it does not. Two curse users
     * do not. Otherwise the attacker targets unless both sides count as jujutsu sorcerers.
     * Example: a sorcerer body against a cursed-spirit attacker gives true, so the disguise does
     * not block.
     */
    private static boolean wouldNaturallyTargetDisguisedBody(LevelAccessor world, Entity attacker, KenjakuPlayerState.BodyEntry body) {
        ResourceLocation bodyTypeId = parseResourceLocation(body.entityTypeId());
        Entity attackerOwner = JjcEntityRelations.rootLivingOwner(world, attacker);
        if (attackerOwner == null) {
            attackerOwner = attacker;
        }
        if (hasSukuna(attacker) || hasSukuna(attackerOwner)) {
            return true;
        }
        // A body id that fails to parse, or a type that is not found, skips both the same-type and
        // group checks and falls through to the profession rules.
        EntityType<?> bodyType = bodyTypeId == null ? null : GameContentRegistry.findEntityType(bodyTypeId);
        if (bodyType != null && (attacker.m_6095_() == bodyType || attackerOwner.m_6095_() == bodyType)) {
            return false;
        }
        if (bodyType != null && sharesFriendlyGroup(attacker, attackerOwner, bodyType)) {
            return false;
        }
        BodyProfession bodyProfession = resolveBodyProfession(body);
        BodyProfession attackerProfession = resolveAttackSideProfession(attacker, attackerOwner);
        if (bodyProfession.curseUser() && attackerProfession.curseUser()) {
            return false;
        }
        // A body with no profession flags always gets true here, because the body side of the
        // sorcerer test fails.
        return !bodyProfession.jujutsuSorcerer() || !attackerProfession.jujutsuSorcerer();
    }

    private static boolean sharesFriendlyGroup(Entity attacker, Entity attackerOwner, EntityType<?> bodyType) {
        for (TagKey<EntityType<?>> tag : FRIENDLY_GROUP_TAGS) {
            if (bodyType.m_204039_(tag) && (attacker.m_6095_().m_204039_(tag) || attackerOwner.m_6095_().m_204039_(tag))) {
                return true;
            }
        }
        return false;
    }

    /**
     * When the attacker has a distinct owner, the two professions are OR-merged. For example, a
     * cursed spirit whose owner resolves as a sorcerer counts as both, so it leaves a sorcerer
     * body alone.
     */
    private static BodyProfession resolveAttackSideProfession(Entity attacker, Entity attackerOwner) {
        BodyProfession attackerProfession = resolveEntityProfession(attacker);
        return attacker == attackerOwner ? attackerProfession : attackerProfession.merge(resolveEntityProfession(attackerOwner));
    }

    /**
     * A disguised player is judged by its body entry. Otherwise checks run from cursed spirit, to
     * persistent-data flags, to the type lists, so at most one flag is set.
     */
    private static BodyProfession resolveEntityProfession(Entity entity) {
        if (entity instanceof Player player) {
            KenjakuPlayerState.BodyEntry body = hasActiveDisguise(player) ? KenjakuStateRepository.currentBody(player) : null;
            if (body != null) {
                return resolveBodyProfession(body);
            }
        }
        if (JjcEntityState.isCursedSpirit(entity)) {
            return BodyProfession.CURSED_SPIRIT;
        }
        if (entity.getPersistentData().m_128471_("CurseUser")) {
            return BodyProfession.CURSE_USER;
        }
        if (entity.getPersistentData().m_128471_("JujutsuSorcerer")) {
            return BodyProfession.JUJUTSU_SORCERER;
        }
        ResourceLocation entityTypeId = GameContentRegistry.id(entity.m_6095_());
        if (KenjakuBodyHumanClassifier.isCurseUserBody(entityTypeId)) {
            return BodyProfession.CURSE_USER;
        }
        return KenjakuBodyHumanClassifier.isHumanBody(entityTypeId) ? BodyProfession.JUJUTSU_SORCERER : BodyProfession.NONE;
    }

    private static BodyProfession resolveBodyProfession(KenjakuPlayerState.BodyEntry body) {
        if (body.cursedSpirit()) {
            return BodyProfession.CURSED_SPIRIT;
        }
        if (body.curseUser()) {
            return BodyProfession.CURSE_USER;
        }
        if (body.jujutsuSorcerer()) {
            return BodyProfession.JUJUTSU_SORCERER;
        }
        ResourceLocation entityTypeId = parseResourceLocation(body.entityTypeId());
        if (KenjakuBodyHumanClassifier.isCurseUserBody(entityTypeId)) {
            return BodyProfession.CURSE_USER;
        }
        return KenjakuBodyHumanClassifier.isHumanBody(entityTypeId) ? BodyProfession.JUJUTSU_SORCERER : BodyProfession.NONE;
    }

    private static boolean hasSukuna(Entity entity) {
        return EffectiveSukunaService.isEffectiveSukuna(entity);
    }

    @Nullable
    private static ResourceLocation parseResourceLocation(String value) {
        // Marked nullable. A null result skips the entity type lookup and makes isCurseUserBody
        // return false.
        return ResourceLocation.m_135820_(value);
    }

    /**
     * Builds an entity-type tag key from a namespace and path.
     */
    private static TagKey<EntityType<?>> tag(String namespace, String path) {
        return TagKey.m_203882_(Registries.f_256939_, ResourceLocation.fromNamespaceAndPath(namespace, path));
    }

    /**
     * Profession flags. Each constant sets at most one flag, while merge can set several.
     */
    private record BodyProfession(boolean jujutsuSorcerer, boolean curseUser, boolean cursedSpirit) {
        private static final BodyProfession NONE = new BodyProfession(false, false, false);
        private static final BodyProfession JUJUTSU_SORCERER = new BodyProfession(true, false, false);
        private static final BodyProfession CURSE_USER = new BodyProfession(false, true, false);
        private static final BodyProfession CURSED_SPIRIT = new BodyProfession(false, false, true);

        private BodyProfession merge(BodyProfession other) {
            return new BodyProfession(
                    this.jujutsuSorcerer || other.jujutsuSorcerer,
                    this.curseUser || other.curseUser,
                    this.cursedSpirit || other.cursedSpirit);
        }
    }
}
