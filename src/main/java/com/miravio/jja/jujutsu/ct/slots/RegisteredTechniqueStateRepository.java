/*
 * Static entry point for reading and changing an entity's registered-technique state. Each
 * accessor first looks up the RegisteredTechniquePlayerState through PlayerStates.component with
 * the COMPONENT definition. When there is none, getters return 0, "", false or null, and the
 * boolean setters return false and do nothing. The boolean setters return true whenever the state
 * exists, even if the state class ignored a write for an out-of-range slot. The internal selection
 * record is exposed as the public TechniqueSelectionContext.
 */
package com.miravio.jja.jujutsu.ct.slots;

import com.miravio.jja.player.state.PlayerStateComponentDefinition;
import com.miravio.jja.player.state.PlayerStateComponents;
import com.miravio.jja.player.state.PlayerStates;

import javax.annotation.Nullable;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.Entity;

public final class RegisteredTechniqueStateRepository {
    /**
     * Wires the state class's constructor, writeTo, encodeForSync, readFrom and reset under the
     * name registered_techniques. The last lambda ignores its context argument and calls only
     * copyPersistentStateFrom, so the pressed slot and selection context do not reach the target.
     */
    private static final PlayerStateComponentDefinition<RegisteredTechniquePlayerState> COMPONENT = new PlayerStateComponentDefinition<>(
            "registered_techniques",
            RegisteredTechniquePlayerState::new,
            RegisteredTechniquePlayerState::writeTo,
            RegisteredTechniqueStateRepository::encodeForSync,
            RegisteredTechniquePlayerState::readFrom,
            RegisteredTechniquePlayerState::reset,
            (target, source, context) -> target.copyPersistentStateFrom(source)
    );

    private RegisteredTechniqueStateRepository() {
    }

    /**
     * get and every accessor look the state up through the same COMPONENT instance that this
     * registers.
     */
    public static void registerComponent() {
        PlayerStateComponents.register(COMPONENT);
    }

    @Nullable
    private static RegisteredTechniquePlayerState get(@Nullable Entity target) {
        return PlayerStates.component(target, COMPONENT);
    }

    public static boolean isAvailable(Entity target) {
        return get(target) != null;
    }

    public static int pressedSlot(Entity target) {
        RegisteredTechniquePlayerState state = get(target);
        return state == null ? 0 : state.pressedSlot();
    }

    public static boolean setPressedSlot(Entity target, int slot) {
        RegisteredTechniquePlayerState state = get(target);
        if (state == null) {
            return false;
        }
        state.setPressedSlot(slot);
        return true;
    }

    /**
     * Writes 0 and discards the boolean result, so on an entity without the state this does
     * nothing.
     */
    public static void clearPressedSlot(Entity target) {
        setPressedSlot(target, 0);
    }

    /**
     * The slot-selection mode the registration page switches; it lives only as long as the
     * player object and is not saved.
     */
    public static boolean setRegistrationToggle(Entity target, boolean enabled) {
        RegisteredTechniquePlayerState state = get(target);
        if (state == null) {
            return false;
        }
        state.setRegistrationToggle(enabled);
        return true;
    }

    @Nullable
    public static TechniqueSelectionContext selectionContext(Entity target) {
        RegisteredTechniquePlayerState state = get(target);
        RegisteredTechniquePlayerState.SelectionContext context = state == null ? null : state.selectionContext();
        if (context == null) {
            return null;
        }
        return new TechniqueSelectionContext(
                context.slot(),
                context.techniqueId(),
                context.selectedTechnique(),
                context.registeredTechniqueName()
        );
    }

    /**
     * The name may be null; the state stores it as "".
     */
    public static boolean setSelectionContext(Entity target, int slot, int ctId, int selectedTechnique, String registeredTechniqueName) {
        RegisteredTechniquePlayerState state = get(target);
        if (state == null) {
            return false;
        }
        state.setSelectionContext(slot, ctId, selectedTechnique, registeredTechniqueName);
        return true;
    }

    public static boolean clearSelectionContext(Entity target) {
        RegisteredTechniquePlayerState state = get(target);
        if (state == null) {
            return false;
        }
        state.clearSelectionContext();
        return true;
    }

    /**
     * Returns false alike for no state, an invalid slot and a missing entry.
     */
    public static boolean hasRegisteredTechnique(Entity target, int slot, int ctId) {
        RegisteredTechniquePlayerState state = get(target);
        return state != null && state.hasTechnique(slot, ctId);
    }

    public static int registeredTechnique(Entity target, int slot, int ctId) {
        RegisteredTechniquePlayerState state = get(target);
        return state == null ? 0 : state.technique(slot, ctId);
    }

    public static String registeredTechniqueName(Entity target, int slot, int ctId) {
        RegisteredTechniquePlayerState state = get(target);
        return state == null ? "" : state.techniqueName(slot, ctId);
    }

    public static boolean hasRegisteredTechniqueName(Entity target, int ctId, String registeredTechniqueName) {
        RegisteredTechniquePlayerState state = get(target);
        return state != null && state.hasTechniqueName(ctId, registeredTechniqueName);
    }

    public static boolean setRegisteredTechnique(Entity target, int slot, int ctId, int selectedTechnique) {
        RegisteredTechniquePlayerState state = get(target);
        if (state == null) {
            return false;
        }
        state.setTechnique(slot, ctId, selectedTechnique);
        return true;
    }

    public static boolean clearRegisteredTechnique(Entity target, int slot, int ctId) {
        RegisteredTechniquePlayerState state = get(target);
        if (state == null) {
            return false;
        }
        state.clearTechnique(slot, ctId);
        return true;
    }

    public static boolean setRegisteredTechniqueName(Entity target, int slot, int ctId, String registeredTechniqueName) {
        RegisteredTechniquePlayerState state = get(target);
        if (state == null) {
            return false;
        }
        state.setTechniqueName(slot, ctId, registeredTechniqueName);
        return true;
    }

    public static boolean clearRegisteredTechniqueName(Entity target, int slot, int ctId) {
        RegisteredTechniquePlayerState state = get(target);
        if (state == null) {
            return false;
        }
        state.clearTechniqueName(slot, ctId);
        return true;
    }

    /**
     * The sync payload uses the saved layout, except that pressed_slot is overwritten with 0 after
     * writeTo. Because the later write wins, the receiving side always reads 0 there.
     */
    private static void encodeForSync(RegisteredTechniquePlayerState state, CompoundTag tag) {
        state.writeTo(tag);
        tag.m_128405_("pressed_slot", 0);
    }

    /**
     * Public view of a selection: the slot, the id the entry is stored under, the selected
     * technique value and the registered name. TechniqueRegistrationRules also builds these
     * records for fallbacks and for passing the selected technique from rule to rule.
     */
    public record TechniqueSelectionContext(int slot, int ctId, int selectedTechnique, String registeredTechniqueName) {
    }
}
