// Stand-in for JujutsuCraft's net.mcreator.jujutsucraft.init.JujutsucraftModParticleTypes: only the members this mod calls.
// Registers, under jujutsucraft:<id>, the particle types this mod names by id, as JujutsuCraft does.
package net.mcreator.jujutsucraft.init;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Supplier;

import net.minecraft.core.particles.SimpleParticleType;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegisterEvent;

@Mod.EventBusSubscriber(modid = "jujutsucraft", bus = Mod.EventBusSubscriber.Bus.MOD)
public class JujutsucraftModParticleTypes {
    private static final Map<String, SimpleParticleType> TYPES = new LinkedHashMap<>();

    public static final Supplier<SimpleParticleType> PARTICLE_BLUE = particle("particle_blue");
    public static final Supplier<SimpleParticleType> PARTICLE_RED = particle("particle_red");

    private static final String[] IDS = {
            "particle_black_flash_1", "particle_blood_red", "particle_blue", "particle_curse_power_blue",
            "particle_curse_power_green", "particle_curse_power_orange", "particle_curse_power_purple",
            "particle_curse_power_red", "particle_curse_power_white", "particle_flower", "particle_red",
            "particle_shock_hit", "particle_thunder_purple", "particle_water"
    };

    static {
        for (String id : IDS) {
            particle(id);
        }
    }

    private static Supplier<SimpleParticleType> particle(String id) {
        SimpleParticleType type = TYPES.computeIfAbsent(id, key -> new SimpleParticleType(false));
        return () -> type;
    }

    @SubscribeEvent
    public static void register(RegisterEvent event) {
        event.register(ForgeRegistries.Keys.PARTICLE_TYPES,
                helper -> TYPES.forEach((id, type) -> helper.register(ResourceLocation.fromNamespaceAndPath("jujutsucraft", id), type)));
    }
}
