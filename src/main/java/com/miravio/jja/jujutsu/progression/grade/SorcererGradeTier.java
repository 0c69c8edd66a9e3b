package com.miravio.jja.jujutsu.progression.grade;

import net.minecraft.resources.ResourceLocation;

/**
 * Sorcerer grades in rank order. JJC's own grades end at SPECIAL (its fame special advancement);
 * the two higher Special tiers are JJA's and are held by fame alone. Each tier caps the player
 * level.
 */
public enum SorcererGradeTier {
    GRADE_4(1, "jujutsucraft", "sorcerer_grade_4", 4.0D, 0.0D),
    GRADE_3(2, "jujutsucraft", "sorcerer_grade_3", 7.0D, 0.0D),
    GRADE_2(3, "jujutsucraft", "sorcerer_grade_2", 11.0D, 0.0D),
    SEMI_GRADE_1(4, "jujutsucraft", "sorcerer_grade_semi_1", 13.0D, 0.0D),
    GRADE_1(5, "jujutsucraft", "sorcerer_grade_1", 20.0D, 0.0D),
    SPECIAL(6, "jujutsucraft", "fame_special", 26.0D, 1.0D),
    SPECIAL_2(7, "jja", "sorcerer_grade_special_2", 28.0D, 2.0D),
    SPECIAL_3(8, "jja", "sorcerer_grade_special_3", 30.0D, 4.0D);

    private final int rank;
    private final ResourceLocation advancementId;
    private final double levelCap;
    private final double fameMultiplier;

    SorcererGradeTier(int rank, String namespace, String path, double levelCap, double fameMultiplier) {
        this.rank = rank;
        this.advancementId = ResourceLocation.fromNamespaceAndPath(namespace, path);
        this.levelCap = levelCap;
        this.fameMultiplier = fameMultiplier;
    }

    public int rank() {
        return this.rank;
    }

    public ResourceLocation advancementId() {
        return this.advancementId;
    }

    public double levelCap() {
        return this.levelCap;
    }

    /**
     * Special tiers need this multiple of the configured special fame; other tiers return 0.
     */
    public double fameMultiplier() {
        return this.fameMultiplier;
    }

    public boolean isSpecialTier() {
        return this.fameMultiplier > 0.0D;
    }

    /**
     * The JJA tiers above JJC's SPECIAL.
     */
    public boolean isAddonSpecialTier() {
        return isSpecialTier() && this != SPECIAL;
    }
}
