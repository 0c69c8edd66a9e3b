// Stand-in for JujutsuCraft's net.mcreator.jujutsucraft.init.JujutsucraftModEntities: only the members this mod calls.
package net.mcreator.jujutsucraft.init;

import java.util.function.Supplier;

import net.mcreator.jujutsucraft.entity.CockroachLarvaEntity;
import net.mcreator.jujutsucraft.entity.EntityAttackSlashEntity;
import net.mcreator.jujutsucraft.entity.EntityAttackStrikeEntity;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;

public class JujutsucraftModEntities {
    public static final Supplier<EntityType<CockroachLarvaEntity>> COCKROACH_LARVA =
            type(EntityType.Builder.<CockroachLarvaEntity>m_20704_(CockroachLarvaEntity::new, MobCategory.MISC)
                    .m_20712_("cockroach_larva"));
    public static final Supplier<EntityType<EntityAttackSlashEntity>> ENTITY_ATTACK_SLASH =
            type(EntityType.Builder.<EntityAttackSlashEntity>m_20704_(EntityAttackSlashEntity::new, MobCategory.MISC)
                    .m_20712_("entity_attack_slash"));
    public static final Supplier<EntityType<EntityAttackStrikeEntity>> ENTITY_ATTACK_STRIKE =
            type(EntityType.Builder.<EntityAttackStrikeEntity>m_20704_(EntityAttackStrikeEntity::new, MobCategory.MISC)
                    .m_20712_("entity_attack_strike"));

    private static <T extends Entity> Supplier<EntityType<T>> type(EntityType<T> type) {
        return () -> type;
    }
}
