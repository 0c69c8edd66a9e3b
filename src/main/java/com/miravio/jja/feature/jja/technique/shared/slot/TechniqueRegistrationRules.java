/*
 * Runs a fixed, ordered list of family rules as a pipeline for technique slot registration. The
 * chaining methods feed each rule the previous rule's output, the veto methods stop at the first
 * rule that refuses, and the fallback lookup takes the first non-null context. The name-producing
 * chains turn a null name into an empty string before the first rule runs. Alongside the rules, it
 * provides helpers that strip a trailing " ×N" count from names and that pick Megumi's shifted
 * variant names.
 */
package com.miravio.jja.feature.jja.technique.shared.slot;

import com.miravio.jja.feature.jja.technique.family.mahito.MahitoInstantSpiritBodyService;
import com.miravio.jja.feature.jja.technique.family.megumi.MegumiShadowTechniqueSelectionService;
import com.miravio.jja.feature.jja.technique.family.megumi.MegumiSummonBranchResolver;
import com.miravio.jja.feature.jja.technique.family.okkotsu.OkkotsuRegisteredCopiedTechniqueService;
import com.miravio.jja.feature.jja.technique.family.rozetsu.RozetsuSnatchService;
import com.miravio.jja.feature.jja.technique.shared.menu.TechniqueBehaviorId;
import com.miravio.jja.feature.jja.technique.shared.menu.TechniqueManagementService;
import com.miravio.jja.feature.player.state.JjaPlayerStateApi;

import java.util.List;
import java.util.Objects;

import javax.annotation.Nullable;

import net.minecraft.advancements.Advancement;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;

final class TechniqueRegistrationRules {
    /**
     * Order matters: the chaining methods pass each rule's output to the next, so a later rule
     * sees names and ids already rewritten by earlier ones, and for the fallback and veto methods
     * the first rule to answer decides.
     */
    private static final List<TechniqueRegistrationRule> RULES = List.of(
        new MahitoRegistrationRule(),
        new GetoRegistrationRule(),
        new RozetsuRegistrationRule(),
        new OkkotsuCopiedRegistrationRule(),
        new MegumiRegistrationRule()
    );

    private TechniqueRegistrationRules() {
    }

    /**
     * Only the Mahito rule overrides this hook, so the result is baseCtId unless that service
     * rewrites it.
     */
    static int resolveRegistrationContextId(@Nullable Entity user, int baseCtId) {
        int resolvedCtId = baseCtId;
        for (TechniqueRegistrationRule rule : RULES) {
            resolvedCtId = rule.resolveRegistrationContextId(user, resolvedCtId);
        }
        return resolvedCtId;
    }

    /**
     * Each rule receives baseCtId and selectedTechnique unchanged; only the name flows from rule
     * to rule.
     */
    static String normalizeStoredName(@Nullable Entity user, int baseCtId, int selectedTechnique, String name) {
        String normalizedName = name == null ? "" : name;
        for (TechniqueRegistrationRule rule : RULES) {
            normalizedName = rule.normalizeStoredName(user, baseCtId, selectedTechnique, normalizedName);
        }
        return normalizedName;
    }

    /**
     * Stops at the first false, so later rules are not consulted; name is passed through as given,
     * null included.
     */
    static boolean canSave(@Nullable Entity user, int baseCtId, int selectedTechnique, String name) {
        for (TechniqueRegistrationRule rule : RULES) {
            if (!rule.canSave(user, baseCtId, selectedTechnique, name)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Returns the first non-null context in list order, or null when no rule supplies one; among
     * the listed rules only Mahito overrides this hook.
     */
    @Nullable
    static JjaPlayerStateApi.SkillSelectionContext resolveFallbackContext(@Nullable Entity user, int slot, int baseCtId, int resolvedCtId) {
        for (TechniqueRegistrationRule rule : RULES) {
            JjaPlayerStateApi.SkillSelectionContext context = rule.resolveFallbackContext(user, slot, baseCtId, resolvedCtId);
            if (context != null) {
                return context;
            }
        }
        return null;
    }

    /**
     * Rebuilds the context after every rule so the next rule sees the updated selectedTechnique,
     * while slot, ctId and registeredTechniqueName stay as passed in. The result is whatever the
     * last rule returned. context must not be null, because its selectedTechnique is read first.
     */
    static int resolveSelectedTechnique(@Nullable Entity user, int baseCtId, JjaPlayerStateApi.SkillSelectionContext context) {
        int selectedTechnique = context.selectedTechnique();
        JjaPlayerStateApi.SkillSelectionContext currentContext = context;
        for (TechniqueRegistrationRule rule : RULES) {
            selectedTechnique = rule.resolveSelectedTechnique(user, baseCtId, currentContext);
            currentContext = new JjaPlayerStateApi.SkillSelectionContext(
                currentContext.slot(),
                currentContext.ctId(),
                selectedTechnique,
                currentContext.registeredTechniqueName()
            );
        }
        return selectedTechnique;
    }

    /**
     * As in canSave, the first rule that refuses ends the check.
     */
    static boolean canActivate(@Nullable Entity user, int baseCtId, int selectedTechnique, String name) {
        for (TechniqueRegistrationRule rule : RULES) {
            if (!rule.canActivate(user, baseCtId, selectedTechnique, name)) {
                return false;
            }
        }
        return true;
    }

    static String normalizeActivationName(@Nullable Entity user, int baseCtId, int selectedTechnique, String name) {
        String normalizedName = name == null ? "" : name;
        for (TechniqueRegistrationRule rule : RULES) {
            normalizedName = rule.normalizeActivationName(user, baseCtId, selectedTechnique, normalizedName);
        }
        return normalizedName;
    }

    /**
     * Produces the name used when the technique runs; the Okkotsu rule runs here before the Megumi
     * rule, which may then swap in a shifted variant name.
     */
    static String resolveRuntimeName(@Nullable Entity user, int baseCtId, int selectedTechnique, String name) {
        String resolvedName = name == null ? "" : name;
        for (TechniqueRegistrationRule rule : RULES) {
            resolvedName = rule.resolveRuntimeName(user, baseCtId, selectedTechnique, resolvedName);
        }
        return resolvedName;
    }

    /**
     * Delegates context-id and stored-name rewriting to MahitoInstantSpiritBodyService and
     * supplies a substitute slot context when the resolved id has moved away from the base one.
     */
    private static final class MahitoRegistrationRule implements TechniqueRegistrationRule {
        @Override
        public int resolveRegistrationContextId(@Nullable Entity user, int baseCtId) {
            return MahitoInstantSpiritBodyService.resolveRegistrationContextId(user, baseCtId);
        }

        @Override
        public String normalizeStoredName(@Nullable Entity user, int baseCtId, int selectedTechnique, String name) {
            return MahitoInstantSpiritBodyService.resolveCanonicalName(user, baseCtId, selectedTechnique, name);
        }

        @Override
        @Nullable
        public JjaPlayerStateApi.SkillSelectionContext resolveFallbackContext(@Nullable Entity user, int slot, int baseCtId, int resolvedCtId) {
            // The fallback applies only when the base id is 15, the service mapped it to a
            // different id, and the user has the instant spirit body effect; otherwise the next
            // rule is asked.
            if (baseCtId != 15 || resolvedCtId == baseCtId
                || !MahitoInstantSpiritBodyService.hasInstantSpiritBodyEffect(user)) {
                return null;
            }

            // The substitute is offered only if the slot is already registered under the base id
            // with technique 15, so an empty or differently registered slot yields null.
            JjaPlayerStateApi.SkillSelectionContext baseContext = resolveRegisteredSlotContext(user, slot, baseCtId);
            if (baseContext == null || baseContext.selectedTechnique() != 15) {
                return null;
            }

            // Keeps the slot but reports it under resolvedCtId with technique 15 and a fixed
            // registered name, so later steps treat it as registered for the resolved id.
            return new JjaPlayerStateApi.SkillSelectionContext(
                slot,
                resolvedCtId,
                15,
                "jujutsu.technique.mahito_idel_mutation: effect.instant_spirit_bodyof_distorted_killing_effect: jujutsu.technique.cancel"
            );
        }
    }

    /**
     * For GETO_CT_ID, strips a trailing count suffix from names both when storing and when
     * activating, so 'Name ×3' is saved and matched as 'Name'.
     */
    private static final class GetoRegistrationRule implements TechniqueRegistrationRule {
        private static final int GETO_CT_ID = 18;

        @Override
        public String normalizeStoredName(@Nullable Entity user, int baseCtId, int selectedTechnique, String name) {
            return baseCtId == GETO_CT_ID ? normalizeGetoTechniqueName(name) : name;
        }

        @Override
        public String normalizeActivationName(@Nullable Entity user, int baseCtId, int selectedTechnique, String name) {
            return baseCtId == GETO_CT_ID ? normalizeGetoTechniqueName(name) : name;
        }
    }

    /**
     * For ROZETSU_CT_ID, RozetsuSnatchService canonicalizes names, and snatched canonical names
     * drive both the selected technique and the activation check.
     */
    private static final class RozetsuRegistrationRule implements TechniqueRegistrationRule {
        private static final int ROZETSU_CT_ID = 43;

        @Override
        public String normalizeStoredName(@Nullable Entity user, int baseCtId, int selectedTechnique, String name) {
            return baseCtId == ROZETSU_CT_ID
                ? RozetsuSnatchService.normalizeRegisteredCanonicalName(user, selectedTechnique, name)
                : name;
        }

        @Override
        public int resolveSelectedTechnique(@Nullable Entity user, int baseCtId, JjaPlayerStateApi.SkillSelectionContext context) {
            if (baseCtId != ROZETSU_CT_ID || !RozetsuSnatchService.isSnatchedCanonicalName(context.registeredTechniqueName())) {
                return context.selectedTechnique();
            }

            // A negative value from the service means no matching selection, so the context's own
            // selectedTechnique is kept.
            int selectedTechnique = RozetsuSnatchService.resolveSelectForCanonical(user, context.registeredTechniqueName());
            return selectedTechnique < 0 ? context.selectedTechnique() : selectedTechnique;
        }

        @Override
        public boolean canActivate(@Nullable Entity user, int baseCtId, int selectedTechnique, String name) {
            // Blocks activation only for a snatched canonical name under ROZETSU_CT_ID that the
            // service cannot map to a selection (a negative result); any other id or name passes.
            return baseCtId != ROZETSU_CT_ID
                || !RozetsuSnatchService.isSnatchedCanonicalName(name)
                || RozetsuSnatchService.resolveSelectForCanonical(user, name) >= 0;
        }

        @Override
        public String normalizeActivationName(@Nullable Entity user, int baseCtId, int selectedTechnique, String name) {
            return baseCtId == ROZETSU_CT_ID
                ? RozetsuSnatchService.normalizeRegisteredCanonicalName(user, selectedTechnique, name)
                : name;
        }
    }

    /**
     * Applies to every context id: each hook passes straight to
     * OkkotsuRegisteredCopiedTechniqueService, which decides whether the id and selection concern
     * it. canSave and canActivate ignore the name.
     */
    private static final class OkkotsuCopiedRegistrationRule implements TechniqueRegistrationRule {
        @Override
        public String normalizeStoredName(@Nullable Entity user, int baseCtId, int selectedTechnique, String name) {
            return OkkotsuRegisteredCopiedTechniqueService.normalizeRegisteredName(user, baseCtId, selectedTechnique, name);
        }

        @Override
        public boolean canSave(@Nullable Entity user, int baseCtId, int selectedTechnique, String name) {
            return OkkotsuRegisteredCopiedTechniqueService.canSave(user, baseCtId, selectedTechnique);
        }

        @Override
        public boolean canActivate(@Nullable Entity user, int baseCtId, int selectedTechnique, String name) {
            return OkkotsuRegisteredCopiedTechniqueService.canActivate(user, baseCtId, selectedTechnique);
        }

        @Override
        public String normalizeActivationName(@Nullable Entity user, int baseCtId, int selectedTechnique, String name) {
            return OkkotsuRegisteredCopiedTechniqueService.normalizeRegisteredName(user, baseCtId, selectedTechnique, name);
        }

        @Override
        public String resolveRuntimeName(@Nullable Entity user, int baseCtId, int selectedTechnique, String name) {
            return OkkotsuRegisteredCopiedTechniqueService.resolveRuntimeName(user, baseCtId, selectedTechnique, name);
        }
    }

    /**
     * Gates technique 16 behind a shadow unlock. At runtime, it swaps the Nue, Max Elephant and
     * Mahoraga names for their shifted variants when the crouch behaviour is in effect and the
     * selection is not untamed.
     */
    private static final class MegumiRegistrationRule implements TechniqueRegistrationRule {
        private static final int MEGUMI_CT_ID = 6;
        private static final String SHIFT_NUE_TECHNIQUE_NAME = "entity.jujutsucraft.nue_totality";
        private static final String SHIFT_MAX_ELEPHANT_TECHNIQUE_NAME = "jujutsu.technique.choso3";
        private static final String SHIFT_MAHORAGA_TECHNIQUE_NAME = "item.jujutsucraft.mahoraga_wheel_helmet";
        private static final String NUE_TECHNIQUE_NAME = "entity.jujutsucraft.nue";
        private static final String MAX_ELEPHANT_TECHNIQUE_NAME = "entity.jujutsucraft.max_elephant";
        private static final String MAHORAGA_TECHNIQUE_NAME = "entity.jujutsucraft.eight_handled_sword_divergent_sila_divine_general_mahoraga";

        @Override
        public boolean canSave(@Nullable Entity user, int baseCtId, int selectedTechnique, String name) {
            // Refuses saving only for MEGUMI_CT_ID with selection 16 when the user lacks the
            // shadow unlock.
            return baseCtId != MEGUMI_CT_ID || selectedTechnique != 16 || MegumiShadowTechniqueSelectionService.hasShadowUnlock(user);
        }

        @Override
        public boolean canActivate(@Nullable Entity user, int baseCtId, int selectedTechnique, String name) {
            if (baseCtId != MEGUMI_CT_ID) {
                return true;
            }
            if (selectedTechnique == 16 && !MegumiShadowTechniqueSelectionService.hasShadowUnlock(user)) {
                return false;
            }
            // The second refusal needs both conditions: a crouch-driven variant request for
            // selection 11 or 18, and that shikigami being untamed. For example, selection 11 with
            // the Max Elephant crouch behaviour in effect, and with neither a tame state nor the
            // skill_max_elephant advancement, is refused.
            return !shouldCancelUntamedMegumiVariant(user, baseCtId, selectedTechnique)
                || !isUntamedMegumiSelection(user, baseCtId, selectedTechnique);
        }

        @Override
        public String resolveRuntimeName(@Nullable Entity user, int baseCtId, int selectedTechnique, String name) {
            if (baseCtId != MEGUMI_CT_ID) {
                return name;
            }

            // Each crouch flag is resolved per behaviour id, so one variant can be enabled while
            // another is not.
            boolean untamedSelection = isUntamedMegumiSelection(user, baseCtId, selectedTechnique);
            boolean useNueVariant = TechniqueManagementService.resolveEffectiveCrouch(user, TechniqueBehaviorId.MEGUMI_NUE_VARIANT);
            boolean useMaxElephantVariant = TechniqueManagementService.resolveEffectiveCrouch(user, TechniqueBehaviorId.MEGUMI_MAX_ELEPHANT_VARIANT);
            boolean useMahoragaVariant = TechniqueManagementService.resolveEffectiveCrouch(user, TechniqueBehaviorId.MEGUMI_MAHORAGA_VARIANT);
            return resolveMegumiTechniqueName(
                name,
                useNueVariant,
                useMaxElephantVariant,
                useMahoragaVariant,
                untamedSelection,
                isMaxElephantVariantUnlocked(user, untamedSelection),
                isMahoragaVariantUnlocked(user, untamedSelection)
            );
        }

        /**
         * Only selections 11 and 18 have crouch-triggered variants that can be cancelled; every
         * other selection returns false.
         */
        private static boolean shouldCancelUntamedMegumiVariant(@Nullable Entity user, int ctId, int selectedTechnique) {
            if (ctId != MEGUMI_CT_ID) {
                return false;
            }
            return switch (selectedTechnique) {
                case 11 -> TechniqueManagementService.resolveEffectiveCrouch(user, TechniqueBehaviorId.MEGUMI_MAX_ELEPHANT_VARIANT);
                case 18 -> TechniqueManagementService.resolveEffectiveCrouch(user, TechniqueBehaviorId.MEGUMI_MAHORAGA_VARIANT);
                default -> false;
            };
        }

        /**
         * Treats both unlock gates as open, so the variant depends purely on the flags.
         */
        static String resolveMegumiTechniqueName(String name, boolean useNueVariant, boolean useMaxElephantVariant, boolean useMahoragaVariant, boolean untamedSelection) {
            return resolveMegumiTechniqueName(name, useNueVariant, useMaxElephantVariant, useMahoragaVariant, untamedSelection, true, true);
        }

        private static String resolveMegumiTechniqueName(
            String name,
            boolean useNueVariant,
            boolean useMaxElephantVariant,
            boolean useMahoragaVariant,
            boolean untamedSelection,
            boolean maxElephantVariantUnlocked,
            boolean mahoragaVariantUnlocked
        ) {
            // Shifted names are first mapped back to their base name, so a name already stored as
            // a variant resolves the same as its base, and an untamed selection always gets the
            // base name.
            String normalizedName = normalizeMegumiTechniqueName(name);
            if (untamedSelection) {
                return normalizedName;
            }
            // Example: 'entity.jujutsucraft.nue' with useNueVariant true and a selection that is
            // not untamed becomes 'entity.jujutsucraft.nue_totality'; Nue has no unlock gate,
            // unlike the other two.
            if (NUE_TECHNIQUE_NAME.equals(normalizedName) && useNueVariant) {
                return SHIFT_NUE_TECHNIQUE_NAME;
            }
            if (MAX_ELEPHANT_TECHNIQUE_NAME.equals(normalizedName) && useMaxElephantVariant && maxElephantVariantUnlocked) {
                return SHIFT_MAX_ELEPHANT_TECHNIQUE_NAME;
            }
            if (MAHORAGA_TECHNIQUE_NAME.equals(normalizedName) && useMahoragaVariant && mahoragaVariantUnlocked) {
                return SHIFT_MAHORAGA_TECHNIQUE_NAME;
            }
            return normalizedName;
        }

        private static boolean isUntamedMegumiSelection(@Nullable Entity user, int ctId, int selectedTechnique) {
            // A null user, another id or a non-positive selection counts as not untamed here, so
            // no untamed-specific blocking applies.
            if (user == null || ctId != MEGUMI_CT_ID || selectedTechnique <= 0) {
                return false;
            }

            // The key packs id and selection, e.g. ctId 6 and selection 11 give 611. Each listed
            // selection maps to a TenShadowsTechnique index and an advancement path, and unlisted
            // selections are never untamed.
            return switch (ctId * 100 + selectedTechnique) {
                case 611 -> !isTamed(user, 7, "skill_max_elephant");
                case 613 -> !isTamed(user, 9, "skill_round_deer");
                case 614 -> !isTamed(user, 10, "skill_piercing_ox");
                case 615 -> !isTamed(user, 11, "skill_tiger_funeral");
                case 612 -> !isTamed(user, 8, "skill_rabbit_escape");
                case 608 -> !isTamed(user, 4, "skill_nue");
                case 609 -> !isTamed(user, 5, "skill_great_serpent");
                case 610 -> !isTamed(user, 6, "skill_toad");
                case 618 -> !isTamed(user, 14, "skill_mahoraga");
                default -> false;
            };
        }

        private static boolean isTamed(Entity user, int techniqueIndex, String advancementPath) {
            // Reads the persistent data entry named 'TenShadowsTechnique' plus the index (index 7
            // gives 'TenShadowsTechnique7') and asks MegumiSummonBranchResolver whether it is a
            // tamed state; owning the matching advancement also counts as tamed.
            return MegumiSummonBranchResolver.isTamedState(user.getPersistentData().m_128459_("TenShadowsTechnique" + techniqueIndex))
                || hasAdvancement(user, advancementPath);
        }

        private static boolean isMaxElephantVariantUnlocked(@Nullable Entity user, boolean untamedSelection) {
            // The shifted Max Elephant needs both the skill_max_elephant and
            // skill_max_elephant_piercing_blood advancements, and hasAdvancement grants those only
            // for a ServerPlayer.
            return !untamedSelection
                && hasAdvancement(user, "skill_max_elephant")
                && hasAdvancement(user, "skill_max_elephant_piercing_blood");
        }

        private static boolean isMahoragaVariantUnlocked(@Nullable Entity user, boolean untamedSelection) {
            // Mahoraga's variant has no advancement requirement; it is closed only for untamed
            // selections.
            return !untamedSelection;
        }

        private static boolean hasAdvancement(@Nullable Entity user, String advancementPath) {
            // Null users and entities that are not a ServerPlayer have no advancements here, so
            // every advancement check on them is false.
            if (!(user instanceof ServerPlayer serverPlayer)) {
                return false;
            }
            // Looks the advancement up under the jujutsucraft namespace; an unknown path gives
            // null and counts as not owned, while a null path throws from requireNonNull.
            Advancement advancement = serverPlayer.f_8924_.m_129889_()
                .m_136041_(Objects.requireNonNull(ResourceLocation.fromNamespaceAndPath("jujutsucraft",
                    Objects.requireNonNull(advancementPath, "advancementPath"))));
            return advancement != null && serverPlayer.m_8960_().m_135996_(advancement).m_8193_();
        }

        /**
         * Reverses the variant swap: each shifted name maps to its base, and any other name is
         * returned unchanged.
         */
        private static String normalizeMegumiTechniqueName(String name) {
            if (SHIFT_NUE_TECHNIQUE_NAME.equals(name)) {
                return NUE_TECHNIQUE_NAME;
            }
            if (SHIFT_MAX_ELEPHANT_TECHNIQUE_NAME.equals(name)) {
                return MAX_ELEPHANT_TECHNIQUE_NAME;
            }
            if (SHIFT_MAHORAGA_TECHNIQUE_NAME.equals(name)) {
                return MAHORAGA_TECHNIQUE_NAME;
            }
            return name;
        }
    }

    /**
     * Example: 'Spirit ×12' becomes 'Spirit'; names without a valid suffix come back unchanged,
     * null included.
     */
    static String normalizeGetoTechniqueName(String name) {
        int suffixIndex = getGetoCountSuffixIndex(name);
        return suffixIndex >= 0 ? name.substring(0, suffixIndex) : name;
    }

    static boolean hasGetoCountSuffix(String name) {
        return getGetoCountSuffixIndex(name) >= 0;
    }

    /**
     * Finds the last ' ×' (a space plus the multiplication sign) and accepts it only if at least
     * one character follows and every following character is a digit, so 'A ×' and 'A ×2b' both
     * give -1.
     */
    private static int getGetoCountSuffixIndex(String name) {
        if (name == null || name.isEmpty()) {
            return -1;
        }

        int suffixIndex = name.lastIndexOf(" \u00d7");
        if (suffixIndex < 0 || suffixIndex + 2 >= name.length()) {
            return -1;
        }

        for (int i = suffixIndex + 2; i < name.length(); i++) {
            if (!Character.isDigit(name.charAt(i))) {
                return -1;
            }
        }

        return suffixIndex;
    }

    /**
     * One shiftDown flag drives all three variants, and both unlock gates are treated as open.
     */
    static String resolveMegumiTechniqueName(String name, boolean shiftDown, boolean untamedSelection) {
        return MegumiRegistrationRule.resolveMegumiTechniqueName(name, shiftDown, shiftDown, shiftDown, untamedSelection);
    }

    @Nullable
    private static JjaPlayerStateApi.SkillSelectionContext resolveRegisteredSlotContext(
        @Nullable Entity user,
        int slot,
        int ctId
    ) {
        // A null user, a slot outside 1 to 10 or a zero id gives no context.
        if (user == null || slot < 1 || slot > 10 || ctId == 0) {
            return null;
        }

        if (!JjaPlayerStateApi.hasRegisteredCurseTechnique(user, slot, ctId)) {
            return null;
        }

        int registeredValue = JjaPlayerStateApi.getRegisteredCurseTechnique(user, slot, ctId);
        return new JjaPlayerStateApi.SkillSelectionContext(
            slot,
            ctId,
            registeredValue,
            JjaPlayerStateApi.getRegisteredCurseTechniqueName(user, slot, ctId)
        );
    }
}
