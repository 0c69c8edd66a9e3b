// Stand-in for Minecraft's net.minecraft.sounds.SoundEvents: only the members this mod calls.
package net.minecraft.sounds;

import net.minecraft.core.Holder;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

public final class SoundEvents {
    public static final Holder.Reference<SoundEvent> f_12490_ = register("item.armor.equip_generic");

    private SoundEvents() {
    }

    private static Holder.Reference<SoundEvent> register(String name) {
        ResourceLocation location = new ResourceLocation(name);
        // Makes a bare holder, where the game registers the sound in a registry.
        return new Holder.Reference<>(ResourceKey.m_135785_(Registries.f_256840_, location), SoundEvent.m_262824_(location));
    }
}
