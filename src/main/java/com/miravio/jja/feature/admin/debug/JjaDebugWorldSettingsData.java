/*
 * Stores two per-world debug flags, body part drops and zero cooldown time, as server saved data
 * under DATA_NAME. get obtains the instance from the server's data storage, giving it load to
 * rebuild from a stored tag and the private constructor for a fresh one. The setters change a flag
 * and invoke the inherited SavedData call, and m_7176_ writes both flags under the same keys that
 * load reads.
 */
package com.miravio.jja.feature.admin.debug;

import javax.annotation.Nonnull;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.saveddata.SavedData;

final class JjaDebugWorldSettingsData extends SavedData {
    private static final String DATA_NAME = "jja_debug_world_settings";
    private static final String KEY_BODY_PART_DROPS_ENABLED = "body_part_drops_enabled";
    private static final String KEY_JJA_COOLDOWN_TIME_ZERO_ENABLED = "jja_cooldown_time_zero_enabled";
    private boolean bodyPartDropsEnabled;
    private boolean cooldownTimeZeroEnabled = false;

    private JjaDebugWorldSettingsData() {
    }

    static JjaDebugWorldSettingsData get(MinecraftServer server) {
        return server.m_129783_().m_8895_().m_164861_(
                JjaDebugWorldSettingsData::load,
                JjaDebugWorldSettingsData::new,
                DATA_NAME);
    }

    static JjaDebugWorldSettingsData load(CompoundTag tag) {
        // Starting from a fresh instance means a missing key, or one stored with another tag type,
        // leaves that flag false.
        JjaDebugWorldSettingsData data = new JjaDebugWorldSettingsData();
        // Tag type 1 is a byte tag, which is how booleans are stored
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
     * Returns true only on a real change; setting the current value returns false and skips the
     * inherited SavedData call. setCooldownTimeZeroEnabled follows the same rule.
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

    boolean setCooldownTimeZeroEnabled(boolean enabled) {
        if (this.cooldownTimeZeroEnabled == enabled) {
            return false;
        }
        this.cooldownTimeZeroEnabled = enabled;
        this.m_77762_();
        return true;
    }

    @Nonnull
    public CompoundTag m_7176_(@Nonnull CompoundTag tag) {
        tag.m_128379_(KEY_BODY_PART_DROPS_ENABLED, this.bodyPartDropsEnabled);
        tag.m_128379_(KEY_JJA_COOLDOWN_TIME_ZERO_ENABLED, this.cooldownTimeZeroEnabled);
        return tag;
    }
}
