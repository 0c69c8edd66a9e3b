/*
 * Exposes per-player skill, revive, RCT, addon-stat, Kenjaku and Rozetsu state as static calls
 * that take an Entity, so callers never handle the internal state classes directly. Each call
 * first fetches the matching state object from PlayerStateAccess through a private helper. When
 * that comes back null, getters return a fixed default and setters return false without writing
 * anything. Internal Kenjaku and Rozetsu records are copied field by field into public records on
 * the way out, and converted back through private toInternal methods on the way in. Only sync
 * calls JjaPlayerStateSync.
 */
package com.miravio.jja.feature.player.state;

import com.miravio.jja.feature.jja.technique.shared.menu.TechniqueBehaviorId;
import com.miravio.jja.feature.jja.technique.shared.menu.TechniqueInputSlot;
import com.miravio.jja.feature.jja.technique.shared.summon.SummonControlMode;
import com.miravio.jja.feature.jja.traits.twinnedbody.PlayerTwinnedBodyInventoryState;
import com.miravio.jja.feature.player.health.body.JjaBodyHealthApi;
import com.miravio.jja.feature.player.health.body.PlayerBodyHealthState;
import com.miravio.jja.feature.player.state.model.PlayerAddonStatsState;
import com.miravio.jja.feature.player.state.model.PlayerKenjakuState;
import com.miravio.jja.feature.player.state.model.PlayerRctState;
import com.miravio.jja.feature.player.state.model.PlayerReviveState;
import com.miravio.jja.feature.player.state.model.PlayerRozetsuSnatchState;
import com.miravio.jja.feature.player.state.model.PlayerSkillState;

import java.util.List;
import java.util.Set;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.Entity;

/**
 * Public facade for player-owned combat, revive, Kenjaku, and Rozetsu state.
 */
public final class JjaPlayerStateApi {
    /**
     * Within this class only KENJAKU_BASE_DECK_INDEX is read. It is the value
     * getKenjakuActiveDeckIndex reports when the entity has no Kenjaku state, so that result alone
     * does not show whether state exists.
     */
    public static final int KENJAKU_BASE_DECK_INDEX = 0;
    public static final int KENJAKU_BODY_DECK_INDEX = 1;
    public static final int KENJAKU_FIRST_EXTRA_DECK_INDEX = 2;
    public static final int KENJAKU_MAX_EXTRA_TECHNIQUE_SLOTS = 2;

    /**
     * getKenjakuSlot returns one of these values. KENJAKU_SLOT_NONE is also its answer when the
     * entity has no Kenjaku state, so -1 does not tell a missing state from an empty slot. Use
     * hasKenjakuState or hasKenjakuSlot to tell them apart.
     */
    public static final int KENJAKU_SLOT_NONE = -1;
    public static final int KENJAKU_SLOT_PRIMARY = 0;
    public static final int KENJAKU_SLOT_SECONDARY = 1;

    public static final int ROZETSU_FIRST_SELECT_ID = 8;
    public static final int ROZETSU_MAX_ENTRIES = 12;
    public static final String ROZETSU_ORIGIN_SOURCE = "source";
    public static final String ROZETSU_ORIGIN_ITEM = "item";

    /**
     * The class holds only static members and nested types, so this private constructor means it
     * is never instantiated.
     */
    private JjaPlayerStateApi() {
    }

    /**
     * Returns the player's body health state, or null when unavailable.
     */
    @Nullable
    public static PlayerBodyHealthState getBodyHealthState(@Nullable Entity entity) {
        // The body-health and twinned-body lookups go straight to PlayerStateAccess instead of
        // through a private helper. They add no default of their own, so a null from
        // PlayerStateAccess reaches the caller unchanged.
        return PlayerStateAccess.bodyHealth(entity);
    }

    /**
     * Returns player inventory state for twinned-body players, or null for other entities.
     */
    @Nullable
    public static PlayerTwinnedBodyInventoryState getTwinnedBodyInventoryState(@Nullable Entity entity) {
        return PlayerStateAccess.twinnedBodyInventory(entity);
    }

    /**
     * Returns whether addon stats state is available on the entity.
     */
    public static boolean hasAddonStats(Entity entity) {
        // Presence checks like this one let callers tell a missing state from a real stored
        // default. Getters such as getPhysicalUsedNumber answer 0 in both cases.
        return addonStats(entity) != null;
    }

    /**
     * Returns whether skill state is available on the entity.
     */
    public static boolean hasSkillState(Entity entity) {
        // Skill-state presence is tested the same way, by checking the helper's result for null.
        return skill(entity) != null;
    }

    /**
     * Returns the pressed JJA skill slot, or 0 when no state/slot is present.
     */
    public static int getPressedSkillSlot(Entity entity) {
        PlayerSkillState state = skill(entity);
        // Slot 0 also means nothing is pressed, so a missing state and an unpressed slot read the
        // same.
        return state == null ? 0 : state.getPressedSlot();
    }

    /**
     * Records the pressed JJA skill slot.
     */
    public static boolean setPressedSkillSlot(Entity entity, int slot) {
        // Most setters share one shape: fetch the state, return false if it is absent, otherwise
        // write and return true. A true result only means the state existed, not that the stored
        // value changed.
        PlayerSkillState state = skill(entity);
        if (state == null) {
            return false;
        }

        state.setPressedSlot(slot);
        return true;
    }

    /**
     * Clears the pressed JJA skill slot.
     */
    public static void clearPressedSkillSlot(Entity entity) {
        // Writes 0, the same value the getter reports when no slot is pressed. The boolean from
        // setPressedSkillSlot is dropped, so callers of this method cannot learn whether any state
        // was present.
        setPressedSkillSlot(entity, 0);
    }

    /**
     * Returns the active slot-selection context, or null when no state/context is present.
     */
    @Nullable
    public static SkillSelectionContext getActiveSlotSelectionContext(Entity entity) {
        PlayerSkillState state = skill(entity);
        // The internal context is copied into the public SkillSelectionContext record, so callers
        // never hold PlayerSkillState's nested type. A missing state and a missing context both
        // give null.
        PlayerSkillState.ActiveSlotSelectionContext context = state == null ? null : state.getActiveSlotSelectionContext();
        return context == null
                ? null
                : new SkillSelectionContext(
                        context.slot(),
                        context.ctId(),
                        context.selectedTechnique(),
                        context.registeredTechniqueName());
    }

    /**
     * Stores the active slot-selection context used by the player.
     */
    public static boolean setActiveSlotSelectionContext(
            Entity entity,
            int slot,
            int ctId,
            int selectedTechnique,
            String registeredTechniqueName) {
        PlayerSkillState state = skill(entity);
        if (state == null) {
            return false;
        }

        state.setActiveSlotSelectionContext(slot, ctId, selectedTechnique, registeredTechniqueName);
        return true;
    }

    /**
     * Clears the active slot-selection context.
     */
    public static boolean clearActiveSlotSelectionContext(Entity entity) {
        PlayerSkillState state = skill(entity);
        if (state == null) {
            return false;
        }

        state.clearActiveSlotSelectionContext();
        return true;
    }

    /**
     * Returns whether the press-skill registration toggle is enabled.
     */
    public static boolean isPressSkillRegistrationToggle(Entity entity) {
        PlayerSkillState state = skill(entity);
        // The short-circuit && gives false whenever the state is missing. Most flag getters in
        // this class follow this pattern. isBrainRegenerationEnabled is the exception and defaults
        // to true.
        return state != null && state.isPressSkillRegistrationToggle();
    }

    /**
     * Stores the press-skill registration toggle.
     */
    public static boolean setPressSkillRegistrationToggle(Entity entity, boolean value) {
        PlayerSkillState state = skill(entity);
        if (state == null) {
            return false;
        }

        state.setPressSkillRegistrationToggle(value);
        return true;
    }

    /**
     * Returns whether a registered curse technique exists for the slot/CT category.
     */
    public static boolean hasRegisteredCurseTechnique(Entity entity, int slot, int ctId) {
        PlayerSkillState state = skill(entity);
        return state != null && state.hasRegisteredCurseTechnique(slot, ctId);
    }

    /**
     * Returns the registered curse technique id for the slot/CT category.
     */
    public static int getRegisteredCurseTechnique(Entity entity, int slot, int ctId) {
        PlayerSkillState state = skill(entity);
        // 0 is the fallback technique id. For names, the fallback below is the empty string, so
        // callers always get a non-null String even without state.
        return state == null ? 0 : state.getRegisteredCurseTechnique(slot, ctId);
    }

    /**
     * Returns the registered curse technique name for the slot/CT category.
     */
    public static String getRegisteredCurseTechniqueName(Entity entity, int slot, int ctId) {
        PlayerSkillState state = skill(entity);
        return state == null ? "" : state.getRegisteredCurseTechniqueName(slot, ctId);
    }

    /**
     * Returns whether the name is registered in a CT category.
     */
    public static boolean hasRegisteredCurseTechniqueName(Entity entity, int ctId, String name) {
        PlayerSkillState state = skill(entity);
        // Name lookups are keyed by CT category and name only, with no slot, unlike the
        // slot-and-category lookups above.
        return state != null && state.hasRegisteredCurseTechniqueName(ctId, name);
    }

    /**
     * Stores the registered curse technique id for the slot/CT category.
     */
    public static boolean setRegisteredCurseTechnique(Entity entity, int slot, int ctId, int selectedTechnique) {
        PlayerSkillState state = skill(entity);
        if (state == null) {
            return false;
        }

        state.setRegisteredCurseTechnique(slot, ctId, selectedTechnique);
        return true;
    }

    /**
     * Clears the registered curse technique id for the slot/CT category.
     */
    public static boolean clearRegisteredCurseTechnique(Entity entity, int slot, int ctId) {
        PlayerSkillState state = skill(entity);
        if (state == null) {
            return false;
        }

        state.clearRegisteredCurseTechnique(slot, ctId);
        return true;
    }

    /**
     * Stores the registered curse technique name for the slot/CT category.
     */
    public static boolean setRegisteredCurseTechniqueName(Entity entity, int slot, int ctId, String registeredTechniqueName) {
        PlayerSkillState state = skill(entity);
        if (state == null) {
            return false;
        }

        state.setRegisteredCurseTechniqueName(slot, ctId, registeredTechniqueName);
        return true;
    }

    /**
     * Clears the registered curse technique name for the slot/CT category.
     */
    public static boolean clearRegisteredCurseTechniqueName(Entity entity, int slot, int ctId) {
        PlayerSkillState state = skill(entity);
        if (state == null) {
            return false;
        }

        state.clearRegisteredCurseTechniqueName(slot, ctId);
        return true;
    }

    /**
     * Returns whether a registered CT name is hidden.
     */
    public static boolean isHiddenCurseTechniqueName(Entity entity, int ctId, String name) {
        PlayerSkillState state = skill(entity);
        return state != null && state.isHiddenCurseTechniqueName(ctId, name);
    }

    /**
     * Stores whether a registered CT name is hidden.
     */
    public static boolean setHiddenCurseTechniqueName(Entity entity, int ctId, String name, boolean hidden) {
        PlayerSkillState state = skill(entity);
        if (state == null) {
            return false;
        }

        state.setHiddenCurseTechniqueName(ctId, name, hidden);
        return true;
    }

    /**
     * Toggles hidden state for a registered CT name.
     */
    public static boolean toggleHiddenCurseTechniqueName(Entity entity, int ctId, String name) {
        PlayerSkillState state = skill(entity);
        // Toggle methods return the state's own result instead of a fixed true, so
        // PlayerSkillState decides what true means. Without state the answer is false and nothing
        // is toggled.
        return state != null && state.toggleHiddenCurseTechniqueName(ctId, name);
    }

    /**
     * Returns the remaining revive timer in ticks, or 0 when no state is present.
     */
    public static int getReviveRemainingTicks(Entity entity) {
        PlayerReviveState state = revive(entity);
        // Revive getters fall back to 0 for counts, ticks and stages, to false for flags, and to
        // null for the target UUID.
        return state == null ? 0 : state.getReviveRemainingTicks();
    }

    /**
     * Stores the remaining revive timer in ticks.
     */
    public static boolean setReviveRemainingTicks(Entity entity, int ticks) {
        PlayerReviveState state = revive(entity);
        if (state == null) {
            return false;
        }

        state.setReviveRemainingTicks(ticks);
        return true;
    }

    /**
     * Returns the remaining revive count, or 0 when no state is present.
     */
    public static int getRemainingRevives(Entity entity) {
        PlayerReviveState state = revive(entity);
        return state == null ? 0 : state.getRemainingRevives();
    }

    /**
     * Stores the remaining revive count.
     */
    public static boolean setRemainingRevives(Entity entity, int remainingRevives) {
        PlayerReviveState state = revive(entity);
        if (state == null) {
            return false;
        }

        state.setRemainingRevives(remainingRevives);
        return true;
    }

    /**
     * Returns whether a revive hold is currently active.
     */
    public static boolean isReviveHoldActive(Entity entity) {
        PlayerReviveState state = revive(entity);
        return state != null && state.isReviveHoldActive();
    }

    /**
     * Stores whether a revive hold is active.
     */
    public static boolean setReviveHoldActive(Entity entity, boolean active) {
        PlayerReviveState state = revive(entity);
        if (state == null) {
            return false;
        }

        state.setReviveHoldActive(active);
        return true;
    }

    /**
     * Returns the revive hold tick count.
     */
    public static int getReviveHoldTicks(Entity entity) {
        PlayerReviveState state = revive(entity);
        return state == null ? 0 : state.getReviveHoldTicks();
    }

    /**
     * Stores the revive hold tick count.
     */
    public static boolean setReviveHoldTicks(Entity entity, int holdTicks) {
        PlayerReviveState state = revive(entity);
        if (state == null) {
            return false;
        }

        state.setReviveHoldTicks(holdTicks);
        return true;
    }

    /**
     * Returns the revive target UUID, or null when absent.
     */
    @Nullable
    public static UUID getReviveHoldTarget(Entity entity) {
        PlayerReviveState state = revive(entity);
        return state == null ? null : state.getReviveHoldTarget();
    }

    /**
     * Stores the revive target UUID, or null to clear it.
     */
    public static boolean setReviveHoldTarget(Entity entity, @Nullable UUID target) {
        // The target is passed through unchecked, so a null UUID reaches PlayerReviveState as
        // given.
        PlayerReviveState state = revive(entity);
        if (state == null) {
            return false;
        }

        state.setReviveHoldTarget(target);
        return true;
    }

    /**
     * Returns the revive special action stage.
     */
    public static int getReviveSpecialStage(Entity entity) {
        PlayerReviveState state = revive(entity);
        return state == null ? 0 : state.getReviveSpecialStage();
    }

    /**
     * Stores the revive special action stage.
     */
    public static boolean setReviveSpecialStage(Entity entity, int stage) {
        PlayerReviveState state = revive(entity);
        if (state == null) {
            return false;
        }

        state.setReviveSpecialStage(stage);
        return true;
    }

    /**
     * Returns the revive special action tick counter.
     */
    public static int getReviveSpecialTicks(Entity entity) {
        PlayerReviveState state = revive(entity);
        return state == null ? 0 : state.getReviveSpecialTicks();
    }

    /**
     * Stores the revive special action tick counter.
     */
    public static boolean setReviveSpecialTicks(Entity entity, int ticks) {
        PlayerReviveState state = revive(entity);
        if (state == null) {
            return false;
        }

        state.setReviveSpecialTicks(ticks);
        return true;
    }

    /**
     * Returns whether the player is waiting for revive.
     */
    public static boolean isWaitingForRevive(Entity entity) {
        PlayerReviveState state = revive(entity);
        // This class has no setter for the waiting flag. The value comes only from what
        // PlayerReviveState reports.
        return state != null && state.isWaitingForRevive();
    }

    /**
     * Returns whether the player has RCT runtime state.
     */
    public static boolean hasRctState(Entity entity) {
        // The RCT presence check mirrors hasAddonStats and hasSkillState.
        return rct(entity) != null;
    }

    /**
     * Returns the cumulative healed amount tracked by RCT.
     */
    public static double getRctHealed(Entity entity) {
        PlayerRctState state = rct(entity);
        // The healed total falls back to 0.0 without state. setRctHealed overwrites the total,
        // while addRctHealed passes a delta to the state, which does the adding.
        return state == null ? 0.0D : state.getRctHealed();
    }

    /**
     * Stores the cumulative healed amount tracked by RCT.
     */
    public static boolean setRctHealed(Entity entity, double healed) {
        PlayerRctState state = rct(entity);
        if (state == null) {
            return false;
        }

        state.setRctHealed(healed);
        return true;
    }

    /**
     * Adds to the cumulative healed amount tracked by RCT.
     */
    public static boolean addRctHealed(Entity entity, double amount) {
        PlayerRctState state = rct(entity);
        if (state == null) {
            return false;
        }

        state.addRctHealed(amount);
        return true;
    }

    /**
     * Returns whether RCT output is enabled.
     */
    public static boolean isRctOutputEnabled(Entity entity) {
        PlayerRctState state = rct(entity);
        return state != null && state.isRctOutputEnabled();
    }

    /**
     * Stores whether RCT output is enabled.
     */
    public static boolean setRctOutputEnabled(Entity entity, boolean enabled) {
        PlayerRctState state = rct(entity);
        if (state == null) {
            return false;
        }

        state.setRctOutputEnabled(enabled);
        return true;
    }

    /**
     * Returns whether brain regeneration is enabled; true when no state is present.
     */
    public static boolean isBrainRegenerationEnabled(Entity entity) {
        PlayerRctState state = rct(entity);
        // Uses || so a missing state reads as enabled, the opposite of the other RCT flags. For an
        // entity without RCT state this returns true, while isRctOutputEnabled and
        // isAutoRctEnabled return false.
        return state == null || state.isBrainRegenerationEnabled();
    }

    /**
     * Stores whether brain regeneration is enabled.
     */
    public static boolean setBrainRegenerationEnabled(Entity entity, boolean enabled) {
        PlayerRctState state = rct(entity);
        if (state == null) {
            return false;
        }

        state.setBrainRegenerationEnabled(enabled);
        return true;
    }

    /**
     * Returns whether auto RCT is enabled.
     */
    public static boolean isAutoRctEnabled(Entity entity) {
        PlayerRctState state = rct(entity);
        return state != null && state.isAutoRctEnabled();
    }

    /**
     * Stores whether auto RCT is enabled.
     */
    public static boolean setAutoRctEnabled(Entity entity, boolean autoEnabled) {
        PlayerRctState state = rct(entity);
        if (state == null) {
            return false;
        }

        state.setAutoRctEnabled(autoEnabled);
        return true;
    }

    /**
     * Returns whether a target id is in the RCT attack list.
     */
    public static boolean hasRctAttackTarget(Entity entity, UUID targetId) {
        PlayerRctState state = rct(entity);
        // Targets are tested and toggled by UUID, while getRctAttackTargetKeys returns String
        // keys. Any conversion between the two lives in PlayerRctState.
        return state != null && state.hasAttackTarget(targetId);
    }

    /**
     * Toggles a target id in the RCT attack list.
     */
    public static boolean toggleRctAttackTarget(Entity entity, UUID targetId) {
        PlayerRctState state = rct(entity);
        return state != null && state.toggleAttackTarget(targetId);
    }

    /**
     * Returns the RCT attack target keys.
     */
    public static List<String> getRctAttackTargetKeys(Entity entity) {
        PlayerRctState state = rct(entity);
        // List.of() is an immutable empty list, so callers must not add to the result when state
        // is missing.
        return state == null ? List.of() : state.getAttackTargetKeys();
    }

    /**
     * Addon gameplay counters exposed through this API.
     */
    public enum AddonCounter {
        /**
         * Each public constant wraps the AddonStatCounter of the same spelling, which keeps the
         * internal enum out of public signatures. BF_RANDED is used here exactly as the internal
         * constant names it.
         */
        BF_RANDED(AddonStatCounter.BF_RANDED),
        DE_USED(AddonStatCounter.DE_USED),
        SIMPLE_DOMAIN_USED(AddonStatCounter.SIMPLE_DOMAIN_USED),
        FBE_USED(AddonStatCounter.FBE_USED);

        /**
         * This field is private, but the outer class's counter methods can read it because nested
         * members share access. External callers can name a counter but cannot reach the internal
         * enum through it.
         */
        private final AddonStatCounter internal;

        AddonCounter(AddonStatCounter internal) {
            this.internal = internal;
        }
    }

    /**
     * Snapshot of the active slot-selection context held by the player.
     */
    public record SkillSelectionContext(int slot, int ctId, int selectedTechnique, String registeredTechniqueName) {
    }

    /**
     * Returns a tracked addon counter.
     */
    public static int getAddonCounter(Entity entity, AddonCounter counter) {
        // A null counter short-circuits to 0 before AddonStatsAccess is called. The entity is
        // passed on without a null check, so any default for a missing entity or state comes from
        // AddonStatsAccess.
        return counter == null ? 0 : AddonStatsAccess.getCounter(entity, counter.internal);
    }

    /**
     * Stores a tracked addon counter.
     */
    public static boolean setAddonCounter(Entity entity, AddonCounter counter, int value) {
        // A null counter gives false. Otherwise the result is whatever AddonStatsAccess reports,
        // not a fixed true.
        return counter != null && AddonStatsAccess.setCounter(entity, counter.internal, value);
    }

    /**
     * Increments a tracked addon counter.
     */
    public static boolean incrementAddonCounter(Entity entity, AddonCounter counter) {
        return counter != null && AddonStatsAccess.incrementCounter(entity, counter.internal);
    }

    /**
     * Records that Black Flash was ranged for the player.
     */
    public static boolean recordBlackFlashRanged(Entity entity) {
        // Each record method is a named shortcut for incrementAddonCounter with one fixed
        // constant. Its result therefore means the same thing: whatever AddonStatsAccess reports
        // for that counter.
        return incrementAddonCounter(entity, AddonCounter.BF_RANDED);
    }

    /**
     * Records that a Domain Expansion was used by the player.
     */
    public static boolean recordDomainExpansionUsed(Entity entity) {
        return incrementAddonCounter(entity, AddonCounter.DE_USED);
    }

    /**
     * Records that a simple domain was used by the player.
     */
    public static boolean recordSimpleDomainUsed(Entity entity) {
        return incrementAddonCounter(entity, AddonCounter.SIMPLE_DOMAIN_USED);
    }

    /**
     * Records that Falling Blossom Emotion was used by the player.
     */
    public static boolean recordFallingBlossomEmotionUsed(Entity entity) {
        return incrementAddonCounter(entity, AddonCounter.FBE_USED);
    }

    /**
     * The preservation value falls back to 0.0 without addon stats. The addon-stat getters below
     * each have their own fallback: 0 or 0.0 for amounts and masks, -1 for option ids, false for
     * flags, and 44 for the curtain radius.
     */
    public static double getCursePowerPreservation(Entity entity) {
        PlayerAddonStatsState state = addonStats(entity);
        return state == null ? 0.0D : state.getCursePowerPreservation();
    }

    public static boolean setCursePowerPreservation(Entity entity, double cursePowerPreservation) {
        PlayerAddonStatsState state = addonStats(entity);
        if (state == null) {
            return false;
        }

        state.setCursePowerPreservation(cursePowerPreservation);
        return true;
    }

    /**
     * Flag getters in this addon section return false when there is no state. Their setters write
     * the given value and return true only if state exists.
     */
    public static boolean isShikigamiEnhancementEnabled(Entity entity) {
        PlayerAddonStatsState state = addonStats(entity);
        return state != null && state.isShikigamiEnhancementEnabled();
    }

    public static boolean setShikigamiEnhancementEnabled(Entity entity, boolean enabled) {
        PlayerAddonStatsState state = addonStats(entity);
        if (state == null) {
            return false;
        }

        state.setShikigamiEnhancementEnabled(enabled);
        return true;
    }

    public static boolean isHollowWickerBasketEnabled(Entity entity) {
        PlayerAddonStatsState state = addonStats(entity);
        return state != null && state.isHollowWickerBasketEnabled();
    }

    public static boolean setHollowWickerBasketEnabled(Entity entity, boolean enabled) {
        PlayerAddonStatsState state = addonStats(entity);
        if (state == null) {
            return false;
        }

        state.setHollowWickerBasketEnabled(enabled);
        return true;
    }

    public static boolean isTechniqueManagementMigrated(Entity entity) {
        PlayerAddonStatsState state = addonStats(entity);
        return state != null && state.isTechniqueManagementMigrated();
    }

    public static boolean setTechniqueManagementMigrated(Entity entity, boolean migrated) {
        PlayerAddonStatsState state = addonStats(entity);
        if (state == null) {
            return false;
        }

        state.setTechniqueManagementMigrated(migrated);
        return true;
    }

    /**
     * Option ids fall back to -1 instead of 0, so a caller can tell that no state was present from
     * option 0 being chosen. The normal and crouch getters for anti-domain and domain type all
     * share this sentinel.
     */
    public static int getAntiDomainNormalOptionId(Entity entity) {
        PlayerAddonStatsState state = addonStats(entity);
        return state == null ? -1 : state.getAntiDomainNormalOptionId();
    }

    public static boolean setAntiDomainNormalOptionId(Entity entity, int optionId) {
        PlayerAddonStatsState state = addonStats(entity);
        if (state == null) {
            return false;
        }

        state.setAntiDomainNormalOptionId(optionId);
        return true;
    }

    public static int getAntiDomainCrouchOptionId(Entity entity) {
        PlayerAddonStatsState state = addonStats(entity);
        return state == null ? -1 : state.getAntiDomainCrouchOptionId();
    }

    public static boolean setAntiDomainCrouchOptionId(Entity entity, int optionId) {
        PlayerAddonStatsState state = addonStats(entity);
        if (state == null) {
            return false;
        }

        state.setAntiDomainCrouchOptionId(optionId);
        return true;
    }

    public static int getDomainTypeNormalOptionId(Entity entity) {
        PlayerAddonStatsState state = addonStats(entity);
        return state == null ? -1 : state.getDomainTypeNormalOptionId();
    }

    public static boolean setDomainTypeNormalOptionId(Entity entity, int optionId) {
        PlayerAddonStatsState state = addonStats(entity);
        if (state == null) {
            return false;
        }

        state.setDomainTypeNormalOptionId(optionId);
        return true;
    }

    public static int getDomainTypeCrouchOptionId(Entity entity) {
        PlayerAddonStatsState state = addonStats(entity);
        return state == null ? -1 : state.getDomainTypeCrouchOptionId();
    }

    public static boolean setDomainTypeCrouchOptionId(Entity entity, int optionId) {
        PlayerAddonStatsState state = addonStats(entity);
        if (state == null) {
            return false;
        }

        state.setDomainTypeCrouchOptionId(optionId);
        return true;
    }

    /**
     * Masks fall back to 0, meaning no bits are set. The int is stored and returned unchanged, so
     * the meaning of each bit belongs to PlayerAddonStatsState and its callers.
     */
    public static int getSeenAntiDomainAvailableMask(Entity entity) {
        PlayerAddonStatsState state = addonStats(entity);
        return state == null ? 0 : state.getSeenAntiDomainAvailableMask();
    }

    public static boolean setSeenAntiDomainAvailableMask(Entity entity, int mask) {
        PlayerAddonStatsState state = addonStats(entity);
        if (state == null) {
            return false;
        }

        state.setSeenAntiDomainAvailableMask(mask);
        return true;
    }

    public static int getSeenDomainTypeAvailableMask(Entity entity) {
        PlayerAddonStatsState state = addonStats(entity);
        return state == null ? 0 : state.getSeenDomainTypeAvailableMask();
    }

    public static boolean setSeenDomainTypeAvailableMask(Entity entity, int mask) {
        PlayerAddonStatsState state = addonStats(entity);
        if (state == null) {
            return false;
        }

        state.setSeenDomainTypeAvailableMask(mask);
        return true;
    }

    /**
     * The presentation id falls back to 0, not to -1 like the option ids above.
     */
    public static int getActiveAntiDomainPresentationId(Entity entity) {
        PlayerAddonStatsState state = addonStats(entity);
        return state == null ? 0 : state.getActiveAntiDomainPresentationId();
    }

    public static boolean setActiveAntiDomainPresentationId(Entity entity, int presentationId) {
        PlayerAddonStatsState state = addonStats(entity);
        if (state == null) {
            return false;
        }

        state.setActiveAntiDomainPresentationId(presentationId);
        return true;
    }

    /**
     * Assignments are keyed by CT id plus a behavior key string. Without state the result is -1,
     * the same sentinel as the option ids.
     */
    public static int getTechniqueBehaviorAssignmentId(Entity entity, int ctId, String behaviorKey) {
        PlayerAddonStatsState state = addonStats(entity);
        return state == null ? -1 : state.getTechniqueBehaviorAssignmentId(ctId, behaviorKey);
    }

    /**
     * Without state, the slot is still resolved: a null behaviorId gives CROUCH, and any other id
     * gives its defaultAssignedSlot. With state, behaviorId is handed to PlayerAddonStatsState
     * without a null check.
     */
    public static TechniqueInputSlot getAssignedTechniqueBehaviorSlot(Entity entity, TechniqueBehaviorId behaviorId) {
        PlayerAddonStatsState state = addonStats(entity);
        return state == null
                ? (behaviorId == null ? TechniqueInputSlot.CROUCH : behaviorId.defaultAssignedSlot())
                : state.getAssignedTechniqueBehaviorSlot(behaviorId);
    }

    public static boolean setTechniqueBehaviorAssignment(Entity entity, int ctId, String behaviorKey, TechniqueInputSlot slot) {
        PlayerAddonStatsState state = addonStats(entity);
        // Returns the state's result, so false can mean either that no state exists or that the
        // state rejected the assignment.
        return state != null && state.setTechniqueBehaviorAssignment(ctId, behaviorKey, slot);
    }

    public static int getDomainImbueModeId(Entity entity, String assignmentKey) {
        PlayerAddonStatsState state = addonStats(entity);
        return state == null ? 0 : state.getDomainImbueModeId(assignmentKey);
    }

    /**
     * Imbue modes are keyed by an assignment key string. The getter falls back to mode 0, and set
     * and clear return the state's own result.
     */
    public static boolean setDomainImbueModeId(Entity entity, String assignmentKey, int modeId) {
        PlayerAddonStatsState state = addonStats(entity);
        return state != null && state.setDomainImbueModeId(assignmentKey, modeId);
    }

    public static boolean clearDomainImbueModeId(Entity entity, String assignmentKey) {
        PlayerAddonStatsState state = addonStats(entity);
        return state != null && state.clearDomainImbueModeId(assignmentKey);
    }

    /**
     * Keys are returned as an Iterable. The fallback is the immutable List.of(), so iterating is
     * fine but the result cannot be changed.
     */
    public static Iterable<String> domainImbueAssignmentKeys(Entity entity) {
        PlayerAddonStatsState state = addonStats(entity);
        return state == null ? List.of() : state.domainImbueAssignmentKeys();
    }

    public static CompoundTag getDomainImbueDescriptor(Entity entity, String assignmentKey) {
        PlayerAddonStatsState state = addonStats(entity);
        // Each miss builds a fresh empty CompoundTag, so a caller that writes into the result
        // never changes shared data. That write is also never stored; saving a descriptor needs
        // setDomainImbueDescriptor.
        return state == null ? new CompoundTag() : state.getDomainImbueDescriptor(assignmentKey);
    }

    public static boolean setDomainImbueDescriptor(Entity entity, String assignmentKey, CompoundTag descriptor) {
        PlayerAddonStatsState state = addonStats(entity);
        return state != null && state.setDomainImbueDescriptor(assignmentKey, descriptor);
    }

    public static boolean clearDomainImbueDescriptor(Entity entity, String assignmentKey) {
        PlayerAddonStatsState state = addonStats(entity);
        return state != null && state.clearDomainImbueDescriptor(assignmentKey);
    }

    /**
     * Initialization is tracked per domain key. Both the check and the mark return the state's
     * result, so marking without state gives false.
     */
    public static boolean isDomainImbueInitialized(Entity entity, String domainKey) {
        PlayerAddonStatsState state = addonStats(entity);
        return state != null && state.isDomainImbueInitialized(domainKey);
    }

    public static boolean markDomainImbueInitialized(Entity entity, String domainKey) {
        PlayerAddonStatsState state = addonStats(entity);
        return state != null && state.markDomainImbueInitialized(domainKey);
    }

    public static SummonControlMode getSummonControlMode(Entity entity, int ctId, String controlKey) {
        PlayerAddonStatsState state = addonStats(entity);
        // A missing state reads as SummonControlMode.NORMAL for every CT id and control key.
        return state == null ? SummonControlMode.NORMAL : state.getSummonControlMode(ctId, controlKey);
    }

    public static boolean setSummonControlMode(Entity entity, int ctId, String controlKey, SummonControlMode mode) {
        PlayerAddonStatsState state = addonStats(entity);
        return state != null && state.setSummonControlMode(ctId, controlKey, mode);
    }

    public static double getPhysicalUsedNumber(Entity entity) {
        PlayerAddonStatsState state = addonStats(entity);
        return state == null ? 0.0D : state.getPhysicalUsedNumber();
    }

    public static boolean setPhysicalUsedNumber(Entity entity, double value) {
        PlayerAddonStatsState state = addonStats(entity);
        if (state == null) {
            return false;
        }

        state.setPhysicalUsedNumber(value);
        return true;
    }

    /**
     * setPhysicalUsedNumber replaces the value, while addPhysicalUsedNumber passes the delta to
     * the state as given. Without state both return false and the getter reads 0.0.
     */
    public static boolean addPhysicalUsedNumber(Entity entity, double delta) {
        PlayerAddonStatsState state = addonStats(entity);
        if (state == null) {
            return false;
        }

        state.addPhysicalUsedNumber(delta);
        return true;
    }

    public static boolean isPendingOpenBarrierMastery(Entity entity) {
        PlayerAddonStatsState state = addonStats(entity);
        return state != null && state.isPendingOpenBarrierMastery();
    }

    public static boolean setPendingOpenBarrierMastery(Entity entity, boolean pending) {
        PlayerAddonStatsState state = addonStats(entity);
        if (state == null) {
            return false;
        }

        state.setPendingOpenBarrierMastery(pending);
        return true;
    }

    public static boolean isObservedDoubleJumpUnlock(Entity entity) {
        PlayerAddonStatsState state = addonStats(entity);
        return state != null && state.isObservedDoubleJumpUnlock();
    }

    public static boolean setObservedDoubleJumpUnlock(Entity entity, boolean unlocked) {
        PlayerAddonStatsState state = addonStats(entity);
        if (state == null) {
            return false;
        }

        state.setObservedDoubleJumpUnlock(unlocked);
        return true;
    }

    public static boolean hasTalentRctOutput(Entity entity) {
        PlayerAddonStatsState state = addonStats(entity);
        return state != null && state.hasTalentRctOutput();
    }

    public static boolean setTalentRctOutput(Entity entity, boolean enabled) {
        PlayerAddonStatsState state = addonStats(entity);
        if (state == null) {
            return false;
        }

        state.setTalentRctOutput(enabled);
        return true;
    }

    public static int getTalentCePool(Entity entity) {
        PlayerAddonStatsState state = addonStats(entity);
        return state == null ? 0 : state.getTalentCePool();
    }

    /**
     * The int is passed unchanged to setTalentCePool. The getter falls back to 0 without state.
     */
    public static boolean setTalentCePool(Entity entity, int stage) {
        PlayerAddonStatsState state = addonStats(entity);
        if (state == null) {
            return false;
        }

        state.setTalentCePool(stage);
        return true;
    }

    public static boolean hasTalentProdigy(Entity entity) {
        PlayerAddonStatsState state = addonStats(entity);
        return state != null && state.hasTalentProdigy();
    }

    public static boolean setTalentProdigy(Entity entity, boolean active) {
        PlayerAddonStatsState state = addonStats(entity);
        if (state == null) {
            return false;
        }

        state.setTalentProdigy(active);
        return true;
    }

    /**
     * The override is an RGB int. getCeColorOverride answers -1 without state, and -1 as an int
     * sets every bit of a packed colour, so use hasCeColorOverride to test whether an override
     * exists.
     */
    public static boolean hasCeColorOverride(Entity entity) {
        PlayerAddonStatsState state = addonStats(entity);
        return state != null && state.hasCeColorOverride();
    }

    public static int getCeColorOverride(Entity entity) {
        PlayerAddonStatsState state = addonStats(entity);
        return state == null ? -1 : state.getCeColorOverride();
    }

    public static boolean setCeColorOverride(Entity entity, int rgb) {
        PlayerAddonStatsState state = addonStats(entity);
        if (state == null) {
            return false;
        }

        state.setCeColorOverride(rgb);
        return true;
    }

    /**
     * Clearing is a separate state call instead of a write of -1, so the state itself decides what
     * has no override means.
     */
    public static boolean clearCeColorOverride(Entity entity) {
        PlayerAddonStatsState state = addonStats(entity);
        if (state == null) {
            return false;
        }

        state.clearCeColorOverride();
        return true;
    }

    /**
     * 44 is the radius reported only when the entity has no addon stats. With state,
     * PlayerAddonStatsState's value is returned as is.
     */
    public static int getCurtainRadius(Entity entity) {
        PlayerAddonStatsState state = addonStats(entity);
        return state == null ? 44 : state.getCurtainRadius();
    }

    public static boolean setCurtainRadius(Entity entity, int radius) {
        PlayerAddonStatsState state = addonStats(entity);
        if (state == null) {
            return false;
        }

        state.setCurtainRadius(radius);
        return true;
    }

    /**
     * Returns false both without Kenjaku state and without a current body.
     */
    public static boolean hasKenjakuCurrentBody(Entity entity) {
        PlayerKenjakuState state = kenjaku(entity);
        return state != null && state.hasCurrentBody();
    }

    /**
     * Returns whether Kenjaku state is available on the entity.
     */
    public static boolean hasKenjakuState(Entity entity) {
        // Kenjaku presence is tested the same way as the other states, by checking the helper's
        // result for null.
        return kenjaku(entity) != null;
    }

    /**
     * Returns the Kenjaku body occupied by the player, or null when empty.
     */
    @Nullable
    public static KenjakuBodyEntry getKenjakuCurrentBody(Entity entity) {
        PlayerKenjakuState state = kenjaku(entity);
        // fromKenjakuBody copies the internal BodyEntry into the public record and maps a null
        // body to null, so a missing state and an empty body both give null.
        return state == null ? null : fromKenjakuBody(state.getCurrentBody());
    }

    public static boolean setKenjakuCurrentBody(Entity entity, KenjakuBodyEntry body) {
        PlayerKenjakuState state = kenjaku(entity);
        // A null body is refused before the state is touched. Removing the body goes through
        // clearKenjakuCurrentBody instead.
        if (state == null || body == null) {
            return false;
        }

        // toInternal copies every component, including the derived jujutsuSorcerer and curseUser
        // flags, so the stored entry matches the record exactly.
        state.setCurrentBody(body.toInternal());
        return true;
    }

    public static boolean clearKenjakuCurrentBody(Entity entity) {
        PlayerKenjakuState state = kenjaku(entity);
        if (state == null) {
            return false;
        }

        state.clearCurrentBody();
        return true;
    }

    /**
     * Returns the active Kenjaku deck index, or the base deck when no state is present.
     */
    public static int getKenjakuActiveDeckIndex(Entity entity) {
        PlayerKenjakuState state = kenjaku(entity);
        // Without state this reports index 0, the base deck.
        return state == null ? KENJAKU_BASE_DECK_INDEX : state.getActiveDeckIndex();
    }

    public static boolean setKenjakuActiveDeckIndex(Entity entity, int deckIndex) {
        PlayerKenjakuState state = kenjaku(entity);
        if (state == null) {
            return false;
        }

        state.setActiveDeckIndex(deckIndex);
        return true;
    }

    public static boolean clearKenjakuVirtualTechnique(Entity entity) {
        PlayerKenjakuState state = kenjaku(entity);
        if (state == null) {
            return false;
        }

        state.clearVirtualTechnique();
        return true;
    }

    /**
     * Returns whether a Kenjaku virtual technique is active.
     */
    public static boolean isKenjakuVirtualTechniqueActive(Entity entity) {
        PlayerKenjakuState state = kenjaku(entity);
        return state != null && state.isVirtualTechniqueActive();
    }

    /**
     * Returns the Kenjaku deck slot: none, primary, or secondary.
     */
    public static int getKenjakuSlot(Entity entity) {
        // getKenjakuSlot, hasKenjakuSlot and setKenjakuSlot all read or write the same state slot
        // value, which the KENJAKU_SLOT constants describe.
        PlayerKenjakuState state = kenjaku(entity);
        return state == null ? KENJAKU_SLOT_NONE : state.getKenjakuSlot();
    }

    public static boolean setKenjakuSlot(Entity entity, int slot) {
        PlayerKenjakuState state = kenjaku(entity);
        if (state == null) {
            return false;
        }

        state.setKenjakuSlot(slot);
        return true;
    }

    public static boolean hasKenjakuSlot(Entity entity) {
        PlayerKenjakuState state = kenjaku(entity);
        return state != null && state.hasKenjakuSlot();
    }

    /**
     * Lifecycle presence and body takeover are separate flags in PlayerKenjakuState. Both read
     * false without state.
     */
    public static boolean hasKenjakuLifecycleState(Entity entity) {
        PlayerKenjakuState state = kenjaku(entity);
        return state != null && state.hasLifecycleState();
    }

    public static boolean isKenjakuBodyTakeoverActive(Entity entity) {
        PlayerKenjakuState state = kenjaku(entity);
        return state != null && state.isBodyTakeoverActive();
    }

    public static boolean setKenjakuBodyTakeoverActive(Entity entity, boolean active) {
        PlayerKenjakuState state = kenjaku(entity);
        if (state == null) {
            return false;
        }

        state.setBodyTakeoverActive(active);
        return true;
    }

    public static int getKenjakuActiveTechniqueId(Entity entity, int fallback) {
        PlayerKenjakuState state = kenjaku(entity);
        // The caller's fallback is returned when state is missing. It is also passed to
        // getActiveTechniqueId, so the state can return it too.
        return state == null ? fallback : state.getActiveTechniqueId(fallback);
    }

    public static List<KenjakuExtraTechniqueEntry> getKenjakuExtraTechniques(Entity entity) {
        PlayerKenjakuState state = kenjaku(entity);
        // Each internal slot becomes a KenjakuExtraTechniqueEntry. Stream.toList gives an
        // unmodifiable list and the empty fallback is immutable too, so changes must go through
        // the add, replace and clear methods.
        return state == null
                ? List.of()
                : state.extraTechniqueSlots().stream().map(JjaPlayerStateApi::fromKenjakuExtra).toList();
    }

    /**
     * Appends an extra Kenjaku technique.
     */
    public static boolean addKenjakuExtraTechnique(Entity entity, KenjakuExtraTechniqueEntry entry) {
        PlayerKenjakuState state = kenjaku(entity);
        // A null entry gives false without reaching the state. Otherwise PlayerKenjakuState's
        // answer is returned, so false can also mean the state refused the entry.
        return state != null && entry != null && state.addExtraTechnique(entry.toInternal());
    }

    public static boolean replaceKenjakuExtraTechniques(Entity entity, List<KenjakuExtraTechniqueEntry> entries) {
        PlayerKenjakuState state = kenjaku(entity);
        if (state == null) {
            return false;
        }
        // A null list becomes empty and null elements are dropped before conversion. Passing null
        // therefore replaces the extras with an empty list instead of failing. For example, [a,
        // null, b] is handed over as [a, b].
        List<PlayerKenjakuState.ExtraTechniqueEntry> internalEntries = entries == null
                ? List.of()
                : entries.stream().filter(java.util.Objects::nonNull).map(KenjakuExtraTechniqueEntry::toInternal).toList();
        return state.replaceExtraTechniques(internalEntries);
    }

    public static boolean clearKenjakuExtraTechniques(Entity entity) {
        PlayerKenjakuState state = kenjaku(entity);
        if (state == null) {
            return false;
        }

        state.clearExtraTechniques();
        return true;
    }

    public static boolean resetKenjaku(Entity entity) {
        PlayerKenjakuState state = kenjaku(entity);
        if (state == null) {
            return false;
        }

        // reset and resetForDeath are different state calls. What each one keeps or clears is
        // decided by PlayerKenjakuState.
        state.reset();
        return true;
    }

    public static boolean resetKenjakuForDeath(Entity entity) {
        PlayerKenjakuState state = kenjaku(entity);
        if (state == null) {
            return false;
        }

        state.resetForDeath();
        return true;
    }

    /**
     * Looks up an entry by select id and copies it out. Both a missing state and no matching entry
     * give null.
     */
    @Nullable
    public static RozetsuSnatchEntry getRozetsuEntryForSelect(Entity entity, int selectId) {
        PlayerRozetsuSnatchState state = rozetsu(entity);
        return state == null ? null : fromRozetsuEntry(state.getEntryForSelect(selectId));
    }

    /**
     * Returns whether Rozetsu state is available on the entity.
     */
    public static boolean hasRozetsuState(Entity entity) {
        // Rozetsu presence is tested the same way as the other states.
        return rozetsu(entity) != null;
    }

    /**
     * Returns the stored Rozetsu snatch entries.
     */
    public static List<RozetsuSnatchEntry> getRozetsuEntries(Entity entity) {
        PlayerRozetsuSnatchState state = rozetsu(entity);
        // Stored entries and active entries come from separate state lists and map to different
        // public records.
        return state == null ? List.of() : state.entries().stream().map(JjaPlayerStateApi::fromRozetsuEntry).toList();
    }

    /**
     * Returns the active Rozetsu snatch entries.
     */
    public static List<RozetsuActiveSnatchEntry> getRozetsuActiveEntries(Entity entity) {
        PlayerRozetsuSnatchState state = rozetsu(entity);
        return state == null
                ? List.of()
                : state.activeEntries().stream().map(JjaPlayerStateApi::fromRozetsuActiveEntry).toList();
    }

    /**
     * Inserts or updates a captured Rozetsu source.
     */
    public static boolean addOrUpdateRozetsuEntry(Entity entity, RozetsuSnatchEntry entry) {
        PlayerRozetsuSnatchState state = rozetsu(entity);
        // A null entry is refused. Otherwise the method reports true once the state exists, and
        // does not say whether an entry was inserted or updated.
        if (state == null || entry == null) {
            return false;
        }

        state.addOrUpdate(entry.toInternal());
        return true;
    }

    /**
     * Removes a captured Rozetsu source.
     */
    public static boolean removeRozetsuEntryBySource(Entity entity, UUID sourceId) {
        PlayerRozetsuSnatchState state = rozetsu(entity);
        // Removal is keyed by the source UUID. The id is passed without a null check, and the
        // state's result is returned.
        return state != null && state.removeBySource(sourceId);
    }

    /**
     * Moves a stored Rozetsu entry into active state and returns it.
     */
    @Nullable
    public static RozetsuSnatchEntry moveRozetsuEntryToActive(Entity entity, UUID sourceId, UUID summonId) {
        PlayerRozetsuSnatchState state = rozetsu(entity);
        // fromRozetsuEntry turns a null result from moveToActive into null. A caller therefore
        // sees the same null for a missing state and for a source that was not moved.
        return state == null ? null : fromRozetsuEntry(state.moveToActive(sourceId, summonId));
    }

    /**
     * Restoring and removing active entries are both keyed by the source UUID, not by the summon
     * UUID recorded when the entry was moved.
     */
    public static boolean restoreRozetsuActive(Entity entity, UUID sourceId) {
        PlayerRozetsuSnatchState state = rozetsu(entity);
        return state != null && state.restoreActive(sourceId);
    }

    public static boolean removeRozetsuActive(Entity entity, UUID sourceId) {
        PlayerRozetsuSnatchState state = rozetsu(entity);
        return state != null && state.removeActive(sourceId);
    }

    /**
     * Synchronizes the stored player state.
     */
    public static void sync(Entity entity) {
        // No other method in this class calls this, so writes made through the setters above are
        // handed to JjaPlayerStateSync only when a caller invokes it.
        JjaPlayerStateSync.sync(entity);
    }

    /**
     * Snapshot of a Kenjaku body occupied by the player.
     */
    public record KenjakuBodyEntry(
            String entityTypeId,
            String displayName,
            int curseTechniqueId,
            int playerLevel,
            String textureName,
            String textureResource,
            String modelKind,
            boolean jujutsuSorcerer,
            boolean curseUser,
            boolean cursedSpirit,
            boolean sixEyes,
            boolean twinnedBody
    ) {
        /**
         * Entity type paths whose bodies count as curse users by default. Matching uses only the
         * part after the namespace colon, so a listed path matches under any namespace. Set.of
         * gives an immutable set and rejects duplicates when the class loads.
         */
        private static final Set<String> DEFAULT_CURSE_USER_BODY_PATHS = Set.of(
                "geto_suguru_curse_user",
                "curse_user",
                "curse_user_1",
                "q",
                "mimiko",
                "nanako",
                "negi_toshihisa",
                "larue",
                "miguel",
                "kumiya_juzo",
                "awasaka_jiro",
                "shigemo_haruta",
                "suda_manami",
                "bayer");

        /**
         * The short form sets texture name, resource and model kind to empty strings and sixEyes
         * and twinnedBody to false. It then chains to the nine-argument form, which derives the
         * remaining flags.
         */
        public KenjakuBodyEntry(
                String entityTypeId,
                String displayName,
                int curseTechniqueId,
                int playerLevel
        ) {
            this(entityTypeId, displayName, curseTechniqueId, playerLevel, "", "", "", false, false);
        }

        public KenjakuBodyEntry(
                String entityTypeId,
                String displayName,
                int curseTechniqueId,
                int playerLevel,
                String textureName,
                String textureResource,
                String modelKind,
                boolean sixEyes,
                boolean twinnedBody
        ) {
            // jujutsuSorcerer and curseUser are derived from entityTypeId, and cursedSpirit is
            // always false on this path. Only the full canonical constructor can set cursedSpirit
            // or choose the two derived flags freely.
            this(entityTypeId, displayName, curseTechniqueId, playerLevel, textureName, textureResource, modelKind, defaultJujutsuSorcerer(entityTypeId), defaultCurseUser(entityTypeId), false, sixEyes, twinnedBody);
        }

        /**
         * Private, so only the outer class converts public entries into
         * PlayerKenjakuState.BodyEntry.
         */
        private PlayerKenjakuState.BodyEntry toInternal() {
            return new PlayerKenjakuState.BodyEntry(
                    entityTypeId,
                    displayName,
                    curseTechniqueId,
                    playerLevel,
                    textureName,
                    textureResource,
                    modelKind,
                    jujutsuSorcerer,
                    curseUser,
                    cursedSpirit,
                    sixEyes,
                    twinnedBody);
        }

        private static boolean defaultJujutsuSorcerer(String entityTypeId) {
            // A body counts as a sorcerer only when JjaBodyHealthApi reports its type as human and
            // its path is not in the curse-user set, so the two defaults are never both true. If a
            // listed path is human, curseUser is true and jujutsuSorcerer is false.
            return JjaBodyHealthApi.isHumanEntityTypeId(entityTypeId) && !defaultCurseUser(entityTypeId);
        }

        private static boolean defaultCurseUser(String entityTypeId) {
            // For example, "example:mimiko" gives the path mimiko, which is listed, so the result
            // is true. A null or blank id gives a null path and false.
            String path = entityTypePath(entityTypeId);
            return path != null && DEFAULT_CURSE_USER_BODY_PATHS.contains(path);
        }

        @Nullable
        private static String entityTypePath(String entityTypeId) {
            if (entityTypeId == null || entityTypeId.isBlank()) {
                return null;
            }

            // Only the first colon splits the id: "a:b:c" gives "b:c". An id with no colon is used
            // whole, so a bare "mimiko" also matches.
            int separator = entityTypeId.indexOf(':');
            return separator >= 0 ? entityTypeId.substring(separator + 1) : entityTypeId;
        }
    }

    /**
     * Snapshot of an extra technique available to Kenjaku.
     */
    public record KenjakuExtraTechniqueEntry(
            int curseTechniqueId,
            String sourceName,
            String sourceEntityTypeId,
            boolean retained,
            long acquiredOrder
    ) {
        /**
         * Copies the entry with a new retained flag. Technique id, source name, source type and
         * acquiredOrder are kept.
         */
        public KenjakuExtraTechniqueEntry withRetained(boolean retained) {
            return new KenjakuExtraTechniqueEntry(
                    curseTechniqueId,
                    sourceName,
                    sourceEntityTypeId,
                    retained,
                    acquiredOrder);
        }

        /**
         * Copies the entry with a new source name, source type and acquiredOrder. The technique id
         * and retained flag are kept.
         */
        public KenjakuExtraTechniqueEntry withSource(String sourceName, String sourceEntityTypeId, long acquiredOrder) {
            return new KenjakuExtraTechniqueEntry(
                    curseTechniqueId,
                    sourceName,
                    sourceEntityTypeId,
                    retained,
                    acquiredOrder);
        }

        /**
         * Private converter that copies all five components into the state's ExtraTechniqueEntry
         * in the same order.
         */
        private PlayerKenjakuState.ExtraTechniqueEntry toInternal() {
            return new PlayerKenjakuState.ExtraTechniqueEntry(
                    curseTechniqueId,
                    sourceName,
                    sourceEntityTypeId,
                    retained,
                    acquiredOrder);
        }
    }

    /**
     * Stored Rozetsu snatch entry with profile and origin data.
     */
    public record RozetsuSnatchEntry(
            UUID sourceId,
            String sourceName,
            String sourceEntityTypeId,
            int curseTechniqueId,
            int profileSkillId,
            String origin
    ) {
        /**
         * The origin text is copied exactly as given. Nothing on this path checks it against the
         * ROZETSU_ORIGIN constants.
         */
        private PlayerRozetsuSnatchState.Entry toInternal() {
            return new PlayerRozetsuSnatchState.Entry(
                    sourceId,
                    sourceName,
                    sourceEntityTypeId,
                    curseTechniqueId,
                    profileSkillId,
                    origin);
        }
    }

    /**
     * Stored entry plus the summon instance bound to it.
     */
    public record RozetsuActiveSnatchEntry(
            UUID sourceId,
            String sourceName,
            String sourceEntityTypeId,
            int curseTechniqueId,
            int profileSkillId,
            UUID summonId,
            String origin
    ) {
        /**
         * Drops summonId and keeps the other six fields. The active record puts summonId before
         * origin, so positional construction must follow that order.
         */
        public RozetsuSnatchEntry toStoredEntry() {
            return new RozetsuSnatchEntry(sourceId, sourceName, sourceEntityTypeId, curseTechniqueId, profileSkillId, origin);
        }
    }

    // ── Helpers ───────────────────────────────────────────────────────────

    @Nullable
    private static PlayerSkillState skill(@Nullable Entity entity) {
        // Each helper is a one-line nullable lookup on PlayerStateAccess, so the public methods
        // share a short call with a single null check after it.
        return PlayerStateAccess.skill(entity);
    }

    @Nullable
    private static PlayerReviveState revive(@Nullable Entity entity) {
        return PlayerStateAccess.revive(entity);
    }

    @Nullable
    private static PlayerRctState rct(@Nullable Entity entity) {
        return PlayerStateAccess.rct(entity);
    }

    @Nullable
    private static PlayerAddonStatsState addonStats(@Nullable Entity entity) {
        return PlayerStateAccess.addonStats(entity);
    }

    @Nullable
    private static PlayerKenjakuState kenjaku(@Nullable Entity entity) {
        return PlayerStateAccess.kenjaku(entity);
    }

    @Nullable
    private static PlayerRozetsuSnatchState rozetsu(@Nullable Entity entity) {
        // The helper is named rozetsu but calls PlayerStateAccess.rozetsuSnatch.
        return PlayerStateAccess.rozetsuSnatch(entity);
    }

    @Nullable
    private static KenjakuBodyEntry fromKenjakuBody(@Nullable PlayerKenjakuState.BodyEntry entry) {
        // Uses the canonical twelve-argument constructor, so the stored jujutsuSorcerer, curseUser
        // and cursedSpirit values come back as stored and are not recomputed from the type id.
        return entry == null
                ? null
                : new KenjakuBodyEntry(
                        entry.entityTypeId(),
                        entry.displayName(),
                        entry.curseTechniqueId(),
                        entry.playerLevel(),
                        entry.textureName(),
                        entry.textureResource(),
                        entry.modelKind(),
                        entry.jujutsuSorcerer(),
                        entry.curseUser(),
                        entry.cursedSpirit(),
                        entry.sixEyes(),
                        entry.twinnedBody());
    }

    /**
     * Used only as a stream mapper over extraTechniqueSlots. Each entry is copied component by
     * component with no null branch.
     */
    private static KenjakuExtraTechniqueEntry fromKenjakuExtra(PlayerKenjakuState.ExtraTechniqueEntry entry) {
        return new KenjakuExtraTechniqueEntry(
                entry.curseTechniqueId(),
                entry.sourceName(),
                entry.sourceEntityTypeId(),
                entry.retained(),
                entry.acquiredOrder());
    }

    @Nullable
    private static RozetsuSnatchEntry fromRozetsuEntry(@Nullable PlayerRozetsuSnatchState.Entry entry) {
        // A null input gives null, which lets getRozetsuEntryForSelect and
        // moveRozetsuEntryToActive pass a missing entry through unchanged.
        return entry == null
                ? null
                : new RozetsuSnatchEntry(
                        entry.sourceId(),
                        entry.sourceName(),
                        entry.sourceEntityTypeId(),
                        entry.curseTechniqueId(),
                        entry.profileSkillId(),
                        entry.origin());
    }

    private static RozetsuActiveSnatchEntry fromRozetsuActiveEntry(PlayerRozetsuSnatchState.ActiveEntry entry) {
        // Used as a stream mapper over activeEntries. It copies all seven components, including
        // the bound summonId, in the public record's order.
        return new RozetsuActiveSnatchEntry(
                entry.sourceId(),
                entry.sourceName(),
                entry.sourceEntityTypeId(),
                entry.curseTechniqueId(),
                entry.profileSkillId(),
                entry.summonId(),
                entry.origin());
    }
}
