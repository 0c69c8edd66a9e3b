// Stand-in for Minecraft's net.minecraft.world.entity.ai.attributes.Attributes: only the members this mod calls.
package net.minecraft.world.entity.ai.attributes;

/**
 * Unlike Minecraft, these attributes are built here without being registered in the built-in
 * attribute registry.
 */
public class Attributes {
    public static final Attribute f_22276_ = new RangedAttribute("attribute.name.generic.max_health", 20.0D, 1.0D, 1024.0D);
    public static final Attribute f_22281_ = new RangedAttribute("attribute.name.generic.attack_damage", 2.0D, 0.0D, 2048.0D);
    public static final Attribute f_22284_ = new RangedAttribute("attribute.name.generic.armor", 0.0D, 0.0D, 30.0D);
    public static final Attribute f_22285_ = new RangedAttribute("attribute.name.generic.armor_toughness", 0.0D, 0.0D, 20.0D);

    private Attributes() {
    }
}
