package com.miravio.jja.feature.jja.technique.shared.menu;

/**
 * Holds availability bit masks; isVisible is true only for a non-null category whose mask bit is
 * set in visibleCategoriesMask.
 */
public record TechniqueManagementAvailability(
        int visibleCategoriesMask,
        int antiDomainAvailableMask,
        int domainTypeAvailableMask
) {
    public boolean isVisible(TechniqueSettingCategory category) {
        return category != null && (this.visibleCategoriesMask & category.mask()) != 0;
    }
}
