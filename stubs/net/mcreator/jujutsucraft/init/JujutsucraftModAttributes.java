// Stand-in for JujutsuCraft's net.mcreator.jujutsucraft.init.JujutsucraftModAttributes: only the members this mod calls.
// Its attributes are registered under jujutsucraft:<name> when the attribute registry is built, as JujutsuCraft does.
package net.mcreator.jujutsucraft.init;

import java.util.function.Supplier;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegisterEvent;

@Mod.EventBusSubscriber(bus = Mod.EventBusSubscriber.Bus.MOD)
public class JujutsucraftModAttributes {
    private static final Attribute SIZE_ATTRIBUTE = new Attribute("attribute.jujutsucraft.size", 1.0D) {
    };
    public static final Supplier<Attribute> SIZE = () -> SIZE_ATTRIBUTE;
    private static final Attribute ANIMATION_1 = new Attribute("attribute.jujutsucraft.animation_1", 0.0D) {
    };
    private static final Attribute ANIMATION_2 = new Attribute("attribute.jujutsucraft.animation_2", 0.0D) {
    };
    private static final Attribute PROFESSION = new Attribute("attribute.jujutsucraft.profession", 0.0D) {
    };

    @SubscribeEvent
    public static void register(RegisterEvent event) {
        event.register(ForgeRegistries.Keys.ATTRIBUTES, helper -> {
            helper.register(ResourceLocation.fromNamespaceAndPath("jujutsucraft", "size"), SIZE_ATTRIBUTE);
            helper.register(ResourceLocation.fromNamespaceAndPath("jujutsucraft", "animation_1"), ANIMATION_1);
            helper.register(ResourceLocation.fromNamespaceAndPath("jujutsucraft", "animation_2"), ANIMATION_2);
            helper.register(ResourceLocation.fromNamespaceAndPath("jujutsucraft", "profession"), PROFESSION);
        });
    }
}
