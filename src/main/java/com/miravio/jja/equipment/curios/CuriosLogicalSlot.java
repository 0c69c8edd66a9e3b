/*
 * Converts between four ways of naming an armor position: the vanilla EquipmentSlot, the Curios
 * slot identifier, the /item command token and the player armor-inventory index. Each lookup
 * returns null when nothing matches, and callers take null to mean the input is not an armor
 * position. The first three lookups scan the constants in declaration order; the index lookup is a
 * switch.
 */
package com.miravio.jja.equipment.curios;

import javax.annotation.Nullable;

import net.minecraft.world.entity.EquipmentSlot;

/**
 * The four armor positions as Curios slots. Each has its vanilla equipment slot, its Curios slot
 * identifier and the slot token of the /item command.
 */
public enum CuriosLogicalSlot {
    HEAD(EquipmentSlot.HEAD, "head", "armor.head"),
    /**
     * The chest position uses the Curios identifier "body", not "chest", so a lookup by "chest"
     * finds nothing.
     */
    CHEST(EquipmentSlot.CHEST, "body", "armor.chest"),
    LEGS(EquipmentSlot.LEGS, "legs", "armor.legs"),
    FEET(EquipmentSlot.FEET, "feet", "armor.feet");

    private final EquipmentSlot equipmentSlot;
    private final String curiosIdentifier;
    private final String armorCommandToken;

    CuriosLogicalSlot(EquipmentSlot equipmentSlot, String curiosIdentifier, String armorCommandToken) {
        this.equipmentSlot = equipmentSlot;
        this.curiosIdentifier = curiosIdentifier;
        this.armorCommandToken = armorCommandToken;
    }

    public EquipmentSlot equipmentSlot() {
        return equipmentSlot;
    }

    public String curiosIdentifier() {
        return curiosIdentifier;
    }

    @Nullable
    public static CuriosLogicalSlot fromEquipmentSlot(@Nullable EquipmentSlot slot) {
        for (CuriosLogicalSlot logicalSlot : values()) {
            // This is an identity comparison: a null slot and the hand slots match no constant, so
            // MAINHAND, for example, gives null.
            if (logicalSlot.equipmentSlot == slot) {
                return logicalSlot;
            }
        }
        return null;
    }

    @Nullable
    public static CuriosLogicalSlot fromCuriosIdentifier(@Nullable String identifier) {
        for (CuriosLogicalSlot logicalSlot : values()) {
            // The field is the receiver of equals, so a null identifier returns null instead of
            // throwing.
            if (logicalSlot.curiosIdentifier.equals(identifier)) {
                return logicalSlot;
            }
        }
        return null;
    }

    /**
     * Accepts "armor.head", "armor.chest", "armor.legs" and "armor.feet"; anything else gives null.
     */
    @Nullable
    public static CuriosLogicalSlot fromArmorCommandToken(@Nullable String token) {
        for (CuriosLogicalSlot logicalSlot : values()) {
            if (logicalSlot.armorCommandToken.equals(token)) {
                return logicalSlot;
            }
        }
        return null;
    }

    /**
     * Player inventory armor indices: 0 feet, 1 legs, 2 chest, 3 head.
     */
    @Nullable
    public static CuriosLogicalSlot fromArmorIndex(int armorIndex) {
        // Any index outside 0 to 3, such as 4 or -1, returns null.
        return switch (armorIndex) {
            case 0 -> FEET;
            case 1 -> LEGS;
            case 2 -> CHEST;
            case 3 -> HEAD;
            default -> null;
        };
    }
}
