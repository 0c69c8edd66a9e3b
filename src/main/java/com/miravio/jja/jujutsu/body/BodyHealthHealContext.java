package com.miravio.jja.jujutsu.body;

/**
 * restoresZeroParts lets a heal raise parts sitting at zero; both flags travel with the context to
 * the soul-recovery cap and record calls.
 */
public record BodyHealthHealContext(Type type, boolean restoresZeroParts, boolean healerObservesSoul) {
    /**
     * Fixed contexts are shared instances. Hunger and regeneration heals cannot restore zero parts,
     * nor can a generic heal unless its caller allows it; the others below can.
     */
    private static final BodyHealthHealContext GENERIC_JJC_HEAL = new BodyHealthHealContext(Type.GENERIC_JJC_HEAL, false, false);
    private static final BodyHealthHealContext NATURAL_HUNGER = new BodyHealthHealContext(Type.NATURAL_HUNGER, false, false);
    private static final BodyHealthHealContext REGENERATION = new BodyHealthHealContext(Type.REGENERATION, false, false);
    private static final BodyHealthHealContext CURSED_SPIRIT_SELF_REPAIR =
            new BodyHealthHealContext(Type.CURSED_SPIRIT_SELF_REPAIR, true, false);
    private static final BodyHealthHealContext COMEDIAN = new BodyHealthHealContext(Type.COMEDIAN, true, false);
    private static final BodyHealthHealContext MAHITO_SELF_IDLE_TRANSFIGURATION =
            new BodyHealthHealContext(Type.MAHITO_SELF_IDLE_TRANSFIGURATION, true, false);
    private static final BodyHealthHealContext MAHORAGA = new BodyHealthHealContext(Type.MAHORAGA, true, false);
    private static final BodyHealthHealContext COMMAND = new BodyHealthHealContext(Type.COMMAND, true, false);

    public static BodyHealthHealContext genericJjcHeal() {
        return GENERIC_JJC_HEAL;
    }

    /** A generic heal that may raise zero parts (RCT output from a caster allowed to) builds its own instance. */
    public static BodyHealthHealContext genericJjcHeal(boolean restoresZeroParts) {
        return restoresZeroParts ? new BodyHealthHealContext(Type.GENERIC_JJC_HEAL, true, false) : GENERIC_JJC_HEAL;
    }

    public static BodyHealthHealContext naturalHunger() {
        return NATURAL_HUNGER;
    }

    public static BodyHealthHealContext regeneration() {
        return REGENERATION;
    }

    public static BodyHealthHealContext selfRct(boolean restoresZeroParts) {
        return selfRct(restoresZeroParts, false);
    }

    /**
     * Self RCT builds a new instance per call, because both of its flags vary.
     */
    public static BodyHealthHealContext selfRct(boolean restoresZeroParts, boolean healerObservesSoul) {
        return new BodyHealthHealContext(Type.RCT_SELF, restoresZeroParts, healerObservesSoul);
    }

    public static BodyHealthHealContext cursedSpiritSelfRepair() {
        return CURSED_SPIRIT_SELF_REPAIR;
    }

    public static BodyHealthHealContext comedian() {
        return COMEDIAN;
    }

    public static BodyHealthHealContext mahitoSelfIdleTransfiguration() {
        return MAHITO_SELF_IDLE_TRANSFIGURATION;
    }

    public static BodyHealthHealContext mahoraga() {
        return MAHORAGA;
    }

    public static BodyHealthHealContext command() {
        return COMMAND;
    }

    public enum Type {
        NATURAL_HUNGER,
        REGENERATION,
        RCT_SELF,
        CURSED_SPIRIT_SELF_REPAIR,
        COMEDIAN,
        MAHITO_SELF_IDLE_TRANSFIGURATION,
        MAHORAGA,
        COMMAND,
        GENERIC_JJC_HEAL
    }
}
