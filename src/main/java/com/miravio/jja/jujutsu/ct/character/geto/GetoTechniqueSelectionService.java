package com.miravio.jja.jujutsu.ct.character.geto;

import com.miravio.jja.player.jjc.JjcPlayerStates;

import javax.annotation.Nullable;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;

/** Selection and naming rules of Geto's addon techniques. */
public final class GetoTechniqueSelectionService {
    static final int GETO_TECHNIQUE_ID = 18;
    static final int ATTRACTION_SELECT_ID = 14;
    static final int DOMAIN_SELECT_ID = 20;
    static final String ATTRACTION_NAME_KEY = "jujutsu.technique.jja_geto_cursed_spirit_attraction";

    private GetoTechniqueSelectionService() {
    }

    /** Cursed spirit attraction is open to anyone holding Geto's technique in either slot. */
    public static boolean canSelectCursedSpiritAttraction(@Nullable Entity entity) {
        return entity != null && JjcPlayerStates.hasTechnique(entity, GETO_TECHNIQUE_ID);
    }

    /** The attraction slot always shows its own name; every other selection keeps its name. */
    public static String resolveCanonicalName(@Nullable Entity entity, int ct, int selection, String techniqueName) {
        return ct == GETO_TECHNIQUE_ID && selection == ATTRACTION_SELECT_ID && canSelectCursedSpiritAttraction(entity)
                ? ATTRACTION_NAME_KEY
                : techniqueName;
    }

    /** Geto's domain slot is decided by this mod rather than the native decision. */
    public static boolean shouldOverrideDomainName(@Nullable ServerPlayer player, int ct, int selection) {
        return player != null && ct == GETO_TECHNIQUE_ID && selection == DOMAIN_SELECT_ID
                && JjcPlayerStates.hasTechnique(player, GETO_TECHNIQUE_ID);
    }
}
