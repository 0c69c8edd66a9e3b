/*
 * Holds one player's registered techniques across ten slots, plus some input state that is not
 * saved. Each slot owns two CompoundTag entries, one in techniques and one in techniqueNames, and
 * both are keyed by the decimal string of a technique id (ctId). Slot numbers run from 1 to 10 and
 * map to list index slot - 1. Every slot accessor goes through techniqueMap or techniqueNameMap.
 * writeTo and readFrom move the slot tags and pressedSlot to and from one tag, while
 * selectionContext and registrationToggle are never written there.
 */
package com.miravio.jja.jujutsu.ct.slots;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.nbt.CompoundTag;

final class RegisteredTechniquePlayerState {
    /**
     * Ten slots. isValidSlot, the list loops and the key suffixes techniques_1 to techniques_10
     * all follow this count.
     */
    private static final int SLOT_COUNT = 10;

    private final List<CompoundTag> techniques = createSlots();
    private final List<CompoundTag> techniqueNames = createSlots();

    private int pressedSlot;
    private boolean registrationToggle;

    @Nullable
    private SelectionContext selectionContext;

    int pressedSlot() {
        return this.pressedSlot;
    }

    void setPressedSlot(int slot) {
        this.pressedSlot = slot;
    }

    boolean registrationToggle() {
        return this.registrationToggle;
    }

    void setRegistrationToggle(boolean enabled) {
        this.registrationToggle = enabled;
    }

    @Nullable
    SelectionContext selectionContext() {
        return this.selectionContext;
    }

    /**
     * A null name is stored as "", so readers of the context never get null for the name.
     */
    void setSelectionContext(int slot, int ctId, int selectedTechnique, String registeredTechniqueName) {
        this.selectionContext = new SelectionContext(
                slot,
                ctId,
                selectedTechnique,
                registeredTechniqueName == null ? "" : registeredTechniqueName
        );
    }

    void clearSelectionContext() {
        this.selectionContext = null;
    }

    /**
     * The lookup key is the decimal ctId, so ctId 18 looks for key "18" in that slot's tag. An
     * invalid slot is checked against a fresh empty tag.
     */
    boolean hasTechnique(int slot, int ctId) {
        return techniqueMap(slot).m_128425_(String.valueOf(ctId), 3);
    }

    int technique(int slot, int ctId) {
        return techniqueMap(slot).m_128451_(String.valueOf(ctId));
    }

    String techniqueName(int slot, int ctId) {
        return techniqueNameMap(slot).m_128461_(String.valueOf(ctId));
    }

    /**
     * A slot counts only if it also has a technique entry for ctId, so a leftover name without one
     * is ignored. ctId 0, a null name and "" are rejected before any slot is scanned.
     */
    boolean hasTechniqueName(int ctId, String registeredTechniqueName) {
        if (ctId == 0 || registeredTechniqueName == null || registeredTechniqueName.isEmpty()) {
            return false;
        }
        for (int slot = 1; slot <= SLOT_COUNT; slot++) {
            if (hasTechnique(slot, ctId) && registeredTechniqueName.equals(techniqueName(slot, ctId))) {
                return true;
            }
        }
        return false;
    }

    /**
     * A write to a slot outside 1 to 10 is dropped with no signal. The repository still reports
     * success for it.
     */
    void setTechnique(int slot, int ctId, int selectedTechnique) {
        if (isValidSlot(slot)) {
            techniqueMap(slot).m_128405_(String.valueOf(ctId), selectedTechnique);
        }
    }

    void clearTechnique(int slot, int ctId) {
        if (isValidSlot(slot)) {
            techniqueMap(slot).m_128473_(String.valueOf(ctId));
        }
    }

    void setTechniqueName(int slot, int ctId, String registeredTechniqueName) {
        if (isValidSlot(slot)) {
            techniqueNameMap(slot).m_128359_(String.valueOf(ctId), registeredTechniqueName == null ? "" : registeredTechniqueName);
        }
    }

    void clearTechniqueName(int slot, int ctId) {
        if (isValidSlot(slot)) {
            techniqueNameMap(slot).m_128473_(String.valueOf(ctId));
        }
    }

    /**
     * Takes each of the source's slot tags passed through m_6426_, then sets pressedSlot back to 0
     * and drops the selection context. Only slot contents carry over, and registrationToggle keeps
     * this object's own value.
     */
    void copyPersistentStateFrom(RegisteredTechniquePlayerState source) {
        for (int index = 0; index < SLOT_COUNT; index++) {
            this.techniques.set(index, source.techniques.get(index).m_6426_());
            this.techniqueNames.set(index, source.techniqueNames.get(index).m_6426_());
        }
        this.pressedSlot = 0;
        this.selectionContext = null;
    }

    /**
     * Key layout is pressed_slot, then techniques_N and technique_names_N with N = index + 1, so
     * list index 0 is written as techniques_1.
     */
    void writeTo(CompoundTag tag) {
        tag.m_128405_("pressed_slot", this.pressedSlot);
        for (int index = 0; index < SLOT_COUNT; index++) {
            int slot = index + 1;
            tag.m_128365_("techniques_" + slot, this.techniques.get(index).m_6426_());
            tag.m_128365_("technique_names_" + slot, this.techniqueNames.get(index).m_6426_());
        }
    }

    /**
     * Reads the same keys back. The selection context is cleared because writeTo never stores it.
     */
    void readFrom(CompoundTag tag) {
        this.pressedSlot = tag.m_128451_("pressed_slot");
        this.selectionContext = null;
        for (int index = 0; index < SLOT_COUNT; index++) {
            int slot = index + 1;
            this.techniques.set(index, tag.m_128469_("techniques_" + slot));
            this.techniqueNames.set(index, tag.m_128469_("technique_names_" + slot));
        }
    }

    /**
     * registrationToggle is left unchanged here.
     */
    void reset() {
        this.pressedSlot = 0;
        this.selectionContext = null;
        resetSlots(this.techniques);
        resetSlots(this.techniqueNames);
    }

    /**
     * For an out-of-range slot this returns a new tag that belongs to no list, so reads find
     * nothing and any write to it is lost.
     */
    private CompoundTag techniqueMap(int slot) {
        return isValidSlot(slot) ? this.techniques.get(slot - 1) : new CompoundTag();
    }

    private CompoundTag techniqueNameMap(int slot) {
        return isValidSlot(slot) ? this.techniqueNames.get(slot - 1) : new CompoundTag();
    }

    private static List<CompoundTag> createSlots() {
        List<CompoundTag> slots = new ArrayList<>(SLOT_COUNT);
        for (int index = 0; index < SLOT_COUNT; index++) {
            slots.add(new CompoundTag());
        }
        return slots;
    }

    private static void resetSlots(List<CompoundTag> slots) {
        for (int index = 0; index < SLOT_COUNT; index++) {
            slots.set(index, new CompoundTag());
        }
    }

    private static boolean isValidSlot(int slot) {
        return slot >= 1 && slot <= SLOT_COUNT;
    }

    record SelectionContext(int slot, int techniqueId, int selectedTechnique, String registeredTechniqueName) {
    }
}
