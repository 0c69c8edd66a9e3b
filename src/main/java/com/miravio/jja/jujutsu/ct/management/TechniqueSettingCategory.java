package com.miravio.jja.jujutsu.ct.management;

/**
 * Setting rows of the technique management screen. The id is the stored and transmitted form.
 */
public enum TechniqueSettingCategory {
    DOMAIN_TYPE(0),
    ANTI_DOMAIN(1);

    private final int id;

    TechniqueSettingCategory(int id) {
        this.id = id;
    }

    public int id() {
        return this.id;
    }

    /**
     * The category's bit in a visibility mask: 1 << id.
     */
    public int mask() {
        return 1 << this.id;
    }

    /**
     * Unknown ids map to DOMAIN_TYPE instead of failing.
     */
    public static TechniqueSettingCategory fromId(int id) {
        for (TechniqueSettingCategory category : values()) {
            if (category.id == id) {
                return category;
            }
        }
        return DOMAIN_TYPE;
    }
}
