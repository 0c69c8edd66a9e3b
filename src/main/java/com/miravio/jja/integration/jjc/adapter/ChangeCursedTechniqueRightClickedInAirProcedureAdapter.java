/*
 * Routes the right-click technique changer into JJA's force-random selection whenever
 * shouldUseCustomForceRandomFlow holds, and otherwise keeps the native values and body-health
 * reset. Each hook re-evaluates that test itself; they share no state.
 */
package com.miravio.jja.integration.jjc.adapter;

import com.miravio.jja.jujutsu.ct.character.kenjaku.KenjakuLifecycleService;
import com.miravio.jja.jujutsu.ct.selection.RandomCTSelectionService;

import net.mcreator.jujutsucraft.procedures.ReturnConfigForceRandomCursedTechniqueProcedure;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;

/** JjC -> JJA force-random selection adapter. */
public final class ChangeCursedTechniqueRightClickedInAirProcedureAdapter {
    private ChangeCursedTechniqueRightClickedInAirProcedureAdapter() {
    }

    /**
     * Holds only for players, only while ReturnConfigForceRandomCursedTechniqueProcedure.execute()
     * returns true, and only when f_35937_ of m_150110_() is false.
     */
    public static boolean shouldUseCustomForceRandomFlow(LevelAccessor world, Entity entity) {
        return entity instanceof Player player
                && ReturnConfigForceRandomCursedTechniqueProcedure.execute()
                && !player.m_150110_().f_35937_;
    }

    public static boolean handle(LevelAccessor world, double x, double y, double z, Entity entity) {
        if (!shouldUseCustomForceRandomFlow(world, entity)) return false;
        // Groups as (Level with m_5776_() true) or support call. Such a level reports true without
        // running the selection, and every other world delegates to
        // ForceRandomTechniqueSelectionAdapterSupport.handle.
        return world instanceof Level level && level.m_5776_()
                || ForceRandomTechniqueSelectionAdapterSupport.handle(entity);
    }

    /**
     * Gives 0 only when the custom flow applies and RandomCTSelectionService.canSelect allows it;
     * otherwise original.
     */
    public static int resolveNativeSelectionStartFlag(LevelAccessor world, Entity entity, int original) {
        return shouldUseCustomForceRandomFlow(world, entity) && RandomCTSelectionService.canSelect(entity)
                ? 0
                : original;
    }

    /**
     * Both reset hooks use the same test, so the body-health reset brackets the change only when
     * the custom flow is off.
     */
    public static void beginBodyHealthReset(LevelAccessor world, Entity entity) {
        if (!shouldUseCustomForceRandomFlow(world, entity)) JjcBodyHealthAdapterSupport.beginReset(entity);
    }

    public static void finishBodyHealthReset(LevelAccessor world, Entity entity) {
        if (!shouldUseCustomForceRandomFlow(world, entity)) JjcBodyHealthAdapterSupport.finishReset(entity);
    }

    /** A technique other than Kenjaku's, chosen by the native changer, clears Kenjaku's state. */
    public static void onTechniqueSelectionStarted(Entity entity) {
        KenjakuLifecycleService.onTechniqueSelectionStarted(entity);
    }
}
