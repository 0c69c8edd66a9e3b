/*
 * Holds one player's RCT toggles, the healed total and the set of attack targets, and moves them
 * to and from NBT. writeTo and readFrom use the same five keys, so the two must change together.
 * copyFrom replaces this state with another one, and reset returns to the defaults.
 */
package com.miravio.jja.jujutsu.rct.state;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;

/**
 * Brain regeneration defaults to on; output and auto RCT default to off.
 */
final class RCTPlayerState {
    private double rctHealed;
    private boolean rctOutputEnabled;
    private boolean brainRegenerationEnabled = true;
    private boolean autoRctEnabled;
    /**
     * Target UUIDs are kept as strings in insertion order; the set keeps duplicates out and gives
     * a stable order to the saved list.
     */
    private final Set<String> attackTargets = new LinkedHashSet<>();

    double getRctHealed() { return this.rctHealed; }
    void setRctHealed(double value) { this.rctHealed = value; }
    void addRctHealed(double value) { this.rctHealed += value; }

    boolean isRctOutputEnabled() { return this.rctOutputEnabled; }
    void setRctOutputEnabled(boolean value) { this.rctOutputEnabled = value; }

    boolean isBrainRegenerationEnabled() { return this.brainRegenerationEnabled; }
    void setBrainRegenerationEnabled(boolean value) { this.brainRegenerationEnabled = value; }

    boolean isAutoRctEnabled() { return this.autoRctEnabled; }
    void setAutoRctEnabled(boolean value) { this.autoRctEnabled = value; }

    boolean hasAttackTarget(UUID id) { return id != null && this.attackTargets.contains(id.toString()); }

    /**
     * Adds the target or removes it; returns true when it is now a target.
     */
    boolean toggleAttackTarget(UUID id) {
        if (id == null) {
            return false;
        }
        String key = id.toString();
        // A true from remove means the id was already a target, so this call un-targets it:
        // toggling the same UUID twice returns true, then false, and leaves the set as it was.
        if (this.attackTargets.remove(key)) {
            return false;
        }
        this.attackTargets.add(key);
        return true;
    }

    /**
     * An immutable snapshot, so callers cannot change the set through it and do not see later
     * toggles.
     */
    List<String> getAttackTargetKeys() { return List.copyOf(this.attackTargets); }

    void copyFrom(RCTPlayerState other) {
        this.rctHealed = other.rctHealed;
        this.rctOutputEnabled = other.rctOutputEnabled;
        this.brainRegenerationEnabled = other.brainRegenerationEnabled;
        this.autoRctEnabled = other.autoRctEnabled;
        // Clearing before addAll replaces the target set instead of merging the two.
        this.attackTargets.clear();
        this.attackTargets.addAll(other.attackTargets);
    }

    void writeTo(CompoundTag nbt) {
        nbt.m_128347_("healed", this.rctHealed);
        nbt.m_128379_("output_enabled", this.rctOutputEnabled);
        nbt.m_128379_("brain_regeneration_enabled", this.brainRegenerationEnabled);
        nbt.m_128379_("auto_enabled", this.autoRctEnabled);
        ListTag targets = new ListTag();
        for (String key : this.attackTargets) {
            targets.add(StringTag.m_129297_(key));
        }
        nbt.m_128365_("attack_targets", targets);
    }

    /**
     * A missing brain regeneration key reads as on.
     */
    void readFrom(CompoundTag nbt) {
        this.rctHealed = nbt.m_128459_("healed");
        this.rctOutputEnabled = nbt.m_128471_("output_enabled");
        // Checking for the key first lets an absent key keep the default of on, while a stored
        // false still turns it off.
        this.brainRegenerationEnabled = !nbt.m_128441_("brain_regeneration_enabled") || nbt.m_128471_("brain_regeneration_enabled");
        this.autoRctEnabled = nbt.m_128471_("auto_enabled");
        this.attackTargets.clear();
        // Type 8 is the NBT string tag that writeTo stores, so the saved string entries are the
        // ones read back.
        ListTag targets = nbt.m_128437_("attack_targets", 8);
        List<String> keys = new ArrayList<>();
        for (int index = 0; index < targets.size(); index++) {
            keys.add(targets.m_128778_(index));
        }
        // Adding through the set collapses any repeated keys in saved data into one entry.
        this.attackTargets.addAll(keys);
    }

    void reset() {
        this.rctHealed = 0.0D;
        this.rctOutputEnabled = false;
        this.brainRegenerationEnabled = true;
        this.autoRctEnabled = false;
        this.attackTargets.clear();
    }
}
