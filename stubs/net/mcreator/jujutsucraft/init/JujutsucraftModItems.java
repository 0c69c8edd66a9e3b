// Stand-in for JujutsuCraft's net.mcreator.jujutsucraft.init.JujutsucraftModItems: only the members this mod calls.
package net.mcreator.jujutsucraft.init;

import java.util.function.Supplier;

import net.minecraft.world.item.Item;

public class JujutsucraftModItems {
    public static final Supplier<Item> DEATH_PAINTING = item();
    public static final Supplier<Item> EXECUTIONERS_SWORD = item();
    public static final Supplier<Item> FESTER_LIFE_BLADE = item();
    public static final Supplier<Item> GAVEL_LONG = item();
    public static final Supplier<Item> LOUDSPEAKER = item();
    public static final Supplier<Item> PLAYFUL_CLOUD = item();
    public static final Supplier<Item> SPLIT_SOUL_KATANA = item();
    public static final Supplier<Item> SUKUNA_BODY_CHESTPLATE = item();

    private static Supplier<Item> item() {
        Item item = new Item(new Item.Properties());
        return () -> item;
    }
}
