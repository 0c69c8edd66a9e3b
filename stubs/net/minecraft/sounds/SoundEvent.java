// Stand-in for Minecraft's net.minecraft.sounds.SoundEvent: only the members this mod calls.
package net.minecraft.sounds;

import net.minecraft.resources.ResourceLocation;

public class SoundEvent {
    private final ResourceLocation location;

    private SoundEvent(ResourceLocation location) {
        this.location = location;
    }

    public static SoundEvent m_262824_(ResourceLocation location) {
        return new SoundEvent(location);
    }

    public static SoundEvent m_262856_(ResourceLocation location, float range) {
        // Ignores range, which the game keeps as a fixed hearing distance.
        return new SoundEvent(location);
    }

    public ResourceLocation m_11660_() {
        return location;
    }
}
