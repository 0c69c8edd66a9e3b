// Stand-in for JujutsuCraft's net.mcreator.jujutsucraft.init.JujutsucraftModItems: only the members this mod calls.
// Registers, under jujutsucraft:<id>, the items this mod names by id, as JujutsuCraft does: plain items, armor
// pieces (ids ending in _helmet, _chestplate, _leggings, _boots) as ArmorItem, the black rope as BlackRopeItem.
package net.mcreator.jujutsucraft.init;

import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.function.Supplier;

import net.mcreator.jujutsucraft.item.BlackRopeItem;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.Item;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegisterEvent;

@Mod.EventBusSubscriber(modid = "jujutsucraft", bus = Mod.EventBusSubscriber.Bus.MOD)
public class JujutsucraftModItems {
    private static final Map<String, Item> ITEMS = new LinkedHashMap<>();

    public static final Supplier<Item> DEATH_PAINTING = item("death_painting");
    public static final Supplier<Item> EXECUTIONERS_SWORD = item("executioners_sword");
    public static final Supplier<Item> FESTER_LIFE_BLADE = item("fester_life_blade");
    public static final Supplier<Item> GAVEL_LONG = item("gavel_long");
    public static final Supplier<Item> LOUDSPEAKER = item("loudspeaker");
    public static final Supplier<Item> PLAYFUL_CLOUD = item("playful_cloud");
    public static final Supplier<Item> SPLIT_SOUL_KATANA = item("split_soul_katana");
    public static final Supplier<Item> SUKUNA_BODY_CHESTPLATE = item("sukuna_body_chestplate");

    private static final String[] IDS = {
            "black_rope", "blindfold_bandage_helmet", "claws", "confiscation", "copied_cursed_technique",
            "cursed_technique_changer", "cursed_technique_starter", "daitengu_fan", "death_painting",
            "divine_dog_white_spawn_egg", "dragon_bone", "executioners_sword", "fester_life_blade",
            "garuda_item", "garuda_item_ball", "gavel", "gavel_big", "gavel_long", "great_serpent_spawn_egg",
            "hanami_eye_helmet", "hanami_hand", "hiten", "inverted_spear_of_heaven", "itadori_arm",
            "item_doll", "item_master_domain_expansion", "item_master_reverse_cursed_technique",
            "kitchen_knife", "knife", "loudspeaker", "mahito_hand_1", "mahito_hand_2",
            "mahoraga_body_helmet", "mahoraga_wheel_helmet", "max_elephant_spawn_egg",
            "mythical_beast_amber_helmet", "naginata", "nail", "nue_spawn_egg", "nyoi_staff",
            "pendant_todo_aoi", "piercing_ox_spawn_egg", "playful_cloud", "profession_changer",
            "recommendation_2", "rika_body_helmet", "scissors", "sickle", "slaughter_demon",
            "split_soul_katana", "sukuna_body_chestplate", "sukuna_finger", "sunglasses_helmet",
            "supreme_martial_solution", "sword_black", "uniform_gojo_helmet", "weapon_nanami"
    };

    static {
        for (String id : IDS) {
            item(id);
        }
    }

    private static Supplier<Item> item(String id) {
        Item item = ITEMS.computeIfAbsent(id, JujutsucraftModItems::create);
        return () -> item;
    }

    private static Item create(String id) {
        if (id.equals("black_rope")) {
            return new BlackRopeItem();
        }
        for (ArmorItem.Type type : ArmorItem.Type.values()) {
            String suffix = "_" + type.name().toLowerCase(Locale.ROOT);
            if (id.endsWith(suffix)) {
                String material = id.substring(0, id.length() - suffix.length());
                return new ArmorItem(() -> material, type, new Item.Properties());
            }
        }
        return new Item(new Item.Properties());
    }

    @SubscribeEvent
    public static void register(RegisterEvent event) {
        event.register(ForgeRegistries.Keys.ITEMS,
                helper -> ITEMS.forEach((id, item) -> helper.register(ResourceLocation.fromNamespaceAndPath("jujutsucraft", id), item)));
    }
}
