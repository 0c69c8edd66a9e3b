/*
 * Persists two per-world debug switches, body-part drops and zero cooldown, as saved data named
 * DATA_NAME. get returns the stored instance, which is either loaded by load or created empty with
 * both flags false. The setters mark the data dirty only on a real change. m_7176_ writes both
 * flags back under the same keys that load reads.
 */
package com.miravio.jja.admin.debug;

import javax.annotation.Nonnull;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.saveddata.SavedData;

final class JjaDebugWorldSettingsData extends SavedData {
    private static final String DATA_NAME = "jja_debug_world_settings";
    private static final String KEY_BODY_PART_DROPS_ENABLED = "body_part_drops_enabled";
    private static final String KEY_JJA_COOLDOWN_TIME_ZERO_ENABLED = "jja_cooldown_time_zero_enabled";

    private boolean bodyPartDropsEnabled;
    private boolean cooldownTimeZeroEnabled;

    private JjaDebugWorldSettingsData() {
    }

    static JjaDebugWorldSettingsData get(MinecraftServer server) {
        return server.m_129783_().m_8895_().m_164861_(
                JjaDebugWorldSettingsData::load,
                JjaDebugWorldSettingsData::new,
                DATA_NAME);
    }

    /**
     * Each flag is read only when its key holds a byte tag (type id 1). An absent or differently
     * typed entry leaves that flag at false.
     */
    static JjaDebugWorldSettingsData load(CompoundTag tag) {
        JjaDebugWorldSettingsData data = new JjaDebugWorldSettingsData();
        if (tag.m_128425_(KEY_BODY_PART_DROPS_ENABLED, 1)) {
            data.bodyPartDropsEnabled = tag.m_128471_(KEY_BODY_PART_DROPS_ENABLED);
        }
        if (tag.m_128425_(KEY_JJA_COOLDOWN_TIME_ZERO_ENABLED, 1)) {
            data.cooldownTimeZeroEnabled = tag.m_128471_(KEY_JJA_COOLDOWN_TIME_ZERO_ENABLED);
        }

        return data;
    }

    boolean isBodyPartDropsEnabled() {
        return this.bodyPartDropsEnabled;
    }

    /**
     * Returns whether the value changed. An unchanged value skips m_77762_, so the data is not
     * flagged for rewriting.
     */
    boolean setBodyPartDropsEnabled(boolean enabled) {
        if (this.bodyPartDropsEnabled == enabled) {
            return false;
        }

        this.bodyPartDropsEnabled = enabled;
        this.m_77762_();
        return true;
    }

    boolean isCooldownTimeZeroEnabled() {
        return this.cooldownTimeZeroEnabled;
    }

    /**
     * Follows the same change-only contract as setBodyPartDropsEnabled.
     */
    boolean setCooldownTimeZeroEnabled(boolean enabled) {
        if (this.cooldownTimeZeroEnabled == enabled) {
            return false;
        }

        this.cooldownTimeZeroEnabled = enabled;
        this.m_77762_();
        return true;
    }

    /**
     * Writes both flags under the exact keys load checks, so a save and reload preserves them.
     */
    @Nonnull
    @Override
    public CompoundTag m_7176_(@Nonnull CompoundTag tag) {
        tag.m_128379_(KEY_BODY_PART_DROPS_ENABLED, this.bodyPartDropsEnabled);
        tag.m_128379_(KEY_JJA_COOLDOWN_TIME_ZERO_ENABLED, this.cooldownTimeZeroEnabled);
        return tag;
    }
}
