/*
 * Decides, from entity type ids, type tags and a few entity checks, which entities use per-part
 * body health and how they are treated. Only types in the "jujutsucraft" or "jja" namespaces can
 * qualify, and players are special-cased before any id checks. Each check comes in two forms: one
 * takes a live entity, which also allows Naoya's humanoid form; the other takes a bare type id and
 * resolves it through GameContentRegistry. The core-loss rules then say which lost part an entity
 * can survive, with the torso rule depending on cursed-spirit status and tags.
 */
package com.miravio.jja.jujutsu.body;

import com.miravio.jja.world.content.GameContentRegistry;
import com.miravio.jja.world.jjc.entity.JjcEntityState;

import javax.annotation.Nullable;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;

public final class BodyHealthEntityProfile {
    private static final String JJA_NAMESPACE = "jja";
    private static final String JUJUTSUCRAFT_NAMESPACE = "jujutsucraft";
    private static final int ZENIN_NAOYA_HUMANOID_FORM = 3;
    private static final String NON_STANDARD_HUMAN_RENDER_PROFILE_PATH = "dhruv_lakdawalla";

    private BodyHealthEntityProfile() {
    }

    public static boolean isCompatible(@Nullable LivingEntity entity) {
        // Players always qualify. Other entities need a namespace of this mod or jujutsucraft and
        // either the jja:humanoid tag or Naoya's humanoid form.
        if (entity instanceof Player) {
            return true;
        }
        return isBodyHealthEntityType(entityTypeId(entity))
                && (isTagged(entity, JJA_NAMESPACE, "humanoid") || isNaoyaFinalHumanoidForm(entity));
    }

    public static boolean isCompatible(@Nullable ResourceLocation entityTypeId) {
        // Type-id form: the tag is read from the registered type, so an id that
        // GameContentRegistry cannot find returns false.
        return isBodyHealthEntityType(entityTypeId)
                && isEntityTypeTagged(entityTypeId, entityTypeTag(JJA_NAMESPACE, "humanoid"));
    }

    public static boolean isHumanProfile(@Nullable LivingEntity entity) {
        // Players are never a human profile here, though isCompatible accepts them.
        if (entity instanceof Player) {
            return false;
        }
        return isBodyHealthEntityType(entityTypeId(entity)) && isTagged(entity, "forge", "human");
    }

    public static boolean isHumanProfile(@Nullable ResourceLocation entityTypeId) {
        return isBodyHealthEntityType(entityTypeId) && isEntityTypeTagged(entityTypeId, entityTypeTag("forge", "human"));
    }

    public static boolean isHumanEntityTypeId(@Nullable String entityTypeId) {
        // Ids without a colon are taken as jujutsucraft ids, so "sorcerer" is checked as
        // "jujutsucraft:sorcerer"; null or blank input gives false.
        return isHumanProfile(parseEntityTypeId(entityTypeId));
    }

    public static boolean isHumanoidRenderProfile(@Nullable LivingEntity entity) {
        if (entity instanceof Player) {
            return true;
        }
        // The Naoya form check comes before any id lookup, so that form renders as humanoid
        // whatever its type tags say.
        if (isNaoyaFinalHumanoidForm(entity)) {
            return true;
        }

        ResourceLocation entityTypeId = entityTypeId(entity);
        return isHumanoidRenderProfile(entityTypeId);
    }

    static boolean isHumanoidRenderProfile(@Nullable ResourceLocation entityTypeId) {
        if (isHumanProfile(entityTypeId)) {
            // entityTypeId is non-null here because isHumanProfile already returned true; one
            // human type whose path equals the constant is excluded from the humanoid render
            // profile.
            return !NON_STANDARD_HUMAN_RENDER_PROFILE_PATH.equals(entityTypeId.m_135815_());
        }

        // Types without the forge:human tag fall back to the jja:humanoid compatibility check.
        return isCompatible(entityTypeId);
    }

    public static boolean isCoreLossSurvivable(@Nullable LivingEntity entity) {
        return isCoreLossSurvivable(entity, BodyPart.TORSO);
    }

    public static boolean isCoreLossSurvivable(@Nullable LivingEntity entity, BodyPart depletedPart) {
        if (entity == null) {
            return false;
        }
        // Head loss is never survivable, and loss of any limb is always survivable for a non-null
        // entity; only the torso case looks at the entity itself.
        if (depletedPart == BodyPart.HEAD) {
            return false;
        }
        if (depletedPart != BodyPart.TORSO) {
            return true;
        }
        if (entity instanceof Player) {
            // A player survives torso loss only as a cursed spirit; tags play no part for players.
            return isCursedSpirit(entity);
        }
        // Non-players need to be compatible and either a cursed spirit or tagged forge:not_living
        // or jujutsucraft:ten_shadows_technique. A jja humanoid tagged not_living therefore
        // survives torso loss, while an untagged one does not.
        return isCoreLossSurvivable(isCompatible(entity), isCursedSpirit(entity),
                isNotLiving(entity) || isTenShadowsTechnique(entity), depletedPart);
    }

    static boolean isCoreLossSurvivable(@Nullable ResourceLocation entityTypeId, boolean cursedSpirit,
                                        boolean tagAllowsCoreLoss) {
        return isCoreLossSurvivable(isCompatible(entityTypeId), cursedSpirit, tagAllowsCoreLoss, BodyPart.TORSO);
    }

    /**
     * Pure form of the rule so it can be checked from plain flags; keeps the same head, limb and
     * torso order as the entity overload.
     */
    static boolean isCoreLossSurvivable(boolean compatible, boolean cursedSpirit,
                                        boolean tagAllowsCoreLoss, BodyPart depletedPart) {
        if (depletedPart == BodyPart.HEAD) {
            return false;
        }
        if (depletedPart != BodyPart.TORSO) {
            return true;
        }
        return compatible && (cursedSpirit || tagAllowsCoreLoss);
    }

    public static boolean isCursedSpirit(@Nullable Entity entity) {
        return JjcEntityState.isCursedSpirit(entity);
    }

    private static boolean isNotLiving(LivingEntity entity) {
        return entity.m_6095_().m_204039_(entityTypeTag("forge", "not_living"));
    }

    private static boolean isTenShadowsTechnique(LivingEntity entity) {
        return entity.m_6095_().m_204039_(entityTypeTag(JUJUTSUCRAFT_NAMESPACE, "ten_shadows_technique"));
    }

    private static boolean isTagged(LivingEntity entity, String namespace, String path) {
        // Null-safe, unlike isNotLiving and isTenShadowsTechnique, which are only reached with a
        // non-null entity.
        return entity != null && entity.m_6095_().m_204039_(entityTypeTag(namespace, path));
    }

    private static boolean isEntityTypeTagged(@Nullable ResourceLocation entityTypeId, TagKey<EntityType<?>> tag) {
        EntityType<?> entityType = entityTypeId == null ? null : GameContentRegistry.findEntityType(entityTypeId);
        return entityType != null && entityType.m_204039_(tag);
    }

    private static boolean isNaoyaFinalHumanoidForm(@Nullable LivingEntity entity) {
        return JjcBodyEntities.naoyaCursedSpiritForm(entity) == ZENIN_NAOYA_HUMANOID_FORM;
    }

    private static TagKey<EntityType<?>> entityTypeTag(String namespace, String path) {
        return TagKey.m_203882_(Registries.f_256939_, ResourceLocation.fromNamespaceAndPath(namespace, path));
    }

    /**
     * Only the namespace is checked; the path can be anything.
     */
    static boolean isBodyHealthEntityType(@Nullable ResourceLocation entityTypeId) {
        if (entityTypeId == null) {
            return false;
        }
        String namespace = entityTypeId.m_135827_();
        return JUJUTSUCRAFT_NAMESPACE.equals(namespace) || JJA_NAMESPACE.equals(namespace);
    }

    @Nullable
    private static ResourceLocation parseEntityTypeId(@Nullable String entityTypeId) {
        if (entityTypeId == null || entityTypeId.isBlank()) {
            return null;
        }
        return entityTypeId.contains(":")
                ? ResourceLocation.m_135820_(entityTypeId)
                : ResourceLocation.m_135820_(JUJUTSUCRAFT_NAMESPACE + ":" + entityTypeId);
    }

    @Nullable
    private static ResourceLocation entityTypeId(@Nullable LivingEntity entity) {
        return entity == null ? null : GameContentRegistry.id(entity.m_6095_());
    }
}
