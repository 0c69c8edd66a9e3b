// Stand-in for Minecraft's net.minecraft.world.effect.MobEffect: only the members this mod calls.
package net.minecraft.world.effect;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;
import java.util.function.Consumer;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraftforge.client.extensions.common.IClientMobEffectExtensions;

public class MobEffect {
    private static final Map<String, MobEffect> BY_KEY = new java.util.concurrent.ConcurrentHashMap<>();
    private static final java.util.concurrent.atomic.AtomicInteger NEXT_KEY = new java.util.concurrent.atomic.AtomicInteger();

    /**
     * Keys follow construction order within a run; Minecraft identifies effects by registry id.
     */
    private final String key = "effect#" + NEXT_KEY.incrementAndGet();
    private final MobEffectCategory category;
    private final int color;
    private final Map<Attribute, AttributeModifier> attributeModifiers = new LinkedHashMap<>();

    protected MobEffect(MobEffectCategory category, int color) {
        this.category = category;
        this.color = color;
        BY_KEY.put(this.key, this);
    }

    static String keyOf(MobEffect effect) {
        return effect == null ? "" : effect.key;
    }

    static MobEffect byKey(String key) {
        return BY_KEY.get(key);
    }

    public void m_6742_(LivingEntity entity, int amplifier) {
    }

    /**
     * Always false, so m_6742_ never runs from a tick; Minecraft ticks effects such as poison
     * periodically.
     */
    public boolean m_6584_(int duration, int amplifier) {
        return false;
    }

    public String m_19481_() {
        return "effect.unknown";
    }

    public MobEffect m_19472_(Attribute attribute, String uuid, double amount, AttributeModifier.Operation operation) {
        this.attributeModifiers.put(attribute, new AttributeModifier(UUID.fromString(uuid), "effect", amount, operation));
        return this;
    }

    public double m_7048_(int amplifier, AttributeModifier modifier) {
        return modifier.m_22218_() * (amplifier + 1);
    }

    public void initializeClient(Consumer<IClientMobEffectExtensions> consumer) {
    }
}
