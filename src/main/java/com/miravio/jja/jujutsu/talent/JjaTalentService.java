/*
 * Keeps per-entity talent state (an RCT output flag, a cursed energy pool and a prodigy flag) as a
 * player-state component, with static getters, setters and random rolls over it. registerComponent
 * must run before lookups can find the component. Every accessor goes through state(), so a null
 * entity, or a null result from PlayerStates.component, reads as false or 0 and makes the setters
 * return false. The roll methods only produce values, and callers store them with the setters.
 */
package com.miravio.jja.jujutsu.talent;

import com.miravio.jja.player.state.PlayerStateComponentDefinition;
import com.miravio.jja.player.state.PlayerStateComponents;
import com.miravio.jja.player.state.PlayerStates;

import java.util.concurrent.ThreadLocalRandom;

import javax.annotation.Nullable;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.Entity;

public final class JjaTalentService {
    /**
     * Inclusive bounds. setCEPool never stores a pool outside them and readFrom never keeps one,
     * while 0, the reset value, makes hasCEPool false.
     */
    public static final int MIN_CE_POOL = 100;
    public static final int MAX_CE_POOL = 400;

    /**
     * Each call to rollRctOutputTalent has this chance of returning true, about 1 in 100.
     */
    private static final double RCT_OUTPUT_ROLL_CHANCE = 0.01;
    private static final double PRODIGY_ROLL_CHANCE = 0.01;
    /**
     * Component named talent. The copy lambda ignores its context argument and copies all three
     * fields from source to target.
     */
    private static final PlayerStateComponentDefinition<TalentState> COMPONENT = new PlayerStateComponentDefinition<>(
            "talent",
            TalentState::new,
            TalentState::writeTo,
            TalentState::readFrom,
            TalentState::reset,
            (target, source, context) -> target.copyFrom(source));

    private JjaTalentService() {
    }

    public static void registerComponent() {
        PlayerStateComponents.register(COMPONENT);
    }

    public static boolean hasRctOutput(@Nullable Entity entity) {
        TalentState state = state(entity);
        return state != null && state.rctOutput;
    }

    public static boolean setRctOutput(@Nullable Entity entity, boolean value) {
        TalentState state = state(entity);
        if (state == null) {
            return false;
        }
        state.rctOutput = value;
        return true;
    }

    /**
     * Returns 0 when no state is found, which is below MIN_CE_POOL, so hasCEPool reports false in
     * that case too.
     */
    public static int getCEPool(@Nullable Entity entity) {
        TalentState state = state(entity);
        return state == null ? 0 : state.cursedEnergyPool;
    }

    public static boolean hasProdigy(@Nullable Entity entity) {
        TalentState state = state(entity);
        return state != null && state.prodigy;
    }

    public static boolean setProdigy(@Nullable Entity entity, boolean value) {
        TalentState state = state(entity);
        if (state == null) {
            return false;
        }
        state.prodigy = value;
        return true;
    }

    public static boolean hasCEPool(@Nullable Entity entity) {
        return isValidCEPool(getCEPool(entity));
    }

    /**
     * Rejects out-of-range values without touching state. For example, 99 or 401 return false,
     * while 100 and 400 are stored and return true.
     */
    public static boolean setCEPool(@Nullable Entity entity, int value) {
        TalentState state = state(entity);
        if (state == null || !isValidCEPool(value)) {
            return false;
        }
        state.cursedEnergyPool = value;
        return true;
    }

    public static void clearRctOutput(@Nullable Entity entity) {
        setRctOutput(entity, false);
    }

    /**
     * The upper bound of nextInt is exclusive, hence the +1 so 400 can be rolled. Every result
     * passes isValidCEPool.
     */
    public static int rollCEPool() {
        return ThreadLocalRandom.current().nextInt(MIN_CE_POOL, MAX_CE_POOL + 1);
    }

    public static boolean rollRctOutputTalent() {
        // Math.random returns a value in [0, 1), so true comes back with exactly
        // RCT_OUTPUT_ROLL_CHANCE probability.
        return Math.random() < RCT_OUTPUT_ROLL_CHANCE;
    }

    public static boolean rollProdigyTalent() {
        return Math.random() < PRODIGY_ROLL_CHANCE;
    }

    public static boolean isValidCEPool(int value) {
        return value >= MIN_CE_POOL && value <= MAX_CE_POOL;
    }

    @Nullable
    private static TalentState state(@Nullable Entity entity) {
        // The single lookup path for all public accessors; a null entity short-circuits before
        // PlayerStates is asked.
        return entity == null ? null : PlayerStates.component(entity, COMPONENT);
    }

    private static final class TalentState {
        private boolean rctOutput;
        private int cursedEnergyPool;
        private boolean prodigy;

        private void copyFrom(TalentState other) {
            this.rctOutput = other.rctOutput;
            this.cursedEnergyPool = other.cursedEnergyPool;
            this.prodigy = other.prodigy;
        }

        private void writeTo(CompoundTag nbt) {
            nbt.m_128379_("rct_output", this.rctOutput);
            nbt.m_128405_("cursed_energy_pool", this.cursedEnergyPool);
            nbt.m_128379_("prodigy", this.prodigy);
        }

        private void readFrom(CompoundTag nbt) {
            this.rctOutput = nbt.m_128471_("rct_output");
            int pool = nbt.m_128451_("cursed_energy_pool");
            // A stored value outside 100..400, for example 50 or 500, loads as 0, so a loaded pool
            // is always 0 or valid.
            this.cursedEnergyPool = isValidCEPool(pool) ? pool : 0;
            this.prodigy = nbt.m_128471_("prodigy");
        }

        /**
         * Restores the same defaults a new TalentState has: both flags false and the pool at 0.
         */
        private void reset() {
            this.rctOutput = false;
            this.cursedEnergyPool = 0;
            this.prodigy = false;
        }
    }
}
