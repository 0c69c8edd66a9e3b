// Stand-in for Forge's net.minecraftforge.common.capabilities.CapabilityProvider: gathers capabilities through
// AttachCapabilitiesEvent on MinecraftForge.EVENT_BUS the first time they are asked for. Owners either extend it, or
// call the static helpers (lookup, invalidate, serialize, deserialize) with themselves as the owner.
package net.minecraftforge.common.capabilities;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import com.google.common.collect.MapMaker;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.common.util.LazyOptional;
import net.minecraftforge.event.AttachCapabilitiesEvent;

public abstract class CapabilityProvider<B> implements ICapabilityProvider {
    private static final Map<Object, Attached> ATTACHED = new MapMaker().weakKeys().makeMap();

    private static final class Attached {
        final Map<ResourceLocation, ICapabilityProvider> providers;
        final List<Runnable> invalidators;
        boolean valid = true;

        Attached(Map<ResourceLocation, ICapabilityProvider> providers, List<Runnable> invalidators) {
            this.providers = providers;
            this.invalidators = invalidators;
        }
    }

    private final Class<B> baseClass;

    protected CapabilityProvider(Class<B> baseClass) {
        this.baseClass = baseClass;
    }

    /**
     * A second call reuses the providers gathered the first time instead of posting
     * AttachCapabilitiesEvent again, unlike Forge, which gathers afresh on each call.
     */
    protected final void gatherCapabilities() {
        attached(this, baseClass);
    }

    @Override
    public <T> LazyOptional<T> getCapability(Capability<T> cap, Direction side) {
        return lookup(this, baseClass, cap, side);
    }

    public void invalidateCaps() {
        invalidate(this);
    }

    public void reviveCaps() {
        Attached attached = ATTACHED.get(this);
        if (attached != null) {
            attached.valid = true;
        }
    }

    protected final CompoundTag serializeCaps() {
        return serialize(this, baseClass);
    }

    protected final void deserializeCaps(CompoundTag tag) {
        deserialize(this, baseClass, tag);
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static Attached attached(Object owner, Class<?> baseClass) {
        Attached existing = ATTACHED.get(owner);
        if (existing != null) {
            return existing;
        }
        AttachCapabilitiesEvent<?> event = new AttachCapabilitiesEvent(baseClass, owner);
        MinecraftForge.EVENT_BUS.post(event);
        Attached attached = new Attached(new LinkedHashMap<>(event.getCapabilities()), new ArrayList<>(event.getListeners()));
        Attached raced = ATTACHED.putIfAbsent(owner, attached);
        return raced != null ? raced : attached;
    }

    /** The first present capability among those attached to owner (gathered once, as baseClass). */
    public static <T> LazyOptional<T> lookup(Object owner, Class<?> baseClass, Capability<T> cap, Direction side) {
        Attached attached = attached(owner, baseClass);
        if (!attached.valid) {
            return LazyOptional.empty();
        }
        for (ICapabilityProvider provider : attached.providers.values()) {
            LazyOptional<T> result = provider.getCapability(cap, side);
            if (result.isPresent()) {
                return result;
            }
        }
        return LazyOptional.empty();
    }

    /** Runs the invalidation listeners given at attach time; later lookups return empty until revived. */
    public static void invalidate(Object owner) {
        Attached attached = ATTACHED.get(owner);
        if (attached != null && attached.valid) {
            attached.valid = false;
            attached.invalidators.forEach(Runnable::run);
        }
    }

    @SuppressWarnings("unchecked")
    public static CompoundTag serialize(Object owner, Class<?> baseClass) {
        CompoundTag tag = new CompoundTag();
        for (Map.Entry<ResourceLocation, ICapabilityProvider> entry : attached(owner, baseClass).providers.entrySet()) {
            if (entry.getValue() instanceof ICapabilitySerializable<?> serializable) {
                tag.m_128365_(entry.getKey().toString(), serializable.serializeNBT());
            }
        }
        return tag;
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    public static void deserialize(Object owner, Class<?> baseClass, CompoundTag tag) {
        for (Map.Entry<ResourceLocation, ICapabilityProvider> entry : attached(owner, baseClass).providers.entrySet()) {
            String key = entry.getKey().toString();
            if (entry.getValue() instanceof ICapabilitySerializable serializable && tag.m_128441_(key)) {
                Tag value = tag.m_128423_(key);
                serializable.deserializeNBT(value);
            }
        }
    }
}
