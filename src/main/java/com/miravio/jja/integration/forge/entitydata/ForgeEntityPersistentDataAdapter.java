/*
 * Stores typed values in the persistent NBT of an entity or block entity under a fixed nesting:
 * persistentData, then "jja", then "components", then the component name, then the key name. It
 * reads, checks, sets, clears, snapshots and restores those values. Each Entity and BlockEntity
 * overload turns a null holder into a default, false, blank capture or no-op, and otherwise
 * forwards to the CompoundTag overload, which does the work. Reads walk the nesting with
 * readNamedCompound, which returns a fresh detached compound for any missing level, so lookups on
 * absent data still succeed. Writes therefore reattach every level from the leaf up, and removals
 * prune levels left empty.
 */
package com.miravio.jja.integration.forge.entitydata;

import com.miravio.jja.world.persistence.EntityPersistentDataPort;
import com.miravio.jja.world.persistence.PersistentComponentSnapshot;
import com.miravio.jja.world.persistence.PersistentDataKey;
import com.miravio.jja.world.persistence.PersistentDataType;

import javax.annotation.Nullable;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.block.entity.BlockEntity;

public final class ForgeEntityPersistentDataAdapter implements EntityPersistentDataPort {
    /**
     * The top-level tag holds everything this adapter writes, and COMPONENTS is the single child
     * under it that holds one compound per component name.
     */
    static final String ROOT = "jja";
    static final String COMPONENTS = "components";

    @Override
    public <T> T get(@Nullable Entity entity, PersistentDataKey<T> key) {
        return entity == null ? key.defaultValue() : get(entity.getPersistentData(), key);
    }

    @Override
    public <T> T get(@Nullable BlockEntity blockEntity, PersistentDataKey<T> key) {
        return blockEntity == null ? key.defaultValue() : get(blockEntity.getPersistentData(), key);
    }

    @Override
    public <T> T get(CompoundTag persistentData, PersistentDataKey<T> key) {
        // A missing component yields an empty compound, so the type check fails and the key's
        // default is returned, the same result as for a null entity.
        CompoundTag component = readComponent(persistentData, key.component());
        return key.type().isStoredIn(component, key.name())
                ? key.type().read(component, key.name())
                : key.defaultValue();
    }

    @Override
    public boolean contains(@Nullable Entity entity, PersistentDataKey<?> key) {
        // A null holder reports false without reading anything.
        return entity != null && contains(entity.getPersistentData(), key);
    }

    @Override
    public boolean contains(@Nullable BlockEntity blockEntity, PersistentDataKey<?> key) {
        return blockEntity != null && contains(blockEntity.getPersistentData(), key);
    }

    @Override
    public boolean contains(CompoundTag persistentData, PersistentDataKey<?> key) {
        return key.type().isStoredIn(readComponent(persistentData, key.component()), key.name());
    }

    @Override
    public <T> void set(@Nullable Entity entity, PersistentDataKey<T> key, @Nullable T value) {
        if (entity != null) {
            set(entity.getPersistentData(), key, value);
        }
    }

    @Override
    public <T> void set(@Nullable BlockEntity blockEntity, PersistentDataKey<T> key, @Nullable T value) {
        if (blockEntity != null) {
            set(blockEntity.getPersistentData(), key, value);
        }
    }

    @Override
    public <T> void set(CompoundTag persistentData, PersistentDataKey<T> key, @Nullable T value) {
        // Null is never written; it removes the key instead, so a later get returns the default
        // and contains returns false.
        if (value == null) {
            clear(persistentData, key);
            return;
        }

        // Any of these levels may be a new detached compound when absent, so the value goes into
        // the leaf first and each level is then put back into its parent. Dropping any of the
        // three puts below would lose the first write to a holder that has no "jja" data yet.
        CompoundTag root = readRoot(persistentData);
        CompoundTag components = readComponents(root);
        CompoundTag component = readNamedCompound(components, key.component());
        key.type().write(component, key.name(), value);
        components.m_128365_(key.component(), component);
        root.m_128365_(COMPONENTS, components);
        persistentData.m_128365_(ROOT, root);
    }

    @Override
    public void clear(@Nullable Entity entity, PersistentDataKey<?> key) {
        if (entity != null) {
            clear(entity.getPersistentData(), key);
        }
    }

    @Override
    public void clear(@Nullable BlockEntity blockEntity, PersistentDataKey<?> key) {
        if (blockEntity != null) {
            clear(blockEntity.getPersistentData(), key);
        }
    }

    @Override
    public void clear(CompoundTag persistentData, PersistentDataKey<?> key) {
        // Follows the same path as set. Removing a key that was never stored still runs and only
        // prunes empty levels.
        CompoundTag root = readRoot(persistentData);
        CompoundTag components = readComponents(root);
        CompoundTag component = readNamedCompound(components, key.component());
        component.m_128473_(key.name());
        // An emptied component is removed rather than stored back, so clearing the last key of a
        // component leaves no empty compound under its name.
        if (component.m_128456_()) {
            components.m_128473_(key.component());
        } else {
            components.m_128365_(key.component(), component);
        }
        writeOrRemoveRoot(persistentData, root, components);
    }

    @Override
    public void clearComponent(@Nullable Entity entity, String component) {
        if (entity != null) {
            clearComponent(entity.getPersistentData(), component);
        }
    }

    @Override
    public void clearComponent(@Nullable BlockEntity blockEntity, String component) {
        if (blockEntity != null) {
            clearComponent(blockEntity.getPersistentData(), component);
        }
    }

    @Override
    public void clearComponent(CompoundTag persistentData, String component) {
        // A capture of a blank tag always reports the component as absent. Restoring that snapshot
        // removes the component and prunes empty levels, and going through capture also applies
        // its name validation.
        PersistentComponentSnapshot absent = capture(new CompoundTag(), component);
        restore(persistentData, absent);
    }

    @Override
    public PersistentComponentSnapshot capture(@Nullable Entity entity, String component) {
        // A null holder is captured from a blank tag, which gives an absent snapshot.
        return capture(entity == null ? new CompoundTag() : entity.getPersistentData(), component);
    }

    @Override
    public PersistentComponentSnapshot capture(@Nullable BlockEntity blockEntity, String component) {
        return capture(blockEntity == null ? new CompoundTag() : blockEntity.getPersistentData(), component);
    }

    @Override
    public PersistentComponentSnapshot capture(CompoundTag persistentData, String component) {
        // Throwaway key, built only so the component name goes through key validation.
        PersistentDataKey.of(component, "validation", PersistentDataType.BOOLEAN);
        CompoundTag components = readComponents(readRoot(persistentData));
        // Only an entry of the compound type counts as present; an entry of any other type under
        // that name is reported as absent with an empty value.
        boolean present = components.m_128425_(component, 10);
        return new PersistentComponentSnapshot(
                component,
                present,
                present ? components.m_128469_(component) : new CompoundTag());
    }

    @Override
    public void restore(@Nullable Entity entity, PersistentComponentSnapshot snapshot) {
        if (entity != null) {
            restore(entity.getPersistentData(), snapshot);
        }
    }

    @Override
    public void restore(@Nullable BlockEntity blockEntity, PersistentComponentSnapshot snapshot) {
        if (blockEntity != null) {
            restore(blockEntity.getPersistentData(), snapshot);
        }
    }

    @Override
    public void restore(CompoundTag persistentData, PersistentComponentSnapshot snapshot) {
        CompoundTag root = readRoot(persistentData);
        CompoundTag components = readComponents(root);
        // A present snapshot replaces the whole component compound, so keys added after the
        // capture are discarded; an absent snapshot deletes the component.
        if (snapshot.present()) {
            components.m_128365_(snapshot.component(), snapshot.value());
        } else {
            components.m_128473_(snapshot.component());
        }
        writeOrRemoveRoot(persistentData, root, components);
    }

    private static CompoundTag readComponent(CompoundTag persistentData, String component) {
        return readNamedCompound(readComponents(readRoot(persistentData)), component);
    }

    private static CompoundTag readRoot(CompoundTag persistentData) {
        return readNamedCompound(persistentData, ROOT);
    }

    private static CompoundTag readComponents(CompoundTag root) {
        return readNamedCompound(root, COMPONENTS);
    }

    /**
     * When the name is missing or not a compound, this returns a new compound that is not attached
     * to parent. Callers that modify the result must put it back.
     */
    private static CompoundTag readNamedCompound(CompoundTag parent, String name) {
        // 10 is the NBT compound tag type id
        return parent.m_128425_(name, 10) ? parent.m_128469_(name) : new CompoundTag();
    }

    /**
     * Pruning runs bottom-up. For example, restoring an absent snapshot of the only component
     * empties components, so "components" is removed from root; if root then holds nothing else,
     * "jja" is removed from persistentData.
     */
    private static void writeOrRemoveRoot(CompoundTag persistentData, CompoundTag root, CompoundTag components) {
        if (components.m_128456_()) {
            root.m_128473_(COMPONENTS);
        } else {
            root.m_128365_(COMPONENTS, components);
        }
        if (root.m_128456_()) {
            persistentData.m_128473_(ROOT);
        } else {
            persistentData.m_128365_(ROOT, root);
        }
    }
}
