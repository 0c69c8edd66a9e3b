// Stand-in for Minecraft's net.minecraft.network.syncher.EntityDataSerializers: only the members this mod calls.
package net.minecraft.network.syncher;

import java.util.Optional;
import java.util.UUID;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.item.ItemStack;

public final class EntityDataSerializers {
    public static final EntityDataSerializer<Integer> f_135028_ = new EntityDataSerializer<>(value -> value);
    public static final EntityDataSerializer<Long> f_244073_ = new EntityDataSerializer<>(value -> value);
    public static final EntityDataSerializer<Float> f_135029_ = new EntityDataSerializer<>(value -> value);
    public static final EntityDataSerializer<String> f_135030_ = new EntityDataSerializer<>(value -> value);
    public static final EntityDataSerializer<ItemStack> f_135033_ = new EntityDataSerializer<>(value -> value == null ? null : value.m_41777_());
    public static final EntityDataSerializer<Boolean> f_135035_ = new EntityDataSerializer<>(value -> value);
    public static final EntityDataSerializer<Optional<UUID>> f_135041_ = new EntityDataSerializer<>(value -> value);
    public static final EntityDataSerializer<CompoundTag> f_135042_ = new EntityDataSerializer<>(value -> value == null ? null : value.m_6426_());

    private EntityDataSerializers() {
    }
}
