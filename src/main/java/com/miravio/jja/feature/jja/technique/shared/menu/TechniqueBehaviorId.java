/*
 * Catalogue of technique behaviors, each bound to a curse technique id, an optional registration
 * select id, a distinct string key, a display name and a sort position. Lookups go either by key
 * through fromKey, or by curse technique through forCurseTechnique, which returns that technique's
 * behaviors in sortOrder. Constants declared without a select id get NO_REGISTRATION_SELECT and
 * report no registration candidate.
 */
package com.miravio.jja.feature.jja.technique.shared.menu;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nullable;

public enum TechniqueBehaviorId {
    /**
     * sortOrder counts in steps of 10 within each curse technique; e.g. technique 1 lists cleave
     * (10), dismantle (20), fox fire (30) and Zonba (40). Display names are mostly dotted keys,
     * but SUKUNA_ZONBA holds the plain word Zonba.
     */
    SUKUNA_CLEAVE(1, 6, "sukuna_cleave", "jujutsu.technique.cleave", 10),
    SUKUNA_DISMANTLE(1, 5, "sukuna_dismantle", "jujutsu.technique.dismantle", 20),
    SUKUNA_FOX_FIRE(1, "sukuna_fox_fire", "entity.jujutsucraft.fox_fire", 30),
    SUKUNA_ZONBA(1, "sukuna_zonba", "Zonba", 40),
    GOJO_BLUE(2, 6, "gojo_blue", "jujutsu.technique.blue", 10),
    GOJO_BLUE_PUNCH(2, 8, "gojo_blue_punch", "jujutsu.technique.gojo1", 20),
    GOJO_HOLLOW_PURPLE(2, 15, "gojo_hollow_purple", "jujutsu.technique.purple", 30),
    OKKOTSU_RIKA(5, 10, "okkotsu_rika", "entity.jujutsucraft.rika", 10),
    OKKOTSU_THIN_ICE_BREAKER(5, 507, "okkotsu_thin_ice_breaker", "jujutsu.technique.uro10", 20),
    MEGUMI_SHADOW_PLACEMENT(6, 16, "megumi_shadow_placement", "block.jja.shadow_block", 10),
    MEGUMI_RECALL_TARGET(6, 4, "megumi_recall_target", "jujutsu.technique.cancel", 20),
    MEGUMI_NUE_VARIANT(6, 8, "megumi_nue_variant", "entity.jujutsucraft.nue", 30),
    MEGUMI_MAX_ELEPHANT_VARIANT(6, 11, "megumi_max_elephant_variant", "entity.jujutsucraft.max_elephant", 40),
    MEGUMI_MAHORAGA_VARIANT(
            6,
            18,
            "megumi_mahoraga_variant",
            "entity.jujutsucraft.eight_handled_sword_divergent_sila_divine_general_mahoraga",
            50
    ),
    CHOSO_DAGON_WATER(10, "choso_dagon_water", "entity.jujutsucraft.entity_water_2", 10),
    HANAMI_SPEAR(14, 15, "hanami_spear", "entity.jujutsucraft.wooden_spear_1", 10),
    JOGO_EMBER_INSECTS(4, 7, "jogo_ember_insects", "jujutsu.technique.ember_insects", 10),
    HIGURUMA_GAVEL_THROWING(27, 7, "higuruma_gavel_throwing", "jujutsu.technique.higuruma1", 10),
    JINICHI_FIST_SINGLE(22, 5, "jinichi_fist_single", "jujutsu.technique.jinichi5", 10),
    JINICHI_BARRAGE_ATTACK(22, 2, "jinichi_barrage_attack", "jujutsu.technique.attack3", 20),
    YAGA_DOLL_TACKLE(33, 6, "yaga_doll_tackle", "jujutsu.technique.todo_lariat", 10),
    /**
     * This name, jujutsu.technique.uro10, is shared with URO_COUNTER and with
     * OKKOTSU_THIN_ICE_BREAKER under technique 5, so only behaviorKey tells the three apart.
     */
    URO_THIN_ICE_BREAKER(38, 10, "uro_thin_ice_breaker", "jujutsu.technique.uro10", 10),
    URO_COUNTER(38, "uro_counter", "jujutsu.technique.uro10", 20),
    CHOJURO_HANAMI_SPEAR(32, 5, "chojuro_hanami_spear", "jujutsu.technique.chojuro1", 10),
    ROZETSU_MIXED_SUMMON(43, 5, "rozetsu_mixed_summon", "entity.jujutsucraft.rozetsu_shikigami", 10),
    DAGON_WATER(8, 6, "dagon_water", "entity.jujutsucraft.entity_water_2", 10);

    /**
     * Sentinel select id; the four-argument constructor stores it, so SUKUNA_FOX_FIRE,
     * SUKUNA_ZONBA, CHOSO_DAGON_WATER and URO_COUNTER are the only constants without a
     * registration candidate.
     */
    private static final int NO_REGISTRATION_SELECT = -1;

    private final int curseTechniqueId;
    private final int registrationSelectTechniqueId;
    private final String behaviorKey;
    private final String displayCanonicalName;
    private final int sortOrder;

    TechniqueBehaviorId(
            int curseTechniqueId,
            String behaviorKey,
            String displayCanonicalName,
            int sortOrder
    ) {
        this(curseTechniqueId, NO_REGISTRATION_SELECT, behaviorKey, displayCanonicalName, sortOrder);
    }

    TechniqueBehaviorId(
            int curseTechniqueId,
            int registrationSelectTechniqueId,
            String behaviorKey,
            String displayCanonicalName,
            int sortOrder
    ) {
        this.curseTechniqueId = curseTechniqueId;
        this.registrationSelectTechniqueId = registrationSelectTechniqueId;
        this.behaviorKey = behaviorKey;
        this.displayCanonicalName = displayCanonicalName;
        this.sortOrder = sortOrder;
    }

    public int curseTechniqueId() {
        return curseTechniqueId;
    }

    public String behaviorKey() {
        return behaviorKey;
    }

    public int registrationSelectTechniqueId() {
        return registrationSelectTechniqueId;
    }

    public boolean hasRegistrationCandidate() {
        return registrationSelectTechniqueId != NO_REGISTRATION_SELECT;
    }

    public int sortOrder() {
        return sortOrder;
    }

    public String displayCanonicalName() {
        return displayCanonicalName;
    }

    /**
     * Every constant starts on the NORMAL slot, since no constant overrides this.
     */
    public TechniqueInputSlot defaultAssignedSlot() {
        return TechniqueInputSlot.NORMAL;
    }

    @Nullable
    public static TechniqueBehaviorId fromKey(String behaviorKey) {
        if (behaviorKey == null || behaviorKey.isEmpty()) {
            return null;
        }
        for (TechniqueBehaviorId behaviorId : values()) {
            if (behaviorId.behaviorKey.equals(behaviorKey)) {
                return behaviorId;
            }
        }
        return null;
    }

    /**
     * Returns an unmodifiable list, empty for a technique id with no behaviors; e.g. 2 gives
     * GOJO_BLUE, GOJO_BLUE_PUNCH and GOJO_HOLLOW_PURPLE in that order.
     */
    public static List<TechniqueBehaviorId> forCurseTechnique(int curseTechniqueId) {
        ArrayList<TechniqueBehaviorId> entries = new ArrayList<>();
        for (TechniqueBehaviorId behaviorId : values()) {
            if (behaviorId.curseTechniqueId == curseTechniqueId) {
                entries.add(behaviorId);
            }
        }
        // ArrayList.sort is stable, so constants of one technique that share a sortOrder keep
        // their declaration order.
        entries.sort((left, right) -> Integer.compare(left.sortOrder, right.sortOrder));
        return List.copyOf(entries);
    }
}
