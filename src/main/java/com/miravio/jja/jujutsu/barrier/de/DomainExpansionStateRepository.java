/*
 * Static accessors for a player's domain-expansion settings, kept in a player state component
 * registered under "domain_expansion". Each accessor looks up the component through PlayerStates.
 * When the entity has no component, getters return defaults (-1, 0, an empty tag or an empty list)
 * and setters return false. Imbue data is kept in three tags keyed by assignment key: an int mode,
 * a descriptor compound and an initialized flag. The imbue setters return true only when they
 * actually change something.
 */
package com.miravio.jja.jujutsu.barrier.de;

import com.miravio.jja.player.state.PlayerStateComponentDefinition;
import com.miravio.jja.player.state.PlayerStateComponents;
import com.miravio.jja.player.state.PlayerStates;

import java.util.List;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.Entity;

public final class DomainExpansionStateRepository {
    /**
     * Connects construction, serialization, reset and copying of DomainExpansionPlayerState; the
     * copy lambda ignores its context argument.
     */
    private static final PlayerStateComponentDefinition<DomainExpansionPlayerState> COMPONENT =
        new PlayerStateComponentDefinition<>(
            "domain_expansion",
            DomainExpansionPlayerState::new,
            DomainExpansionPlayerState::writeTo,
            DomainExpansionPlayerState::readFrom,
            DomainExpansionPlayerState::reset,
            (target, source, context) -> target.copyFrom(source)
        );

    private DomainExpansionStateRepository() {}

    public static void registerComponent() {
        PlayerStateComponents.register(COMPONENT);
    }

    public static int baseTypeOption(Entity entity) {
        DomainExpansionPlayerState state = state(entity);
        // -1 marks the absence of player state, which sets it apart from any stored option.
        return state == null ? -1 : state.baseTypeOption;
    }

    public static boolean setBaseTypeOption(Entity entity, int value) {
        DomainExpansionPlayerState state = state(entity);
        if (state == null) return false;
        state.baseTypeOption = value;
        return true;
    }

    public static int branchTypeOption(Entity entity) {
        DomainExpansionPlayerState state = state(entity);
        return state == null ? -1 : state.branchTypeOption;
    }

    public static boolean setBranchTypeOption(Entity entity, int value) {
        DomainExpansionPlayerState state = state(entity);
        if (state == null) return false;
        state.branchTypeOption = value;
        return true;
    }

    public static int seenTypeMask(Entity entity) {
        DomainExpansionPlayerState state = state(entity);
        return state == null ? 0 : state.seenTypeMask;
    }

    public static boolean setSeenTypeMask(Entity entity, int value) {
        DomainExpansionPlayerState state = state(entity);
        if (state == null) return false;
        // Negative masks are stored as 0.
        state.seenTypeMask = Math.max(0, value);
        return true;
    }

    public static int imbueMode(Entity entity, String assignmentKey) {
        DomainExpansionPlayerState state = state(entity);
        // tag type 3: int
        return state == null
            || !valid(assignmentKey)
            || !state.imbueAssignments.m_128425_(assignmentKey, 3)
            ? 0
            : state.imbueAssignments.m_128451_(assignmentKey);
    }

    public static boolean setImbueMode(Entity entity, String assignmentKey, int mode) {
        DomainExpansionPlayerState state = state(entity);
        if (state == null || !valid(assignmentKey)) return false;
        // Negative modes become 0, and 0 means "clear": the entry and its descriptor are removed
        // instead of storing a zero.
        int normalized = Math.max(0, mode);
        if (normalized == 0) return clearImbueMode(entity, assignmentKey);
        // Rewriting the same mode returns false; setting mode 2 twice gives true and then false.
        if (imbueMode(entity, assignmentKey) == normalized) return false;
        state.imbueAssignments.m_128405_(assignmentKey, normalized);
        return true;
    }

    public static boolean clearImbueMode(Entity entity, String assignmentKey) {
        DomainExpansionPlayerState state = state(entity);
        // A descriptor is removed only when a mode entry exists, so a descriptor with no mode
        // survives this call; the initialized flag is never removed here.
        if (state == null || !valid(assignmentKey) || !state.imbueAssignments.m_128441_(assignmentKey)) {
            return false;
        }
        state.imbueAssignments.m_128473_(assignmentKey);
        state.imbueDescriptors.m_128473_(assignmentKey);
        return true;
    }

    public static Iterable<String> imbueKeys(Entity entity) {
        DomainExpansionPlayerState state = state(entity);
        // Keys come only from the mode tag, so descriptors without a mode are not listed.
        return state == null ? List.of() : state.imbueAssignments.m_128431_();
    }

    public static CompoundTag imbueDescriptor(Entity entity, String assignmentKey) {
        DomainExpansionPlayerState state = state(entity);
        // tag type 10: compound
        return state == null
            || !valid(assignmentKey)
            || !state.imbueDescriptors.m_128425_(assignmentKey, 10)
            ? new CompoundTag()
            : state.imbueDescriptors.m_128469_(assignmentKey).m_6426_();
    }

    public static boolean setImbueDescriptor(Entity entity, String assignmentKey, CompoundTag descriptor) {
        DomainExpansionPlayerState state = state(entity);
        // Null or empty descriptors are rejected, so this method cannot clear a descriptor;
        // clearImbueMode does that.
        if (state == null || !valid(assignmentKey) || descriptor == null || descriptor.m_128456_()) return false;
        CompoundTag copy = descriptor.m_6426_();
        // A missing stored descriptor reads as an empty tag, which can never equal the non-empty
        // copy, so the first set always writes.
        if (imbueDescriptor(entity, assignmentKey).equals(copy)) return false;
        state.imbueDescriptors.m_128365_(assignmentKey, copy);
        return true;
    }

    public static boolean imbueInitialized(Entity entity, String assignmentKey) {
        DomainExpansionPlayerState state = state(entity);
        return state != null && valid(assignmentKey) && state.initializedImbueDomains.m_128471_(assignmentKey);
    }

    /**
     * A one-way flag: true only on the first mark, and nothing in this class unsets it.
     */
    public static boolean markImbueInitialized(Entity entity, String assignmentKey) {
        DomainExpansionPlayerState state = state(entity);
        if (state == null || !valid(assignmentKey) || imbueInitialized(entity, assignmentKey)) return false;
        state.initializedImbueDomains.m_128379_(assignmentKey, true);
        return true;
    }

    private static boolean valid(String assignmentKey) {
        // Null and empty keys are rejected by every imbue accessor.
        return assignmentKey != null && !assignmentKey.isEmpty();
    }

    private static DomainExpansionPlayerState state(Entity entity) {
        return PlayerStates.component(entity, COMPONENT);
    }
}
