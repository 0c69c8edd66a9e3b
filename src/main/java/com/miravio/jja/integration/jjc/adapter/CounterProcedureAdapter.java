/*
 * Decides when native counter checks treat a player's Ogi or Kusakabe technique as absent, and
 * when the simple-domain and falling-blossom effects count as missing. A block applies only to
 * players who hold id 31 in either technique slot and whose own counter
 * JjcAntiDomainCounterAdapterSupport says to skip; a blocked player fails both technique checks.
 */
package com.miravio.jja.integration.jjc.adapter;

import com.miravio.jja.integration.jjc.player.JjcPlayerVariablesAdapter;

import net.mcreator.jujutsucraft.init.JujutsucraftModMobEffects;
import net.mcreator.jujutsucraft.network.JujutsucraftModVariables;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;

public final class CounterProcedureAdapter {
    private static final int OGI_CURSE_TECHNIQUE_ID = 26;
    private static final double KUSAKABE_CURSE_TECHNIQUE_ID = 31.0;

    private CounterProcedureAdapter() {
    }

    public static boolean isCounterBlocked(Entity entity) {
        if (!(entity instanceof Player)) return false;
        // When find gives null, both slots read as 0, so the player never counts as blocked.
        JujutsucraftModVariables.PlayerVariables v = JjcPlayerVariablesAdapter.find(entity);
        // The first and last flags are passed as true, so only the technique check and the
        // owned-counter check decide.
        return isCounterBlocked(
                true, hasKusakabeTechnique(v),
                JjcAntiDomainCounterAdapterSupport.shouldSkipOwnedKusakabeCounter(entity),
                true);
    }

    public static boolean resolveCounterEffectPresence(Entity entity, MobEffect effect, boolean original) {
        boolean antiDomainEffect = effect == JujutsucraftModMobEffects.SIMPLE_DOMAIN.get()
                || effect == JujutsucraftModMobEffects.FALLING_BLOSSOM_EMOTION.get();
        // Only these two effects are ever hidden; every other effect keeps original.
        return antiDomainEffect && JjcAntiDomainCounterAdapterSupport.shouldPreserveAntiDomainEffects(entity)
                ? false
                : original;
    }

    /**
     * False whenever the player is blocked; otherwise true if original already is, or if id 26 is
     * held.
     */
    public static boolean hasOgiTechnique(Entity entity, boolean original) {
        return !isCounterBlocked(entity)
                && (original || JjcPlayerVariablesAdapter.hasTechnique(entity, OGI_CURSE_TECHNIQUE_ID));
    }

    public static boolean hasKusakabeTechnique(Entity entity, boolean original) {
        return !isCounterBlocked(entity)
                && (original || JjcPlayerVariablesAdapter.hasTechnique(entity, 31));
    }

    static boolean isCounterBlocked(boolean playerControlled, boolean hasKusakabeTechnique,
            boolean hasOwnedSimpleDomain, boolean suppressSimpleDomainDerivedEffects) {
        return playerControlled
                && hasKusakabeTechnique
                && hasOwnedSimpleDomain
                && suppressSimpleDomainDerivedEffects;
    }

    static boolean hasKusakabeTechnique(JujutsucraftModVariables.PlayerVariables playerVariables) {
        return hasKusakabeTechnique(
                playerVariables != null ? playerVariables.PlayerCurseTechnique : 0.0,
                playerVariables != null ? playerVariables.PlayerCurseTechnique2 : 0.0);
    }

    /**
     * Exact double comparison: slots 5.0 and 31.0 give true, while 31.5 in both slots gives false.
     */
    static boolean hasKusakabeTechnique(double playerCurseTechnique, double playerCurseTechnique2) {
        return playerCurseTechnique == KUSAKABE_CURSE_TECHNIQUE_ID
                || playerCurseTechnique2 == KUSAKABE_CURSE_TECHNIQUE_ID;
    }
}
