/*
 * Decides which summons can be enhanced and what base damage boost each starts from. resolve turns
 * a player's technique and selection into a skill id and gets a ResolvedSummon from
 * SummonSkillPolicyCatalog. The preview and runtime methods then derive a base boost from one of
 * these sources: a fixed per-type formula, a doll's attack, a cursed spirit's grade-coded type id,
 * the summon's current effect level, or its attack attribute. Formulas read the owner's attack and
 * effect amplifier at call time, so results follow the owner's current state.
 */
package com.miravio.jja.jujutsu.ct.summon;

import com.miravio.jja.jujutsu.ct.jjc.character.megumi.MegumiSummonBranchResolver;
import com.miravio.jja.jujutsu.ct.jjc.display.JjaTechniqueNameKeyResolver;
import com.miravio.jja.jujutsu.ct.slots.RegisteredCursedTechniqueSlots;
import com.miravio.jja.world.content.GameContentRegistry;
import com.miravio.jja.world.jjc.entity.JjcEntityRelations;
import com.miravio.jja.world.jjc.entity.JjcEntityState;
import com.miravio.jja.world.jjc.entity.JjcEntityType;
import com.miravio.jja.world.jjc.entity.JjcEntityTypes;

import java.util.Map;
import java.util.Objects;
import java.util.OptionalInt;
import java.util.Set;

import javax.annotation.Nullable;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.level.Level;

final class SummonEnhancementPolicyCatalog {
    /**
     * Level key for jujutsucraft:cursed_spirit_manipulation_dimension;
     * isCursedSpiritManipulationDimension compares a level's own key against it with equals.
     */
    private static final ResourceKey<Level> CURSED_SPIRIT_MANIPULATION_DIMENSION = ResourceKey.m_135785_(
            Objects.requireNonNull(Registries.f_256858_),
            Objects.requireNonNull(ResourceLocation.fromNamespaceAndPath("jujutsucraft", "cursed_spirit_manipulation_dimension"))
    );

    /**
     * Each formula is (strength coefficient, native amplifier, scale), and
     * NativeBoostFormula.resolve adds the native amplifier to the rounded, scaled strength root.
     * For GENERIC_SHIKIGAMI with owner attack 4 and amplifier 0, the root is 4 * 0.5 = 2, and 2 *
     * 0.5 = 1, so the result is 2 + 1 = 3.
     */
    private static final NativeBoostFormula GENERIC_SHIKIGAMI = formula(0.5D, 2, 0.5D);
    private static final NativeBoostFormula DIVINE_DOG = formula(0.5D, 3, 0.5D);
    private static final NativeBoostFormula DIVINE_DOG_TOTALITY = formula(0.5D, 6, 0.5D);
    private static final NativeBoostFormula NUE = formula(0.5D, 5, 0.5D);
    private static final NativeBoostFormula NUE_TOTALITY = formula(0.5D, 9, 0.5D);
    private static final NativeBoostFormula GREAT_SERPENT = formula(0.5D, 5, 0.5D);
    private static final NativeBoostFormula TOAD = formula(0.5D, 2, 0.5D);
    private static final NativeBoostFormula MAX_ELEPHANT = formula(0.5D, 7, 0.5D);
    private static final NativeBoostFormula ROUND_DEER = formula(0.5D, 4, 0.5D);
    private static final NativeBoostFormula PIERCING_OX = formula(0.5D, 6, 0.5D);
    private static final NativeBoostFormula TIGER_FUNERAL = formula(0.5D, 6, 0.5D);
    private static final NativeBoostFormula AGITO = formula(0.375D, 15, 0.25D);
    /**
     * The small coefficient and scale damp the owner's share. With owner attack 10 and amplifier
     * 2, (10 + 6) * 0.2 = 3.2, and 3.2 * 0.25 rounds to 1, giving 23 + 1 = 24.
     */
    private static final NativeBoostFormula MAHORAGA = formula(0.2D, 23, 0.25D);
    private static final NativeBoostFormula DAGON_SMALL_FISH = formula(0.2D, 3, 0.5D);
    private static final NativeBoostFormula DAGON_FISH = formula(0.5D, 3, 0.5D);
    private static final NativeBoostFormula DAGON_BATHYNOMUS = formula(0.375D, 6, 0.5D);
    private static final NativeBoostFormula GARUDA = formula(0.5D, 3, 0.5D);

    /**
     * Map.ofEntries rejects duplicate keys, so each resolved EntityType may appear only once, or
     * class initialization fails. NUE maps only to its plain formula, and the totality variant is
     * chosen by name in resolveFixedFormula. DOLL_1 is absent because its boost comes from attack
     * rather than a formula.
     */
    private static final Map<EntityType<?>, NativeBoostFormula> FIXED_NATIVE_BOOST_FORMULAS = Map.ofEntries(
            Map.entry(JjcEntityTypes.get(JjcEntityType.MOON_DREGS), GENERIC_SHIKIGAMI),
            Map.entry(JjcEntityTypes.get(JjcEntityType.DIVINE_DOG_WHITE), DIVINE_DOG),
            Map.entry(JjcEntityTypes.get(JjcEntityType.DIVINE_DOG_BLACK), DIVINE_DOG),
            Map.entry(JjcEntityTypes.get(JjcEntityType.DIVINE_DOG_TOTALITY), DIVINE_DOG_TOTALITY),
            Map.entry(JjcEntityTypes.get(JjcEntityType.NUE), NUE),
            Map.entry(JjcEntityTypes.get(JjcEntityType.GREAT_SERPENT), GREAT_SERPENT),
            Map.entry(JjcEntityTypes.get(JjcEntityType.TOAD), TOAD),
            Map.entry(JjcEntityTypes.get(JjcEntityType.MAX_ELEPHANT), MAX_ELEPHANT),
            Map.entry(JjcEntityTypes.get(JjcEntityType.ROUND_DEER), ROUND_DEER),
            Map.entry(JjcEntityTypes.get(JjcEntityType.PIERCING_OX), PIERCING_OX),
            Map.entry(JjcEntityTypes.get(JjcEntityType.TIGER_FUNERAL), TIGER_FUNERAL),
            Map.entry(JjcEntityTypes.get(JjcEntityType.MERGED_BEAST_AGITO), AGITO),
            Map.entry(JjcEntityTypes.get(JjcEntityType.EIGHT_HANDLED_SWORD_DIVERGENT_SILA_DIVINE_GENERAL_MAHORAGA), MAHORAGA),
            Map.entry(JjcEntityTypes.get(JjcEntityType.SEA_SERPENT_MINI), DAGON_SMALL_FISH),
            Map.entry(JjcEntityTypes.get(JjcEntityType.SEA_SERPENT), DAGON_FISH),
            Map.entry(JjcEntityTypes.get(JjcEntityType.BATHYNOMUS_GIGANTEUS), DAGON_BATHYNOMUS),
            Map.entry(JjcEntityTypes.get(JjcEntityType.GARUDA), GARUDA),
            Map.entry(JjcEntityTypes.get(JjcEntityType.SHIKIGAMI_HETEROCEPHALUS_GLABER), GENERIC_SHIKIGAMI),
            Map.entry(JjcEntityTypes.get(JjcEntityType.SHIKIGAMI_PTEROSAUR), GENERIC_SHIKIGAMI),
            Map.entry(JjcEntityTypes.get(JjcEntityType.ROZETSU_SHIKIGAMI), GENERIC_SHIKIGAMI),
            Map.entry(JjcEntityTypes.get(JjcEntityType.ROZETSU_SHIKIGAMI_VESSEL), NativeBoostFormula.fixed(3)),
            Map.entry(JjcEntityTypes.get(JjcEntityType.ROZETSU_SHIKIGAMI_VESSEL_2), NativeBoostFormula.fixed(6))
    );

    private static final Set<EntityType<?>> FIXED_ENHANCEMENT_TARGET_TYPES = Set.copyOf(FIXED_NATIVE_BOOST_FORMULAS.keySet());

    private SummonEnhancementPolicyCatalog() {
    }

    /**
     * True for every type that has a fixed formula, and for DOLL_1, which is enhanceable but whose
     * boost is derived from attack; null gives false.
     */
    public static boolean isFixedEnhancementTargetType(EntityType<?> entityType) {
        return entityType != null
                && (FIXED_ENHANCEMENT_TARGET_TYPES.contains(entityType)
                || entityType == JjcEntityTypes.get(JjcEntityType.DOLL_1));
    }

    /**
     * A summon qualifies through its type, a true "Shikigami" boolean in its persistent data, or
     * being a cursed spirit according to JjcEntityState; null never qualifies.
     */
    public static boolean isEnhanceableRuntimeTarget(LivingEntity summon) {
        return summon != null
                && (isFixedEnhancementTargetType(summon.m_6095_())
                || summon.getPersistentData().m_128471_("Shikigami")
                || JjcEntityState.isCursedSpirit(summon));
    }

    public static boolean isCursedSpirit(LivingEntity summon) {
        return JjcEntityState.isCursedSpirit(summon);
    }

    public static boolean isCursedSpiritManipulationDimension(@Nullable Level level) {
        return level != null && CURSED_SPIRIT_MANIPULATION_DIMENSION.equals(level.m_46472_());
    }

    /**
     * Returns null for a missing player, a non-positive ct or selection, or an untamed selection
     * reported by MegumiSummonBranchResolver. The skill id is activeCtId * 100 +
     * selectedTechnique, so ct 18 with selection 12 gives 1812. Only that pair takes the Geto
     * cursed-spirit policy, keyed "geto:" plus the registered name. Every other pair uses the
     * fixed-skill policy, keyed by the selection number as text.
     */
    @Nullable
    public static ResolvedSummon resolve(ServerPlayer player, int activeCtId, int selectedTechnique, String currentTechniqueName) {
        if (player == null || activeCtId <= 0 || selectedTechnique <= 0) {
            return null;
        }

        if (MegumiSummonBranchResolver.isUntamedSelection(player, activeCtId, selectedTechnique, currentTechniqueName)) {
            return null;
        }

        String resolvedName = RegisteredCursedTechniqueSlots.resolveRegisteredTechniqueName(player, currentTechniqueName);
        int skillId = activeCtId * 100 + selectedTechnique;
        return activeCtId == 18 && selectedTechnique == 12
                ? SummonSkillPolicyCatalog.getoCursedSpirit(
                skillId,
                resolvedName,
                getoControlKey(resolvedName)
        )
                : SummonSkillPolicyCatalog.resolveFixedSkill(
                skillId,
                resolvedName,
                defaultControlKey(selectedTechnique)
        );
    }

    /**
     * Splits the id with floorDiv and floorMod by 100, so 1812 becomes ct 18 and selection 12. An
     * id such as 1800 yields selection 0, for which resolve returns null.
     */
    @Nullable
    public static ResolvedSummon resolveForSkill(ServerPlayer player, int skillId, String currentTechniqueName) {
        if (skillId <= 0) {
            return null;
        }

        return resolve(player, Math.floorDiv(skillId, 100), Math.floorMod(skillId, 100), currentTechniqueName);
    }

    /**
     * Accepts only living owners that are not ServerPlayers. No technique name exists here, so ids
     * 1811 to 1813 get the Geto policy with a plain numeric key, such as "11" for 1811, instead of
     * a "geto:" key.
     */
    @Nullable
    public static ResolvedSummon resolveForNonPlayerSkill(Entity owner, int skillId) {
        if (!(owner instanceof LivingEntity) || owner instanceof ServerPlayer || skillId <= 0) {
            return null;
        }

        return switch (skillId) {
            case 1811, 1812, 1813 -> SummonSkillPolicyCatalog.getoCursedSpirit(
                    skillId,
                    null,
                    defaultControlKey(Math.floorMod(skillId, 100))
            );
            default -> SummonSkillPolicyCatalog.resolveFixedSkill(
                    skillId,
                    null,
                    defaultControlKey(Math.floorMod(skillId, 100))
            );
        };
    }

    /**
     * Predicts the base boost before a summon exists. Geto summons are looked up among the
     * player's living cursed spirits. Other summons get a value only when exactly one entity type
     * is expected; none or several give empty.
     */
    public static OptionalInt resolvePreviewBaseBoost(ServerPlayer owner, ResolvedSummon resolvedSummon) {
        if (owner == null || resolvedSummon == null) {
            return OptionalInt.empty();
        }

        if (resolvedSummon.targetScope() == TargetScope.GETO_CURSED_SPIRIT) {
            return resolveGetoStoredBaseBoost(owner, resolvedSummon.resolvedTechniqueName());
        }

        EntityType<?> expectedType = resolvedSummon.singleExpectedEntityType();
        return expectedType == null
                ? OptionalInt.empty()
                : resolveExpectedBaseBoost(owner, expectedType, resolvedSummon.resolvedTechniqueName());
    }

    /**
     * Returns the first hit, checked in this order: DOLL_1 from the summon's own attack; a fixed
     * formula, given no name, so NUE always uses its plain formula here; a cursed spirit's grade
     * table; the current f_19600_ level; and the attack-equivalent value for summons tagged
     * "Shikigami". A null or non-living owner adds no strength to a formula, which leaves only its
     * native amplifier.
     */
    public static OptionalInt resolveRuntimeBaseBoost(Entity owner, LivingEntity summon) {
        if (summon == null) {
            return OptionalInt.empty();
        }

        EntityType<?> entityType = summon.m_6095_();
        if (entityType == JjcEntityTypes.get(JjcEntityType.DOLL_1)) {
            return OptionalInt.of(resolveDollBaseBoost(resolveAttackBase(summon)));
        }

        NativeBoostFormula formula = resolveFixedFormula(entityType, null);
        if (formula != null) {
            return OptionalInt.of(formula.resolve(owner));
        }

        if (JjcEntityState.isCursedSpirit(summon)) {
            OptionalInt cursedSpiritBase = resolveNativeCursedSpiritBoost(summon);
            if (cursedSpiritBase.isPresent()) {
                return cursedSpiritBase;
            }
        }

        OptionalInt currentBoost = resolveCurrentDamageBoost(summon);
        if (currentBoost.isPresent()) {
            return currentBoost;
        }

        return summon.getPersistentData().m_128471_("Shikigami")
                ? OptionalInt.of(resolveAttackEquivalentBaseBoost(summon))
                : OptionalInt.empty();
    }

    /**
     * NUE switches to the totality formula only for the exact name
     * "entity.jujutsucraft.nue_totality". Other types fall through to the map, which gives null
     * when a type is unmapped.
     */
    @Nullable
    public static NativeBoostFormula resolveFixedFormula(EntityType<?> entityType, @Nullable String resolvedName) {
        if (entityType == JjcEntityTypes.get(JjcEntityType.NUE)
                && "entity.jujutsucraft.nue_totality".equals(resolvedName)) {
            return NUE_TOTALITY;
        }
        return FIXED_NATIVE_BOOST_FORMULAS.get(entityType);
    }

    /**
     * Preview counterpart of the runtime doll and formula branches; here the doll's attack is
     * estimated from the owner instead of read from a summon.
     */
    private static OptionalInt resolveExpectedBaseBoost(Entity owner, EntityType<?> expectedType, @Nullable String resolvedName) {
        if (expectedType == JjcEntityTypes.get(JjcEntityType.DOLL_1)) {
            return OptionalInt.of(resolveDollBaseBoost(resolveExpectedDollAttack(owner)));
        }

        NativeBoostFormula formula = resolveFixedFormula(expectedType, resolvedName);
        return formula != null ? OptionalInt.of(formula.resolve(owner)) : OptionalInt.empty();
    }

    /**
     * Walks every entity in every ServerLevel of the server, so its cost grows with the number of
     * loaded entities. A match must be a living cursed spirit whose owner UUID string equals the
     * player's and whose normalized name key equals the normalized stored name. The first match
     * with a resolvable boost wins. A null or empty normalized name returns empty before any scan.
     */
    private static OptionalInt resolveGetoStoredBaseBoost(ServerPlayer player, @Nullable String storedName) {
        String normalizedName = RegisteredCursedTechniqueSlots.normalizeGetoTechniqueName(storedName);
        if (normalizedName == null || normalizedName.isEmpty()) {
            return OptionalInt.empty();
        }

        String ownerUuid = player.m_20149_();
        for (ServerLevel level : player.f_8924_.m_129785_()) {
            for (Entity entity : level.m_8583_()) {
                if (!(entity instanceof LivingEntity candidate) || !JjcEntityState.isCursedSpirit(candidate)) {
                    continue;
                }

                String candidateOwner = JjcEntityRelations.ownerUuid(candidate);
                if (!ownerUuid.equals(candidateOwner)) {
                    continue;
                }

                String candidateName = RegisteredCursedTechniqueSlots.normalizeGetoTechniqueName(
                        JjaTechniqueNameKeyResolver.jjaGetKeyOrString(candidate.m_7755_())
                );
                if (normalizedName.equals(candidateName)) {
                    OptionalInt baseBoost = resolveNativeCursedSpiritBoost(candidate);
                    if (baseBoost.isPresent()) {
                        return baseBoost;
                    }
                }
            }
        }
        return OptionalInt.empty();
    }

    /**
     * Reads grade and kind from a jujutsucraft type path that starts with "cursed_spirit_grade_".
     * The remaining underscores are dropped, the first digit is the grade, and the remaining
     * digits are the kind; a path ending "2_13" becomes "213", grade 2, kind 13, which maps to 7.
     * Any other namespace or prefix, a one-character suffix, a non-numeric kind or a grade above 3
     * falls back to the current effect level.
     */
    private static OptionalInt resolveNativeCursedSpiritBoost(LivingEntity entity) {
        ResourceLocation entityTypeId = GameContentRegistry.id(entity.m_6095_());
        if (entityTypeId == null || !"jujutsucraft".equals(entityTypeId.m_135827_())) {
            return resolveCurrentDamageBoost(entity);
        }

        String path = entityTypeId.m_135815_();
        if (!path.startsWith("cursed_spirit_grade_")) {
            return resolveCurrentDamageBoost(entity);
        }

        String suffix = path.substring("cursed_spirit_grade_".length()).replace("_", "");
        if (suffix.length() < 2 || !Character.isDigit(suffix.charAt(0))) {
            return resolveCurrentDamageBoost(entity);
        }

        int grade = Character.digit(suffix.charAt(0), 10);
        int kind;
        try {
            kind = Integer.parseInt(suffix.substring(1));
        } catch (NumberFormatException exception) {
            return resolveCurrentDamageBoost(entity);
        }

        return switch (grade) {
            case 0 -> OptionalInt.of(resolveGradeZeroNativeBoost(kind));
            case 1 -> OptionalInt.of(resolveGradeOneNativeBoost(kind));
            case 2 -> OptionalInt.of(resolveGradeTwoNativeBoost(kind));
            case 3 -> OptionalInt.of(resolveGradeThreeNativeBoost(kind));
            default -> resolveCurrentDamageBoost(entity);
        };
    }

    /**
     * Unlisted grade-zero kinds get 12, while kind 10 gets the highest value, 18.
     */
    private static int resolveGradeZeroNativeBoost(int kind) {
        return switch (kind) {
            case 1 -> 10;
            case 3, 6, 12 -> 13;
            case 8 -> 11;
            case 10 -> 18;
            default -> 12;
        };
    }

    private static int resolveGradeOneNativeBoost(int kind) {
        return switch (kind) {
            case 1, 10, 11 -> 8;
            default -> 9;
        };
    }

    private static int resolveGradeTwoNativeBoost(int kind) {
        return switch (kind) {
            case 2 -> 8;
            case 3, 6, 13 -> 7;
            case 4, 5, 8, 9, 11, 12, 14, 15, 17, 18 -> 6;
            default -> 5;
        };
    }

    /**
     * Grade three is the only table that can yield 0, for example for kind 7; unlisted kinds get
     * 2.
     */
    private static int resolveGradeThreeNativeBoost(int kind) {
        return switch (kind) {
            case 1, 4, 18, 19, 20, 22, 23 -> 1;
            case 5, 6, 13 -> 3;
            case 12 -> 4;
            case 7, 3, 11, 14, 17 -> 0;
            default -> 2;
        };
    }

    /**
     * Empty when the entity lacks the f_19600_ effect; a negative level is clamped to 0.
     */
    private static OptionalInt resolveCurrentDamageBoost(LivingEntity entity) {
        MobEffectInstance effect = entity.m_21124_(MobEffects.f_19600_);
        return effect == null ? OptionalInt.empty() : OptionalInt.of(Math.max(effect.m_19564_(), 0));
    }

    /**
     * Estimates the doll's attack as 1 + 1.5 * (amplifier + 1): amplifier 0 gives 2.5, and
     * amplifier 3 gives 7.
     */
    private static double resolveExpectedDollAttack(Entity owner) {
        return 1.0D + 0.5D * (getDamageBoostAmplifier(owner) + 1.0D) * 3.0D;
    }

    /**
     * Each 3 attack counts as one level, minus one. 7 / 3 rounds to 2, giving 1, and 2.5 / 3
     * rounds to 1, giving 0. A NaN or infinite input gives 0, and the result never goes below 0.
     */
    private static int resolveDollBaseBoost(double initialAttack) {
        return !Double.isFinite(initialAttack)
                ? 0
                : Math.max(0, (int) Math.round(initialAttack / 3.0D) - 1);
    }

    /**
     * Uses the same scale as the doll rule but without the finiteness check: attack 9 gives 3 - 1
     * = 2, and attack 0 clamps to 0.
     */
    private static int resolveAttackEquivalentBaseBoost(LivingEntity summon) {
        return Math.max(0, (int) Math.round(resolveAttackBase(summon) / 3.0D) - 1);
    }

    private static double resolveAttackBase(LivingEntity entity) {
        AttributeInstance attackDamage = entity.m_21051_(Attributes.f_22281_);
        return attackDamage == null ? 0.0D : attackDamage.m_22115_();
    }

    private static NativeBoostFormula formula(
            double strengthCoefficient,
            int nativeDamageBoostAmplifier,
            double damageBoostScale
    ) {
        return new NativeBoostFormula(strengthCoefficient, nativeDamageBoostAmplifier, damageBoostScale);
    }

    /**
     * Adds three per amplifier level to the owner's attack value, then scales by the coefficient;
     * a non-living owner counts as attack 0 and amplifier 0.
     */
    private static double resolveStrengthRoot(Entity owner, double coefficient) {
        double ownerAttack = 0.0D;
        if (owner instanceof LivingEntity livingOwner) {
            AttributeInstance attackDamage = livingOwner.m_21051_(Attributes.f_22281_);
            ownerAttack = attackDamage == null ? 0.0D : attackDamage.m_22115_();
        }

        return (ownerAttack + getDamageBoostAmplifier(owner) * 3.0D) * coefficient;
    }

    private static int getDamageBoostAmplifier(Entity entity) {
        if (entity instanceof LivingEntity livingEntity) {
            MobEffectInstance effect = livingEntity.m_21124_(MobEffects.f_19600_);
            return effect == null ? 0 : Math.max(effect.m_19564_(), 0);
        }
        return 0;
    }

    private static String defaultControlKey(int selectTechniqueId) {
        return Integer.toString(selectTechniqueId);
    }

    private static String getoControlKey(@Nullable String storedName) {
        return "geto:" + (storedName == null ? "" : storedName);
    }

    public enum TargetScope {
        EXPECTED_TYPES,
        GETO_CURSED_SPIRIT
    }

    public enum ActivationPolicy {
        COUNTED,
        STREAM_WHILE_SKILL_ACTIVE
    }

    public record ResolvedSummon(
            int skillId,
            @Nullable String resolvedTechniqueName,
            String controlKey,
            int expectedCount,
            Set<EntityType<?>> expectedEntityTypes,
            TargetScope targetScope,
            ActivationPolicy activationPolicy
    ) {
        /**
         * Gives a type only when the set holds exactly one, so iteration order never matters.
         */
        @Nullable
        private EntityType<?> singleExpectedEntityType() {
            return this.expectedEntityTypes.size() == 1 ? this.expectedEntityTypes.iterator().next() : null;
        }
    }

    public record NativeBoostFormula(
            double strengthCoefficient,
            int nativeDamageBoostAmplifier,
            double damageBoostScale
    ) {
        /**
         * With coefficient and scale both zero, the owner term rounds to 0, so resolve returns the
         * given amplifier, such as 3 or 6 for the vessel types.
         */
        static NativeBoostFormula fixed(int nativeDamageBoostAmplifier) {
            return new NativeBoostFormula(0.0D, nativeDamageBoostAmplifier, 0.0D);
        }

        /**
         * For DIVINE_DOG with owner attack 10 and amplifier 2, the root is (10 + 6) * 0.5 = 8, and
         * 8 * 0.5 = 4, so the result is 3 + 4 = 7; a negative total clamps to 0.
         */
        int resolve(Entity owner) {
            return Math.max(
                    0,
                    this.nativeDamageBoostAmplifier
                            + (int) Math.round(resolveStrengthRoot(owner, this.strengthCoefficient) * this.damageBoostScale)
            );
        }
    }
}
