package com.miravio.jja.jujutsu.ct.slots;

import com.miravio.jja.player.jjc.JjcPlayerState;
import com.miravio.jja.player.jjc.JjcPlayerStates;

import javax.annotation.Nullable;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;

/**
 * The player's ten registered technique slots: assignment from the registration page, and the
 * selection context a slot key press opens for the technique start. Slots are stored under the
 * registration context id of the active technique, and every stage runs through the
 * registration rules.
 */
public final class RegisteredCursedTechniqueSlots {
    private static final int SLOT_COUNT = 10;
    private static final int GETO_CT_ID = 18;

    private RegisteredCursedTechniqueSlots() {
    }

    /**
     * Stores the technique in the slot. Any other slot holding the same technique and name is
     * cleared, so a technique sits in one slot only. False when nothing was stored.
     */
    public static boolean assign(ServerPlayer player, int slot, int selectTechniqueId, String canonicalName) {
        int baseCt = JjcPlayerStates.activeTechniqueId(player);
        if (!isValidSlot(slot) || baseCt == 0 || !RegisteredTechniqueStateRepository.isAvailable(player)) {
            return false;
        }
        int contextCt = TechniqueRegistrationRules.resolveRegistrationContextId(player, baseCt);
        String storedName = TechniqueRegistrationRules.normalizeStoredName(player, baseCt, selectTechniqueId, canonicalName);
        if (!TechniqueRegistrationRules.canSave(player, baseCt, selectTechniqueId, storedName)) {
            return false;
        }
        for (int other = 1; other <= SLOT_COUNT; other++) {
            if (other != slot
                    && RegisteredTechniqueStateRepository.hasRegisteredTechnique(player, other, contextCt)
                    && RegisteredTechniqueStateRepository.registeredTechnique(player, other, contextCt) == selectTechniqueId
                    && storedName.equals(RegisteredTechniqueStateRepository.registeredTechniqueName(player, other, contextCt))) {
                clearSlot(player, other, contextCt);
            }
        }
        RegisteredTechniqueStateRepository.setRegisteredTechnique(player, slot, contextCt, selectTechniqueId);
        RegisteredTechniqueStateRepository.setRegisteredTechniqueName(player, slot, contextCt, storedName);
        RegisteredTechniqueStateRepository.clearSelectionContext(player);
        return true;
    }

    public static boolean clear(ServerPlayer player, int slot) {
        int baseCt = JjcPlayerStates.activeTechniqueId(player);
        if (!isValidSlot(slot) || baseCt == 0) {
            return false;
        }
        int contextCt = TechniqueRegistrationRules.resolveRegistrationContextId(player, baseCt);
        boolean cleared = clearSlot(player, slot, contextCt);
        RegisteredTechniqueStateRepository.clearSelectionContext(player);
        return cleared;
    }

    /**
     * Moves the source slot's technique to the target slot; a technique already there goes back
     * to the source slot. An empty source changes nothing.
     */
    public static boolean moveOrSwap(ServerPlayer player, int sourceSlot, int targetSlot) {
        int baseCt = JjcPlayerStates.activeTechniqueId(player);
        if (!isValidSlot(sourceSlot) || !isValidSlot(targetSlot) || sourceSlot == targetSlot || baseCt == 0) {
            return false;
        }
        int contextCt = TechniqueRegistrationRules.resolveRegistrationContextId(player, baseCt);
        if (!RegisteredTechniqueStateRepository.hasRegisteredTechnique(player, sourceSlot, contextCt)) {
            return false;
        }
        int sourceTechnique = RegisteredTechniqueStateRepository.registeredTechnique(player, sourceSlot, contextCt);
        String sourceName = RegisteredTechniqueStateRepository.registeredTechniqueName(player, sourceSlot, contextCt);
        boolean targetFilled = RegisteredTechniqueStateRepository.hasRegisteredTechnique(player, targetSlot, contextCt);
        int targetTechnique = RegisteredTechniqueStateRepository.registeredTechnique(player, targetSlot, contextCt);
        String targetName = RegisteredTechniqueStateRepository.registeredTechniqueName(player, targetSlot, contextCt);

        if (targetFilled) {
            RegisteredTechniqueStateRepository.setRegisteredTechnique(player, sourceSlot, contextCt, targetTechnique);
            RegisteredTechniqueStateRepository.setRegisteredTechniqueName(player, sourceSlot, contextCt, targetName);
        } else {
            clearSlot(player, sourceSlot, contextCt);
        }
        RegisteredTechniqueStateRepository.setRegisteredTechnique(player, targetSlot, contextCt, sourceTechnique);
        RegisteredTechniqueStateRepository.setRegisteredTechniqueName(player, targetSlot, contextCt, sourceName);
        RegisteredTechniqueStateRepository.clearSelectionContext(player);
        return true;
    }

    /**
     * Opens the selection context of the pressed slot for the active technique. A slot with
     * nothing usable clears the context instead.
     */
    public static void activateRegisteredSlotContext(Player player, int slot) {
        int baseCt = JjcPlayerStates.activeTechniqueId(player);
        if (!isValidSlot(slot) || baseCt == 0) {
            RegisteredTechniqueStateRepository.clearSelectionContext(player);
            return;
        }
        int resolvedCt = TechniqueRegistrationRules.resolveRegistrationContextId(player, baseCt);
        RegisteredTechniqueStateRepository.TechniqueSelectionContext context = registeredSlotContext(player, slot, resolvedCt);
        if (context == null) {
            context = TechniqueRegistrationRules.resolveFallbackContext(player, slot, baseCt, resolvedCt);
        }
        if (context == null) {
            RegisteredTechniqueStateRepository.clearSelectionContext(player);
            return;
        }
        int selectedTechnique = TechniqueRegistrationRules.resolveSelectedTechnique(player, resolvedCt, context);
        String name = TechniqueRegistrationRules.normalizeActivationName(
                player, resolvedCt, selectedTechnique, context.registeredTechniqueName());
        if (!TechniqueRegistrationRules.canActivate(player, resolvedCt, selectedTechnique, name)) {
            RegisteredTechniqueStateRepository.clearSelectionContext(player);
            return;
        }
        String runtimeName = TechniqueRegistrationRules.resolveRuntimeName(player, resolvedCt, selectedTechnique, name);
        // The context carries the active technique id, which the technique start compares with.
        RegisteredTechniqueStateRepository.setSelectionContext(player, slot, baseCt, selectedTechnique, runtimeName);
    }

    public static void clearActiveSelectionContext(Player player) {
        RegisteredTechniqueStateRepository.clearSelectionContext(player);
    }

    /**
     * Clears the context once no slot key is held and no main skill is in use, or when it belongs
     * to another technique than the active one.
     */
    public static void clearActiveSelectionContextIfInactive(Entity entity) {
        RegisteredTechniqueStateRepository.TechniqueSelectionContext context =
                RegisteredTechniqueStateRepository.selectionContext(entity);
        if (context == null) {
            return;
        }
        JjcPlayerState state = JjcPlayerStates.find(entity);
        boolean inUse = state != null && state.use_mainSkill;
        boolean pressed = RegisteredTechniqueStateRepository.pressedSlot(entity) != 0;
        int activeCt = JjcPlayerStates.activeTechniqueId(state);
        boolean sameTechnique = activeCt != 0 && context.ctId() == activeCt;
        if (!sameTechnique || (!inUse && !pressed)) {
            RegisteredTechniqueStateRepository.clearSelectionContext(entity);
        }
    }

    /**
     * The registered name of the open slot context when it belongs to the active technique,
     * otherwise the current name. Geto names lose their count suffix.
     */
    public static String resolveRegisteredTechniqueName(ServerPlayer player, String currentTechniqueName) {
        int activeCt = JjcPlayerStates.activeTechniqueId(player);
        String name = currentTechniqueName;
        String registeredName = activeContextName(player, activeCt);
        if (registeredName != null && !registeredName.isEmpty()) {
            name = registeredName;
        }
        return activeCt == GETO_CT_ID ? normalizeGetoTechniqueName(name) : name;
    }

    /**
     * Null unless Geto is active and a slot context with a name is open.
     */
    @Nullable
    public static String resolveGetoRegisteredTechniqueName(@Nullable Entity entity) {
        if (entity == null || JjcPlayerStates.activeTechniqueId(entity) != GETO_CT_ID) {
            return null;
        }
        String registeredName = activeContextName(entity, GETO_CT_ID);
        return registeredName == null || registeredName.isEmpty() ? null : normalizeGetoTechniqueName(registeredName);
    }

    /**
     * Strips a trailing " ×<digits>" count; null stays null.
     */
    public static String normalizeGetoTechniqueName(@Nullable String techniqueName) {
        return techniqueName == null ? null : TechniqueRegistrationRules.normalizeGetoTechniqueName(techniqueName);
    }

    @Nullable
    private static String activeContextName(Entity entity, int activeCt) {
        if (activeCt == 0) {
            return null;
        }
        RegisteredTechniqueStateRepository.TechniqueSelectionContext context =
                RegisteredTechniqueStateRepository.selectionContext(entity);
        if (context == null || context.ctId() != activeCt) {
            return null;
        }
        return context.registeredTechniqueName();
    }

    @Nullable
    private static RegisteredTechniqueStateRepository.TechniqueSelectionContext registeredSlotContext(Entity entity, int slot, int ctId) {
        if (ctId == 0 || !RegisteredTechniqueStateRepository.hasRegisteredTechnique(entity, slot, ctId)) {
            return null;
        }
        return new RegisteredTechniqueStateRepository.TechniqueSelectionContext(
                slot,
                ctId,
                RegisteredTechniqueStateRepository.registeredTechnique(entity, slot, ctId),
                RegisteredTechniqueStateRepository.registeredTechniqueName(entity, slot, ctId));
    }

    private static boolean clearSlot(Entity entity, int slot, int ctId) {
        boolean filled = RegisteredTechniqueStateRepository.hasRegisteredTechnique(entity, slot, ctId);
        RegisteredTechniqueStateRepository.clearRegisteredTechnique(entity, slot, ctId);
        RegisteredTechniqueStateRepository.clearRegisteredTechniqueName(entity, slot, ctId);
        return filled;
    }

    private static boolean isValidSlot(int slot) {
        return slot >= 1 && slot <= SLOT_COUNT;
    }
}
