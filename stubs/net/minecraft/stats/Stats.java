// Stand-in for Minecraft's net.minecraft.stats.Stats: only the members this mod calls.
package net.minecraft.stats;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;

public final class Stats {
    public static final StatType<Item> f_12982_ = new StatType<>("used");
    public static final StatType<ResourceLocation> f_12988_ = new StatType<>("custom");

    /**
     * These are bare locations, where the game also registers each as a custom stat.
     */
    public static final ResourceLocation f_12929_ = new ResourceLocation("damage_dealt_absorbed");
    public static final ResourceLocation f_12930_ = new ResourceLocation("damage_dealt_resisted");
    public static final ResourceLocation f_12931_ = new ResourceLocation("damage_taken");
    public static final ResourceLocation f_12933_ = new ResourceLocation("damage_absorbed");
    public static final ResourceLocation f_12934_ = new ResourceLocation("damage_resisted");

    private Stats() {
    }
}
