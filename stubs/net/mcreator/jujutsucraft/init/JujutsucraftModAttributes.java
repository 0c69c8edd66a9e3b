// Stand-in for JujutsuCraft's net.mcreator.jujutsucraft.init.JujutsucraftModAttributes: only the members this mod calls.
package net.mcreator.jujutsucraft.init;

import java.util.function.Supplier;

import net.minecraft.world.entity.ai.attributes.Attribute;

public class JujutsucraftModAttributes {
    private static final Attribute SIZE_ATTRIBUTE = new Attribute("attribute.jujutsucraft.size", 1.0D) {
    };
    public static final Supplier<Attribute> SIZE = () -> SIZE_ATTRIBUTE;
}
