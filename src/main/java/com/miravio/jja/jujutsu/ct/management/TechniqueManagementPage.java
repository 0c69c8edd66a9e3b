package com.miravio.jja.jujutsu.ct.management;

import javax.annotation.Nullable;

/**
 * Pages of the technique management menu; the ordinal is the id sent as a menu button id.
 */
public enum TechniqueManagementPage {
    REGISTRATION,
    SETTING,
    CONTROL;

    public int id() {
        return ordinal();
    }

    /**
     * Null for an unknown id, so a bad button id is refused rather than mapped.
     */
    @Nullable
    public static TechniqueManagementPage fromId(int id) {
        TechniqueManagementPage[] pages = values();
        return id >= 0 && id < pages.length ? pages[id] : null;
    }
}
