/*
 * Lists the attack origins with string ids stored as the kind in persistent data; fromId maps an
 * id back, giving UNKNOWN for null or unrecognised ids.
 */
package com.miravio.jja.feature.combat.damage;

public enum JjaTechniqueAttackOrigin {
    UNKNOWN("unknown"),
    BASIC_PHYSICAL("basic_physical"),
    MANUAL_CT("manual_ct"),
    PROJECTILE_CT("projectile_ct"),
    DOMAIN("domain");

    private final String id;

    JjaTechniqueAttackOrigin(String id) {
        this.id = id;
    }

    public String id() {
        return id;
    }

    public static JjaTechniqueAttackOrigin fromId(String id) {
        for (JjaTechniqueAttackOrigin origin : values()) {
            if (origin.id.equals(id)) {
                return origin;
            }
        }
        return UNKNOWN;
    }
}
