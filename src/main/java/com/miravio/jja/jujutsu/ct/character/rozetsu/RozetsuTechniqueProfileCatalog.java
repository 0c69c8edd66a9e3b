/*
 * Maps a held item or a curse technique id to one of two fixed technique profiles. The finger item
 * and id 1 give the Sukuna profile with skill 105, and the death painting and id 10 give the Choso
 * profile with skill 1005. Both resolveItem overloads build a new profile through the same private
 * factories, so item and id lookups agree. The record's compact constructor passes every skill id
 * through normalizeSkillId, so a profile for technique 1 never stores a combo id from 111 to 113.
 */
package com.miravio.jja.jujutsu.ct.character.rozetsu;

import com.miravio.jja.world.content.GameContentRegistry;
import com.miravio.jja.world.jjc.content.JjcItem;
import com.miravio.jja.world.jjc.content.JjcItems;
import com.miravio.jja.world.jjc.entity.JjcEntityType;
import com.miravio.jja.world.jjc.entity.JjcEntityTypes;

import javax.annotation.Nullable;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.ItemStack;

final class RozetsuTechniqueProfileCatalog {
    private static final int SUKUNA_TECHNIQUE_ID = 1;
    private static final int SUKUNA_DISMANTLE_PROFILE_SKILL_ID = 105;
    private static final int SUKUNA_COMBO_SKILL_FIRST = 111;
    private static final int SUKUNA_COMBO_SKILL_LAST = 113;
    private static final int CHOSO_TECHNIQUE_ID = 10;
    private static final int CHOSO_PROFILE_SKILL_ID = 1005;

    private RozetsuTechniqueProfileCatalog() {
    }

    /**
     * A null stack, or one for which m_41619_ holds, returns null before any item check. The
     * finger is tested before the death painting, and any other item gives null.
     */
    static @Nullable ItemTechniqueProfile resolveItem(@Nullable ItemStack itemStack) {
        if (itemStack == null || itemStack.m_41619_()) {
            return null;
        }
        if (itemStack.m_150930_(JjcItems.get(JjcItem.SUKUNA_FINGER))) {
            return sukunaItemProfile();
        }
        if (itemStack.m_150930_(JjcItems.get(JjcItem.DEATH_PAINTING))) {
            return chosoItemProfile();
        }
        return null;
    }

    /**
     * Id-based counterpart of the item overload. Any id other than 1 or 10 returns null.
     */
    static @Nullable ItemTechniqueProfile resolveItem(int curseTechniqueId) {
        return switch (curseTechniqueId) {
            case SUKUNA_TECHNIQUE_ID -> sukunaItemProfile();
            case CHOSO_TECHNIQUE_ID -> chosoItemProfile();
            default -> null;
        };
    }

    // Sukuna's combo skills all share the dismantle profile.
    static int normalizeSkillId(int curseTechniqueId, int profileSkillId) {
        // Both bounds are inclusive and the remap applies only to technique 1. For example, (1,
        // 112) returns 105, while (10, 112) returns 112 unchanged.
        if (curseTechniqueId == SUKUNA_TECHNIQUE_ID
                && profileSkillId >= SUKUNA_COMBO_SKILL_FIRST
                && profileSkillId <= SUKUNA_COMBO_SKILL_LAST) {
            return SUKUNA_DISMANTLE_PROFILE_SKILL_ID;
        }
        return profileSkillId;
    }

    /**
     * The entity type is looked up on every call, and the type's m_20676_ component is used as the
     * source name.
     */
    private static ItemTechniqueProfile sukunaItemProfile() {
        EntityType<?> entityType = JjcEntityTypes.get(JjcEntityType.SUKUNA);
        return new ItemTechniqueProfile(
                SUKUNA_TECHNIQUE_ID,
                entityTypeId(entityType),
                entityType.m_20676_(),
                SUKUNA_DISMANTLE_PROFILE_SKILL_ID);
    }

    private static ItemTechniqueProfile chosoItemProfile() {
        EntityType<?> entityType = JjcEntityTypes.get(JjcEntityType.CHOSO);
        return new ItemTechniqueProfile(
                CHOSO_TECHNIQUE_ID,
                entityTypeId(entityType),
                entityType.m_20676_(),
                CHOSO_PROFILE_SKILL_ID);
    }

    /**
     * A type that GameContentRegistry cannot identify gives an empty string, so the record never
     * holds a null id.
     */
    private static String entityTypeId(EntityType<?> entityType) {
        ResourceLocation entityTypeId = GameContentRegistry.id(entityType);
        return entityTypeId == null ? "" : entityTypeId.toString();
    }

    record ItemTechniqueProfile(
            int curseTechniqueId,
            String sourceEntityTypeId,
            Component sourceName,
            int profileSkillId) {
        /**
         * Even callers that build the record directly are normalized: new ItemTechniqueProfile(1,
         * id, name, 113) stores 105.
         */
        ItemTechniqueProfile {
            profileSkillId = normalizeSkillId(curseTechniqueId, profileSkillId);
        }
    }
}
