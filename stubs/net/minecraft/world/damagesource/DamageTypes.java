// Stand-in for Minecraft's net.minecraft.world.damagesource.DamageTypes: only the members this mod calls.
package net.minecraft.world.damagesource;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

/**
 * Declares only these nine keys, where Minecraft's DamageTypes is an interface with many more.
 */
public class DamageTypes {
    public static final ResourceKey<DamageType> f_268444_ = key("freeze");
    public static final ResourceKey<DamageType> f_268631_ = key("in_fire");
    public static final ResourceKey<DamageType> f_268468_ = key("on_fire");
    public static final ResourceKey<DamageType> f_268684_ = key("lava");
    public static final ResourceKey<DamageType> f_268556_ = key("hot_floor");
    public static final ResourceKey<DamageType> f_268546_ = key("fireball");
    public static final ResourceKey<DamageType> f_268434_ = key("unattributed_fireball");
    public static final ResourceKey<DamageType> f_268612_ = key("in_wall");
    public static final ResourceKey<DamageType> f_268613_ = key("cramming");

    private DamageTypes() {
    }

    static ResourceKey<DamageType> key(String path) {
        return ResourceKey.m_135785_(Registries.f_268580_, ResourceLocation.fromNamespaceAndPath("minecraft", path));
    }
}
