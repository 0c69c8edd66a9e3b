/*
 * Registers the Kenjaku state as a named per-player component and offers static wrappers that look
 * that state up for an entity and forward to KenjakuPlayerState. When the lookup gives null, each
 * wrapper returns a neutral answer instead: false, deck 0, no slot, the caller's fallback or an
 * empty list. When state is copied between player instances the whole state is carried over, and
 * after a death it is then cut back to just the slot.
 */
package com.miravio.jja.jujutsu.ct.character.kenjaku.state;

import com.miravio.jja.player.state.PlayerStateComponentDefinition;
import com.miravio.jja.player.state.PlayerStateComponents;
import com.miravio.jja.player.state.PlayerStates;

import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.world.entity.Entity;

public final class KenjakuStateRepository {
    /**
     * Wires the component, under the key kenjaku, to the state's constructor, its NBT writer and
     * reader, its reset and its copy logic.
     */
    private static final PlayerStateComponentDefinition<KenjakuPlayerState> COMPONENT =
            new PlayerStateComponentDefinition<>(
                    "kenjaku",
                    KenjakuPlayerState::new,
                    KenjakuPlayerState::writeTo,
                    KenjakuPlayerState::readFrom,
                    KenjakuPlayerState::reset,
                    (target, source, context) -> {
                        // The copy comes first so that resetForDeath acts on the copied slot; in
                        // the other order the copy would overwrite the death reset.
                        target.copyFrom(source);
                        if (context.wasDeath()) {
                            target.resetForDeath();
                        }
                    });

    private KenjakuStateRepository() {
    }

    public static void registerComponent() {
        PlayerStateComponents.register(COMPONENT);
    }

    @Nullable
    private static KenjakuPlayerState get(@Nullable Entity entity) {
        return PlayerStates.component(entity, COMPONENT);
    }

    public static boolean isAvailable(Entity e) { return get(e) != null; }

    public static boolean hasCurrentBody(Entity e) { KenjakuPlayerState s = get(e); return s != null && s.hasCurrentBody(); }

    @Nullable
    public static KenjakuPlayerState.BodyEntry currentBody(Entity e) {
        KenjakuPlayerState s = get(e); return s == null ? null : s.getCurrentBody();
    }

    public static boolean setCurrentBody(Entity e, KenjakuPlayerState.BodyEntry body) {
        // A null body is refused with false, leaving the state as it was.
        KenjakuPlayerState s = get(e); if (s == null || body == null) return false; s.setCurrentBody(body); return true;
    }

    public static boolean clearCurrentBody(Entity e) {
        KenjakuPlayerState s = get(e); if (s == null) return false; s.clearCurrentBody(); return true;
    }

    public static int activeDeck(Entity e) {
        KenjakuPlayerState s = get(e); return s == null ? KenjakuPlayerState.BASE_DECK_INDEX : s.getActiveDeckIndex();
    }

    public static boolean setActiveDeck(Entity e, int deck) {
        // Setter wrappers return true whenever state exists, not when the value was taken:
        // setActiveDeck(e, 7) with no extras returns true yet leaves deck 0.
        KenjakuPlayerState s = get(e); if (s == null) return false; s.setActiveDeckIndex(deck); return true;
    }

    public static boolean clearVirtualTechnique(Entity e) {
        KenjakuPlayerState s = get(e); if (s == null) return false; s.clearVirtualTechnique(); return true;
    }

    public static boolean virtualTechniqueActive(Entity e) {
        KenjakuPlayerState s = get(e); return s != null && s.isVirtualTechniqueActive();
    }

    public static int slot(Entity e) {
        KenjakuPlayerState s = get(e); return s == null ? KenjakuPlayerState.KENJAKU_SLOT_NONE : s.getKenjakuSlot();
    }

    public static boolean setSlot(Entity e, int slot) {
        KenjakuPlayerState s = get(e); if (s == null) return false; s.setKenjakuSlot(slot); return true;
    }

    public static boolean hasSlot(Entity e) { KenjakuPlayerState s = get(e); return s != null && s.hasKenjakuSlot(); }

    public static boolean hasLifecycleState(Entity e) { KenjakuPlayerState s = get(e); return s != null && s.hasLifecycleState(); }

    public static boolean bodyTakeoverActive(Entity e) { KenjakuPlayerState s = get(e); return s != null && s.isBodyTakeoverActive(); }

    public static boolean setBodyTakeoverActive(Entity e, boolean value) {
        KenjakuPlayerState s = get(e); if (s == null) return false; s.setBodyTakeoverActive(value); return true;
    }

    public static int activeTechnique(Entity e, int fallback) {
        // With no state the caller's fallback is returned unchanged, the same way the state treats
        // an unusable deck.
        KenjakuPlayerState s = get(e); return s == null ? fallback : s.getActiveTechniqueId(fallback);
    }

    public static List<KenjakuPlayerState.ExtraTechniqueEntry> extraTechniques(Entity e) {
        KenjakuPlayerState s = get(e); return s == null ? List.of() : s.extraTechniqueSlots();
    }

    public static boolean addExtraTechnique(Entity e, KenjakuPlayerState.ExtraTechniqueEntry entry) {
        // False covers no state, a null entry, an id of 0 or a full list.
        KenjakuPlayerState s = get(e); return s != null && entry != null && s.addExtraTechnique(entry);
    }

    public static boolean replaceExtraTechniques(Entity e, List<KenjakuPlayerState.ExtraTechniqueEntry> entries) {
        // Also false when the filtered list equals the current one.
        KenjakuPlayerState s = get(e); return s != null && s.replaceExtraTechniques(entries);
    }

    public static boolean clearExtraTechniques(Entity e) {
        KenjakuPlayerState s = get(e); if (s == null) return false; s.clearExtraTechniques(); return true;
    }

    public static boolean reset(Entity e) {
        KenjakuPlayerState s = get(e); if (s == null) return false; s.reset(); return true;
    }

    public static boolean resetForDeath(Entity e) {
        KenjakuPlayerState s = get(e); if (s == null) return false; s.resetForDeath(); return true;
    }
}
