/*
 * Reads and writes the per-slot anti-domain and domain type ids held in the two state
 * repositories, and filters them through availability masks built from the player's unlocks. The
 * two mask builders feed resolveAvailability, which decides which setting categories show. They
 * also feed the resolve methods, which drop a stored option whose bit is not in the mask.
 * BarrierTechniqueSettingCommandService in the same package uses the getters, setters and mask
 * builders to cycle a slot.
 */
package com.miravio.jja.jujutsu.barrier.management;

import com.miravio.jja.jujutsu.barrier.antidomain.AntiDomainQuery;
import com.miravio.jja.jujutsu.barrier.antidomain.AntiDomainTechniqueOption;
import com.miravio.jja.jujutsu.barrier.antidomain.state.AntiDomainStateRepository;
import com.miravio.jja.jujutsu.barrier.de.BarrierlessDomainMasteryReservationService;
import com.miravio.jja.jujutsu.barrier.de.DomainExpansionStateRepository;
import com.miravio.jja.jujutsu.barrier.de.DomainTypeOption;
import com.miravio.jja.jujutsu.ce.fbe.FallingBlossomEmotionProgression;
import com.miravio.jja.jujutsu.ct.management.TechniqueBranchSlot;
import com.miravio.jja.jujutsu.ct.management.TechniqueManagementAvailability;
import com.miravio.jja.jujutsu.ct.management.TechniqueSettingCategory;

import javax.annotation.Nullable;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;

/**
 * Per-slot barrier preferences: which anti-domain technique and which domain type the base and
 * branch slots use. A stored choice counts only while it is still available; an anti-domain slot
 * falls back to the simple domain and a domain type slot to the native choice.
 */
public final class BarrierTechniquePreferenceService {
    private BarrierTechniquePreferenceService() {
    }

    /**
     * Gives unset anti-domain slots the simple domain. Returns whether anything was written.
     */
    public static boolean ensureInitialized(Player player) {
        if (player == null) {
            return false;
        }
        boolean changed = false;
        // A negative stored id counts as unset, and each slot is checked on its own, so a player
        // with only the branch slot unset gets just that one written; the setter results are OR'd,
        // so a single write is enough to report a change.
        if (AntiDomainStateRepository.baseOption(player) < 0) {
            changed |= AntiDomainStateRepository.setBaseOption(player, AntiDomainTechniqueOption.SIMPLE_DOMAIN.id());
        }
        if (AntiDomainStateRepository.branchOption(player) < 0) {
            changed |= AntiDomainStateRepository.setBranchOption(player, AntiDomainTechniqueOption.SIMPLE_DOMAIN.id());
        }
        return changed;
    }

    /**
     * A category shows only when there is a choice to make in it. Options seen once are
     * remembered in the seen masks.
     */
    public static TechniqueManagementAvailability resolveAvailability(ServerPlayer player) {
        int antiDomainMask = antiDomainAvailableMask(player);
        int domainTypeMask = domainTypeAvailableMask(player);
        int visible = 0;
        // The simple domain bit is always set, so the anti-domain category appears only once a
        // second technique is unlocked; for example simple domain plus hollow wicker basket gives
        // a bit count of 2.
        if (Integer.bitCount(antiDomainMask) > 1) {
            visible |= categoryMask(TechniqueSettingCategory.ANTI_DOMAIN);
        }
        // CLOSED is always available, so the category hinges only on whether barrierless is
        // unlocked.
        if ((domainTypeMask & DomainTypeOption.BARRIERLESS.mask()) != 0) {
            visible |= categoryMask(TechniqueSettingCategory.DOMAIN_TYPE);
        }
        if (player != null) {
            // The seen masks are only OR'd into, so an option once seen stays marked even if it
            // later stops being available.
            AntiDomainStateRepository.setSeenOptionMask(player, AntiDomainStateRepository.seenOptionMask(player) | antiDomainMask);
            DomainExpansionStateRepository.setSeenTypeMask(player, DomainExpansionStateRepository.seenTypeMask(player) | domainTypeMask);
        }
        return new TechniqueManagementAvailability(visible, antiDomainMask, domainTypeMask);
    }

    public static int getAntiDomainOptionId(Entity entity, TechniqueBranchSlot slot) {
        // Any slot other than BRANCH, null included, reads the base option.
        return slot == TechniqueBranchSlot.BRANCH
                ? AntiDomainStateRepository.branchOption(entity)
                : AntiDomainStateRepository.baseOption(entity);
    }

    /**
     * Unknown ids are refused.
     */
    public static boolean setAntiDomainOptionId(Entity entity, TechniqueBranchSlot slot, int optionId) {
        if (AntiDomainTechniqueOption.fromId(optionId).id() != optionId) {
            return false;
        }
        return slot == TechniqueBranchSlot.BRANCH
                ? AntiDomainStateRepository.setBranchOption(entity, optionId)
                : AntiDomainStateRepository.setBaseOption(entity, optionId);
    }

    public static int getDomainTypeId(Entity entity, TechniqueBranchSlot slot) {
        return slot == TechniqueBranchSlot.BRANCH
                ? DomainExpansionStateRepository.branchTypeOption(entity)
                : DomainExpansionStateRepository.baseTypeOption(entity);
    }

    public static boolean setDomainTypeId(Entity entity, TechniqueBranchSlot slot, int optionId) {
        // fromId turns an unknown id into NONE, so the round trip refuses e.g. 5 (NONE's id is
        // -1), while -1 itself is accepted and stores the native choice.
        if (DomainTypeOption.fromId(optionId).id() != optionId) {
            return false;
        }
        return slot == TechniqueBranchSlot.BRANCH
                ? DomainExpansionStateRepository.setBranchTypeOption(entity, optionId)
                : DomainExpansionStateRepository.setBaseTypeOption(entity, optionId);
    }

    /**
     * The option of the slot the entity is using now. Entities without barrier state get null.
     */
    @Nullable
    public static AntiDomainTechniqueOption resolveCurrentAntiDomainOption(Entity entity) {
        if (!(entity instanceof Player player)) {
            return null;
        }
        AntiDomainTechniqueOption stored = AntiDomainTechniqueOption.fromId(
                getAntiDomainOptionId(player, TechniqueBranchSlot.fromEntity(player)));
        // A slot holding NONE falls back to the simple domain.
        if (stored == AntiDomainTechniqueOption.NONE) {
            return AntiDomainTechniqueOption.SIMPLE_DOMAIN;
        }
        // The masks take a ServerPlayer, so only server players are checked against availability;
        // any other player gets the stored option unchanged.
        if (player instanceof ServerPlayer serverPlayer && (antiDomainAvailableMask(serverPlayer) & stored.mask()) == 0) {
            return AntiDomainTechniqueOption.SIMPLE_DOMAIN;
        }
        return stored;
    }

    public static DomainTypeOption resolveDomainType(ServerPlayer player, TechniqueBranchSlot slot) {
        if (player == null) {
            return DomainTypeOption.NONE;
        }
        DomainTypeOption stored = DomainTypeOption.fromId(getDomainTypeId(player, slot));
        // NONE has mask 0 and so always resolves to NONE, and CLOSED's bit is always in the mask;
        // BARRIERLESS (mask 2) is kept only after the award, since without it the mask is 1 and 1
        // & 2 is 0.
        return (domainTypeAvailableMask(player) & stored.mask()) != 0 ? stored : DomainTypeOption.NONE;
    }

    public static boolean hasConfiguredDomainType(ServerPlayer player) {
        // True when either slot holds a domain type the player can currently use.
        return resolveDomainType(player, TechniqueBranchSlot.BASE) != DomainTypeOption.NONE
                || resolveDomainType(player, TechniqueBranchSlot.BRANCH) != DomainTypeOption.NONE;
    }

    /**
     * Only a server player whose slot in use asks for a barrierless domain, and who may cast one.
     */
    public static boolean shouldUseBarrierlessDomain(Entity entity) {
        return entity instanceof ServerPlayer player
                && resolveDomainType(player, TechniqueBranchSlot.fromEntity(player)) == DomainTypeOption.BARRIERLESS;
    }

    /**
     * Package-private so the command service cycles through the same set that resolution accepts;
     * the simple domain is the floor every player has.
     */
    static int antiDomainAvailableMask(ServerPlayer player) {
        int mask = AntiDomainTechniqueOption.SIMPLE_DOMAIN.mask();
        if (AntiDomainQuery.canUseHollowWickerBasket(player)) {
            mask |= AntiDomainTechniqueOption.HOLLOW_WICKER_BASKET.mask();
        }
        if (FallingBlossomEmotionProgression.hasUnlocked(player)) {
            mask |= AntiDomainTechniqueOption.FALLING_BLOSSOM_EMOTION.mask();
        }
        return mask;
    }

    static int domainTypeAvailableMask(ServerPlayer player) {
        // CLOSED (bit value 1) is always present, so the result is 1, or 3 once barrierless
        // mastery is awarded; a null player gets 1.
        int mask = DomainTypeOption.CLOSED.mask();
        if (player != null && BarrierlessDomainMasteryReservationService.hasAwarded(player)) {
            mask |= DomainTypeOption.BARRIERLESS.mask();
        }
        return mask;
    }

    private static int categoryMask(TechniqueSettingCategory category) {
        // Category ids become bit positions in the visible mask passed to
        // TechniqueManagementAvailability.
        return 1 << category.id();
    }
}
