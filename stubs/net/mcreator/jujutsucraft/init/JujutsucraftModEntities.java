// Stand-in for JujutsuCraft's net.mcreator.jujutsucraft.init.JujutsucraftModEntities: only the members this mod calls.
// Registers, under jujutsucraft:<id>, the entity types this mod names by id, as JujutsuCraft does: with the
// stand-in entity class named after the id where there is one, else a plain mob.
package net.mcreator.jujutsucraft.init;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Supplier;

import net.mcreator.jujutsucraft.entity.BlueEntity;
import net.mcreator.jujutsucraft.entity.BulletCannonProjectileEntity;
import net.mcreator.jujutsucraft.entity.CockroachLarvaEntity;
import net.mcreator.jujutsucraft.entity.CursedSpiritGrade01Entity;
import net.mcreator.jujutsucraft.entity.DivineDogBlackEntity;
import net.mcreator.jujutsucraft.entity.DivineDogTotalityEntity;
import net.mcreator.jujutsucraft.entity.DivineDogWhiteEntity;
import net.mcreator.jujutsucraft.entity.Doll1Entity;
import net.mcreator.jujutsucraft.entity.EightHandledSwordDivergentSilaDivineGeneralMahoragaEntity;
import net.mcreator.jujutsucraft.entity.EntityAttackSlashEntity;
import net.mcreator.jujutsucraft.entity.EntityAttackStrikeEntity;
import net.mcreator.jujutsucraft.entity.EntityReceiptEntity;
import net.mcreator.jujutsucraft.entity.EntitySlashEntity;
import net.mcreator.jujutsucraft.entity.FrameEntity;
import net.mcreator.jujutsucraft.entity.GarudaEntity;
import net.mcreator.jujutsucraft.entity.GreatSerpentEntity;
import net.mcreator.jujutsucraft.entity.MaxElephantEntity;
import net.mcreator.jujutsucraft.entity.MergedBeastAgitoEntity;
import net.mcreator.jujutsucraft.entity.MoonDregsEntity;
import net.mcreator.jujutsucraft.entity.NueEntity;
import net.mcreator.jujutsucraft.entity.PiercingOxEntity;
import net.mcreator.jujutsucraft.entity.ProjectileSlashEntity;
import net.mcreator.jujutsucraft.entity.PurpleEntity;
import net.mcreator.jujutsucraft.entity.RabbitEscapeEntity;
import net.mcreator.jujutsucraft.entity.RedEntity;
import net.mcreator.jujutsucraft.entity.RoundDeerEntity;
import net.mcreator.jujutsucraft.entity.RozetsuShikigamiEntity;
import net.mcreator.jujutsucraft.entity.RozetsuShikigamiVessel2Entity;
import net.mcreator.jujutsucraft.entity.RozetsuShikigamiVesselEntity;
import net.mcreator.jujutsucraft.entity.ShikigamiHeterocephalusGlaberEntity;
import net.mcreator.jujutsucraft.entity.ShikigamiPterosaurEntity;
import net.mcreator.jujutsucraft.entity.SukunaEntity;
import net.mcreator.jujutsucraft.entity.WoodenBall1Entity;
import net.mcreator.jujutsucraft.entity.WoodenSpear1Entity;
import net.mcreator.jujutsucraft.entity.WoodenSpear2Entity;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.level.Level;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegisterEvent;

@Mod.EventBusSubscriber(modid = "jujutsucraft", bus = Mod.EventBusSubscriber.Bus.MOD)
public class JujutsucraftModEntities {
    private static final Map<String, EntityType<?>> TYPES = new LinkedHashMap<>();

    public static final Supplier<EntityType<CockroachLarvaEntity>> COCKROACH_LARVA =
            type("cockroach_larva", CockroachLarvaEntity::new);
    public static final Supplier<EntityType<EntityAttackSlashEntity>> ENTITY_ATTACK_SLASH =
            type("entity_attack_slash", EntityAttackSlashEntity::new);
    public static final Supplier<EntityType<EntityAttackStrikeEntity>> ENTITY_ATTACK_STRIKE =
            type("entity_attack_strike", EntityAttackStrikeEntity::new);

    /** Ids with no stand-in entity class of their own. */
    private static final String[] PLAIN = {
            "bathynomus_giganteus", "black_hole", "body_repel", "bullet_eye", "bullet_skull", "bullet_tooth",
            "choso", "cockroaches", "domain_expansion_entity", "earthen_insect_trance", "ember_insect",
            "energy_ball_white", "entity_crack", "entity_crystal", "entity_doors", "entity_eye_ranta",
            "entity_hand", "entity_jacobs_ladder_circle", "entity_mahito_hand_3",
            "entity_projection_sorcery", "entity_scissors", "entity_tornado", "entity_tree_hanami",
            "entity_water", "eso", "fist", "flame_arrow", "flame_tiger", "foot", "fox_fire", "gravestone_3",
            "hanako_hand", "hanami", "ice_spear", "ice_spear_2", "kaichi", "kechizu", "liquid_metal",
            "meteor", "needle", "pure_love_cannon", "rock_fragment", "ryu", "sea_serpent",
            "sea_serpent_mini", "slicing_exorcism", "stevenson_screen", "tiger_funeral", "toad",
            "true_sphere", "uzumaki"
    };

    static {
        type("blue", BlueEntity::new);
        type("bullet_cannon_projectile", BulletCannonProjectileEntity::new);
        type("cursed_spirit_grade_01", CursedSpiritGrade01Entity::new);
        type("divine_dog_black", DivineDogBlackEntity::new);
        type("divine_dog_totality", DivineDogTotalityEntity::new);
        type("divine_dog_white", DivineDogWhiteEntity::new);
        type("doll_1", Doll1Entity::new);
        type("eight_handled_sword_divergent_sila_divine_general_mahoraga", EightHandledSwordDivergentSilaDivineGeneralMahoragaEntity::new);
        type("entity_receipt", EntityReceiptEntity::new);
        type("entity_slash", EntitySlashEntity::new);
        type("frame", FrameEntity::new);
        type("garuda", GarudaEntity::new);
        type("great_serpent", GreatSerpentEntity::new);
        type("max_elephant", MaxElephantEntity::new);
        type("merged_beast_agito", MergedBeastAgitoEntity::new);
        type("moon_dregs", MoonDregsEntity::new);
        type("nue", NueEntity::new);
        type("piercing_ox", PiercingOxEntity::new);
        type("projectile_slash", ProjectileSlashEntity::new);
        type("purple", PurpleEntity::new);
        type("rabbit_escape", RabbitEscapeEntity::new);
        type("red", RedEntity::new);
        type("round_deer", RoundDeerEntity::new);
        type("rozetsu_shikigami", RozetsuShikigamiEntity::new);
        type("rozetsu_shikigami_vessel", RozetsuShikigamiVesselEntity::new);
        type("rozetsu_shikigami_vessel_2", RozetsuShikigamiVessel2Entity::new);
        type("shikigami_heterocephalus_glaber", ShikigamiHeterocephalusGlaberEntity::new);
        type("shikigami_pterosaur", ShikigamiPterosaurEntity::new);
        type("sukuna", SukunaEntity::new);
        type("wooden_ball_1", WoodenBall1Entity::new);
        type("wooden_spear_1", WoodenSpear1Entity::new);
        type("wooden_spear_2", WoodenSpear2Entity::new);
        for (String id : PLAIN) {
            type(id, PlainEntity::new);
        }
    }

    private static <T extends Entity> Supplier<EntityType<T>> type(String id, EntityType.EntityFactory<T> factory) {
        EntityType<T> type = EntityType.Builder.<T>m_20704_(factory, MobCategory.MISC).m_20712_(id);
        TYPES.put(id, type);
        return () -> type;
    }

    /**
     * No attributes are registered for these entity types here, unlike JujutsuCraft, which
     * registers them in an EntityAttributeCreationEvent handler.
     */
    @SubscribeEvent
    public static void register(RegisterEvent event) {
        event.register(ForgeRegistries.Keys.ENTITY_TYPES,
                helper -> TYPES.forEach((id, type) -> helper.register(ResourceLocation.fromNamespaceAndPath("jujutsucraft", id), type)));
    }

    private static final class PlainEntity extends PathfinderMob {
        PlainEntity(EntityType<PlainEntity> type, Level level) {
            super(type, level);
        }
    }
}
