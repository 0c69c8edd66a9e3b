/*
 * Combines the registration rules into single answers for slot saving and activation. RULES holds
 * the rules in a fixed order, and each static method walks it. The id and name hooks pass each
 * rule's output to the next, the two can-checks need every rule to agree, and
 * resolveFallbackContext takes the first non-null context. Helpers for Geto count suffixes and for
 * reading a stored slot back as a context sit beside the nested rules that use them.
 */
package com.miravio.jja.jujutsu.ct.slots;

import com.miravio.jja.jujutsu.ct.character.okkotsu.OkkotsuRegisteredCopiedTechniqueService;
import com.miravio.jja.jujutsu.ct.jjc.character.mahito.MahitoInstantSpiritBodyService;

import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.world.entity.Entity;

final class TechniqueRegistrationRules {
    /**
     * Order matters: in the chained hooks a later rule sees an earlier rule's result, and in
     * fallback lookup Mahito's rule is asked first.
     */
    private static final List<TechniqueRegistrationRule> RULES = List.of(
            new MahitoRegistrationRule(),
            new GetoRegistrationRule(),
            new RozetsuRegistrationRule(),
            new OkkotsuCopiedRegistrationRule(),
            new MegumiTechniqueRegistrationRule()
    );

    private TechniqueRegistrationRules() {
    }

    /**
     * The id is threaded through the rules, so each rule receives the previous rule's result
     * rather than baseCt.
     */
    static int resolveRegistrationContextId(@Nullable Entity source, int baseCt) {
        int registrationCtId = baseCt;
        for (TechniqueRegistrationRule rule : RULES) {
            registrationCtId = rule.resolveRegistrationContextId(source, registrationCtId);
        }
        return registrationCtId;
    }

    /**
     * Every rule gets the same baseCt and selectedTechnique, but it gets the name as the rule
     * before it left it. For example, with baseCt 18 the Geto rule has already stripped any count
     * suffix before the Rozetsu and Okkotsu rules run.
     */
    static String normalizeStoredName(@Nullable Entity source, int baseCt, int selectedTechnique, String registeredTechniqueName) {
        String normalizedName = registeredTechniqueName == null ? "" : registeredTechniqueName;
        for (TechniqueRegistrationRule rule : RULES) {
            normalizedName = rule.normalizeStoredName(source, baseCt, selectedTechnique, normalizedName);
        }
        return normalizedName;
    }

    /**
     * Stops at the first rule that refuses. The name reaches the rules exactly as passed, without
     * the null-to-"" step that the name hooks apply.
     */
    static boolean canSave(@Nullable Entity source, int baseCt, int selectedTechnique, String registeredTechniqueName) {
        for (TechniqueRegistrationRule rule : RULES) {
            if (!rule.canSave(source, baseCt, selectedTechnique, registeredTechniqueName)) {
                return false;
            }
        }
        return true;
    }

    @Nullable
    static RegisteredTechniqueStateRepository.TechniqueSelectionContext resolveFallbackContext(
            @Nullable Entity source,
            int slot,
            int baseCt,
            int resolvedCt
    ) {
        // The first non-null context wins, so later rules are not asked once one is found.
        for (TechniqueRegistrationRule rule : RULES) {
            RegisteredTechniqueStateRepository.TechniqueSelectionContext fallbackContext = rule.resolveFallbackContext(source, slot, baseCt, resolvedCt);
            if (fallbackContext != null) {
                return fallbackContext;
            }
        }
        return null;
    }

    static int resolveSelectedTechnique(
            @Nullable Entity source,
            int resolvedCt,
            RegisteredTechniqueStateRepository.TechniqueSelectionContext selectionContext
    ) {
        // Each rule's answer becomes the selectedTechnique of the context passed to the next rule,
        // while slot, ctId and name stay as given. A rule using the default therefore just passes
        // the current value on.
        int selectedTechnique = selectionContext.selectedTechnique();
        RegisteredTechniqueStateRepository.TechniqueSelectionContext currentContext = selectionContext;
        for (TechniqueRegistrationRule rule : RULES) {
            selectedTechnique = rule.resolveSelectedTechnique(source, resolvedCt, currentContext);
            currentContext = new RegisteredTechniqueStateRepository.TechniqueSelectionContext(
                    currentContext.slot(),
                    currentContext.ctId(),
                    selectedTechnique,
                    currentContext.registeredTechniqueName()
            );
        }
        return selectedTechnique;
    }

    /**
     * Uses the same all-must-agree check as canSave, but with the resolved id.
     */
    static boolean canActivate(@Nullable Entity source, int resolvedCt, int selectedTechnique, String registeredTechniqueName) {
        for (TechniqueRegistrationRule rule : RULES) {
            if (!rule.canActivate(source, resolvedCt, selectedTechnique, registeredTechniqueName)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Chained like normalizeStoredName, but the rules decide on resolvedCt, which can differ from
     * the base id used at save time.
     */
    static String normalizeActivationName(@Nullable Entity source, int resolvedCt, int selectedTechnique, String registeredTechniqueName) {
        String normalizedName = registeredTechniqueName == null ? "" : registeredTechniqueName;
        for (TechniqueRegistrationRule rule : RULES) {
            normalizedName = rule.normalizeActivationName(source, resolvedCt, selectedTechnique, normalizedName);
        }
        return normalizedName;
    }

    static String resolveRuntimeName(@Nullable Entity source, int resolvedCt, int selectedTechnique, String registeredTechniqueName) {
        String runtimeName = registeredTechniqueName == null ? "" : registeredTechniqueName;
        for (TechniqueRegistrationRule rule : RULES) {
            runtimeName = rule.resolveRuntimeName(source, resolvedCt, selectedTechnique, runtimeName);
        }
        return runtimeName;
    }

    static boolean hasGetoCountSuffix(String techniqueName) {
        return getGetoCountSuffixIndex(techniqueName) >= 0;
    }

    /**
     * Cuts the name at the start of the suffix. A name without a valid suffix, null included,
     * comes back unchanged.
     */
    static String normalizeGetoTechniqueName(String techniqueName) {
        int countSuffixIndex = getGetoCountSuffixIndex(techniqueName);
        return countSuffixIndex >= 0 ? techniqueName.substring(0, countSuffixIndex) : techniqueName;
    }

    /**
     * The one shiftDown flag is passed for three separate inputs of the Megumi rule's
     * resolveTechniqueName.
     */
    static String resolveMegumiTechniqueName(String techniqueName, boolean shiftDown, boolean untamedSelection) {
        return MegumiTechniqueRegistrationRule.resolveTechniqueName(techniqueName, shiftDown, shiftDown, shiftDown, untamedSelection);
    }

    private static int getGetoCountSuffixIndex(String techniqueName) {
        if (techniqueName == null || techniqueName.isEmpty()) {
            return -1;
        }

        int countSuffixIndex = techniqueName.lastIndexOf(" \u00D7");
        if (countSuffixIndex < 0 || countSuffixIndex + 2 >= techniqueName.length()) {
            return -1;
        }

        for (int index = countSuffixIndex + 2; index < techniqueName.length(); index++) {
            if (!Character.isDigit(techniqueName.charAt(index))) {
                return -1;
            }
        }

        return countSuffixIndex;
    }

    /**
     * Returns null when source is null, slot is outside 1 to 10, ctId is 0 or nothing is
     * registered there. The bound 10 matches the state class's slot count.
     */
    @Nullable
    private static RegisteredTechniqueStateRepository.TechniqueSelectionContext resolveRegisteredSlotContext(@Nullable Entity source, int slot, int ctId) {
        if (source == null || slot < 1 || slot > 10 || ctId == 0) {
            return null;
        }
        if (!RegisteredTechniqueStateRepository.hasRegisteredTechnique(source, slot, ctId)) {
            return null;
        }

        int selectedTechnique = RegisteredTechniqueStateRepository.registeredTechnique(source, slot, ctId);
        return new RegisteredTechniqueStateRepository.TechniqueSelectionContext(
                slot,
                ctId,
                selectedTechnique,
                RegisteredTechniqueStateRepository.registeredTechniqueName(source, slot, ctId)
        );
    }

    /**
     * Hands id remapping and stored-name handling to MahitoInstantSpiritBodyService, and supplies
     * the only fallback context in this class.
     */
    private static final class MahitoRegistrationRule implements TechniqueRegistrationRule {
        @Override
        public int resolveRegistrationContextId(@Nullable Entity source, int baseCt) {
            return MahitoInstantSpiritBodyService.resolveRegistrationContextId(source, baseCt);
        }

        @Override
        public String normalizeStoredName(@Nullable Entity source, int baseCt, int selectedTechnique, String registeredTechniqueName) {
            return MahitoInstantSpiritBodyService.resolveCanonicalName(source, baseCt, selectedTechnique, registeredTechniqueName);
        }

        @Nullable
        @Override
        public RegisteredTechniqueStateRepository.TechniqueSelectionContext resolveFallbackContext(
                @Nullable Entity source,
                int slot,
                int baseCt,
                int resolvedCt
        ) {
            // Applies only when the base id is 15, the id was remapped to something else and the
            // entity has the instant spirit body effect. Every other case returns null, so later
            // rules are asked.
            if (baseCt != 15
                    || resolvedCt == baseCt
                    || !MahitoInstantSpiritBodyService.hasInstantSpiritBodyEffect(source)) {
                return null;
            }

            // Reuses the slot's entry stored under the base id. If that entry's selected technique
            // is 15, this returns a context under resolvedCt with selected technique 15 and a
            // fixed name. A slot with no entry or another value yields null.
            RegisteredTechniqueStateRepository.TechniqueSelectionContext instantCancelContext = resolveRegisteredSlotContext(source, slot, baseCt);
            if (instantCancelContext != null && instantCancelContext.selectedTechnique() == 15) {
                return new RegisteredTechniqueStateRepository.TechniqueSelectionContext(
                        slot,
                        resolvedCt,
                        15,
                        "jujutsu.technique.mahito_idel_mutation: effect.instant_spirit_bodyof_distorted_killing_effect: jujutsu.technique.cancel"
                );
            }
            return null;
        }
    }

    private static final class GetoRegistrationRule implements TechniqueRegistrationRule {
        private static final int GETO_CT_ID = 18;

        @Override
        public String normalizeStoredName(@Nullable Entity source, int baseCt, int selectedTechnique, String registeredTechniqueName) {
            return baseCt == GETO_CT_ID
                    ? TechniqueRegistrationRules.normalizeGetoTechniqueName(registeredTechniqueName)
                    : registeredTechniqueName;
        }

        @Override
        public String normalizeActivationName(@Nullable Entity source, int resolvedCt, int selectedTechnique, String registeredTechniqueName) {
            return resolvedCt == GETO_CT_ID
                    ? TechniqueRegistrationRules.normalizeGetoTechniqueName(registeredTechniqueName)
                    : registeredTechniqueName;
        }
    }

    /**
     * Rozetsu handling for id 43. Names are normalized through the feature access class on save
     * and on activation, and snatched names decide their selected technique and activation at run
     * time.
     */
    private static final class RozetsuRegistrationRule implements TechniqueRegistrationRule {
        private static final int ROZETSU_CT_ID = 43;

        @Override
        public String normalizeStoredName(@Nullable Entity source, int baseCt, int selectedTechnique, String registeredTechniqueName) {
            return baseCt == ROZETSU_CT_ID
                    ? TechniqueRegistrationFeatureAccess.normalizeRozetsuName(source, selectedTechnique, registeredTechniqueName)
                    : registeredTechniqueName;
        }

        @Override
        public int resolveSelectedTechnique(
                @Nullable Entity source,
                int resolvedCt,
                RegisteredTechniqueStateRepository.TechniqueSelectionContext selectionContext
        ) {
            // Keeps the incoming value for other ids and for names that are not snatched.
            // Otherwise a non-negative lookup result replaces the value, and a negative one leaves
            // it unchanged.
            if (resolvedCt != ROZETSU_CT_ID
                    || !TechniqueRegistrationFeatureAccess.isRozetsuSnatchedName(selectionContext.registeredTechniqueName())) {
                return selectionContext.selectedTechnique();
            }

            int rozetsuSelect = TechniqueRegistrationFeatureAccess.resolveRozetsuSelect(
                    source,
                    selectionContext.registeredTechniqueName()
            );
            return rozetsuSelect >= 0 ? rozetsuSelect : selectionContext.selectedTechnique();
        }

        @Override
        public boolean canActivate(@Nullable Entity source, int resolvedCt, int selectedTechnique, String registeredTechniqueName) {
            // Blocks activation only for id 43 with a snatched name whose lookup is negative;
            // every other case passes.
            return resolvedCt != ROZETSU_CT_ID
                    || !TechniqueRegistrationFeatureAccess.isRozetsuSnatchedName(registeredTechniqueName)
                    || TechniqueRegistrationFeatureAccess.resolveRozetsuSelect(source, registeredTechniqueName) >= 0;
        }

        @Override
        public String normalizeActivationName(@Nullable Entity source, int resolvedCt, int selectedTechnique, String registeredTechniqueName) {
            return resolvedCt == ROZETSU_CT_ID
                    ? TechniqueRegistrationFeatureAccess.normalizeRozetsuName(source, selectedTechnique, registeredTechniqueName)
                    : registeredTechniqueName;
        }
    }

    /**
     * Delegates every hook it overrides to OkkotsuRegisteredCopiedTechniqueService without
     * checking the id first, so the service decides which ids it acts on.
     */
    private static final class OkkotsuCopiedRegistrationRule implements TechniqueRegistrationRule {
        @Override
        public String normalizeStoredName(@Nullable Entity source, int baseCt, int selectedTechnique, String registeredTechniqueName) {
            return OkkotsuRegisteredCopiedTechniqueService.normalizeRegisteredName(source, baseCt, selectedTechnique, registeredTechniqueName);
        }

        @Override
        public boolean canSave(@Nullable Entity source, int baseCt, int selectedTechnique, String registeredTechniqueName) {
            // The name is not passed on here or in canActivate, so the service decides from the id
            // and selected technique only.
            return OkkotsuRegisteredCopiedTechniqueService.canSave(source, baseCt, selectedTechnique);
        }

        @Override
        public boolean canActivate(@Nullable Entity source, int resolvedCt, int selectedTechnique, String registeredTechniqueName) {
            return OkkotsuRegisteredCopiedTechniqueService.canActivate(source, resolvedCt, selectedTechnique);
        }

        @Override
        public String normalizeActivationName(@Nullable Entity source, int resolvedCt, int selectedTechnique, String registeredTechniqueName) {
            return OkkotsuRegisteredCopiedTechniqueService.normalizeRegisteredName(source, resolvedCt, selectedTechnique, registeredTechniqueName);
        }

        @Override
        public String resolveRuntimeName(@Nullable Entity source, int resolvedCt, int selectedTechnique, String registeredTechniqueName) {
            return OkkotsuRegisteredCopiedTechniqueService.resolveRuntimeName(source, resolvedCt, selectedTechnique, registeredTechniqueName);
        }
    }
}
