/*
 * Decides whether a domain can capture an entity. The public entry point gathers facts about the
 * entity and passes them as plain values to a pure rule method, so the order of the rules can be
 * checked without a world. Those facts are its type tags, whether it is a player, the player's
 * former curse power from the runtime API, the contents of an item entity, persistent-data flags
 * and its registry namespace. The three tag keys are rebuilt on every call from fixed
 * forge-namespace ids.
 */
package com.miravio.jja.feature.jja.domain.de;

import com.miravio.jja.compat.jujutsucraft.JjaJujutsucraftRuntimeApi;

import javax.annotation.Nullable;

import net.mcreator.jujutsucraft.network.JujutsucraftModVariables;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.registries.ForgeRegistries;

public final class DomainCapturableEntityService {
    private static final String KEY_CURSED_SPIRIT = "CursedSpirit";
    private static final String KEY_JUJUTSU_SORCERER = "JujutsuSorcerer";
    private static final String KEY_CURSE_USER = "CurseUser";
    private static final String KEY_SHIKIGAMI = "Shikigami";
    private static final String KEY_CURSE_POWER = "CursePower";
    private static final String KEY_DOMAIN_ATTACK = "DomainAttack";
    private static final String KEY_RANGED_NAME = "NameRanged_ranged";

    private DomainCapturableEntityService() {
    }

    /**
     * Null entities, and entities for which m_213877_ returns true, are rejected before any tag,
     * registry or data lookup.
     */
    public static boolean isCapturableByDomain(@Nullable Entity entity) {
        if (entity == null || entity.m_213877_()) {
            return false;
        }

        // Computed once so that the cast to ItemEntity and the stack check run only for item
        // entities, because the && short-circuits for everything else.
        boolean itemEntity = entity instanceof ItemEntity;
        return isCapturableByDomainForState(
                entity.m_6095_().m_204039_(noCursePowerEntityTag()),
                entity instanceof Player,
                resolvePlayerFormerCursePower(entity),
                entity instanceof LivingEntity,
                itemEntity,
                itemEntity && isCursedEnergyItem(((ItemEntity) entity).m_32055_()),
                isTechniqueConstruct(entity),
                isJujutsucraftCursedEnergyEntity(entity)
        );
    }

    /**
     * The rules run in a fixed order and the first match wins. The no_curse_power tag excludes
     * everything. Players depend only on former curse power, and item entities only on their
     * stack. Constructs and jujutsucraft entities always pass, and anything else passes only if
     * living. Example: a tagged player with power 5 gives false, because the tag check runs first.
     */
    static boolean isCapturableByDomainForState(
            boolean noCursePowerTagged,
            boolean player,
            double playerFormerCursePower,
            boolean living,
            boolean itemEntity,
            boolean cursedEnergyItem,
            boolean techniqueConstruct,
            boolean jujutsucraftCursedEnergyEntity
    ) {
        if (noCursePowerTagged) {
            return false;
        }
        if (player) {
            // The test is strictly positive, so a player whose former curse power is 0 or negative
            // cannot be captured.
            return playerFormerCursePower > 0.0D;
        }
        if (itemEntity) {
            return cursedEnergyItem;
        }
        if (techniqueConstruct || jujutsucraftCursedEnergyEntity) {
            return true;
        }
        return living;
    }

    private static double resolvePlayerFormerCursePower(Entity entity) {
        JujutsucraftModVariables.PlayerVariables variables = JjaJujutsucraftRuntimeApi.jjaGetPlayerVariables(entity);
        // When no player variables are found, the value is 1.0, so a player whose variables cannot
        // be resolved still counts as having curse power and stays capturable.
        return variables == null ? 1.0D : variables.PlayerCursePowerFormer;
    }

    /**
     * Any one of four signals marks a construct: the ranged_ammo type tag, a true DomainAttack
     * flag, a nonzero NameRanged_ranged number, or a nonblank owner UUID from the runtime API.
     */
    private static boolean isTechniqueConstruct(Entity entity) {
        CompoundTag data = entity.getPersistentData();
        return entity.m_6095_().m_204039_(rangedAmmoTag())
                || data.m_128471_(KEY_DOMAIN_ATTACK)
                || data.m_128459_(KEY_RANGED_NAME) != 0.0D
                || !JjaJujutsucraftRuntimeApi.jjaGetOwnerUuid(entity).isBlank();
    }

    /**
     * True when the entity type's registry namespace is jujutsucraft or any of the four role flags
     * is set; a type with no registry key relies on the flags alone.
     */
    private static boolean isJujutsucraftCursedEnergyEntity(Entity entity) {
        ResourceLocation entityId = ForgeRegistries.ENTITY_TYPES.getKey(entity.m_6095_());
        CompoundTag data = entity.getPersistentData();
        return (entityId != null && "jujutsucraft".equals(entityId.m_135827_()))
                || data.m_128471_(KEY_JUJUTSU_SORCERER)
                || data.m_128471_(KEY_CURSE_USER)
                || data.m_128471_(KEY_CURSED_SPIRIT)
                || data.m_128471_(KEY_SHIKIGAMI);
    }

    /**
     * Empty stacks never count. Otherwise the cursed_tool item tag is enough, or else CursePower
     * above zero in the stack's tag, which is read only when m_41782_ is true.
     */
    private static boolean isCursedEnergyItem(ItemStack stack) {
        return !stack.m_41619_()
                && (stack.m_204117_(cursedToolItemTag())
                || stack.m_41782_() && stack.m_41784_().m_128459_(KEY_CURSE_POWER) > 0.0D);
    }

    private static TagKey<EntityType<?>> noCursePowerEntityTag() {
        return TagKey.m_203882_(Registries.f_256939_, ResourceLocation.fromNamespaceAndPath("forge", "no_curse_power"));
    }

    private static TagKey<EntityType<?>> rangedAmmoTag() {
        return TagKey.m_203882_(Registries.f_256939_, ResourceLocation.fromNamespaceAndPath("forge", "ranged_ammo"));
    }

    private static TagKey<Item> cursedToolItemTag() {
        return TagKey.m_203882_(Registries.f_256913_, ResourceLocation.fromNamespaceAndPath("forge", "cursed_tool"));
    }
}
