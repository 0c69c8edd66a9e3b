/*
 * Holds availability bitmasks. isVisible tests the category's mask bit against
 * visibleCategoriesMask, and a null category is never visible.
 */
package com.miravio.jja.jujutsu.ct.management;

public record TechniqueManagementAvailability(
        int visibleCategoriesMask,
        int antiDomainAvailableMask,
        int domainTypeAvailableMask) {
    public boolean isVisible(TechniqueSettingCategory category) {
        return category != null && (this.visibleCategoriesMask & category.mask()) != 0;
    }
}
