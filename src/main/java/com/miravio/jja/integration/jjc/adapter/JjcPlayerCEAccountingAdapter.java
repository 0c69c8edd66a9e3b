/*
 * Books native curse power gains through the CE accounting service. The amount is previousPower
 * minus the currently queued PlayerCursePowerChange, floored at zero. The entry points differ in
 * who is credited and whether the service also syncs. The credited entity is the player, a
 * summon's owner looked up from the summon's stored OWNER_UUID, or the player only when zone rules
 * allow CE recovery. routeSignedChange lets positive native changes reach the player through
 * accounting instead of through the native queue.
 */
package com.miravio.jja.integration.jjc.adapter;

import com.miravio.jja.integration.jjc.player.JjcPlayerStateAdapter;
import com.miravio.jja.jujutsu.ce.JjaCEAccountingService;
import com.miravio.jja.jujutsu.ce.ZoneEffectRules;
import com.miravio.jja.player.jjc.JjcPlayerState;

import net.mcreator.jujutsucraft.network.JujutsucraftModVariables;
import net.mcreator.jujutsucraft.procedures.GetEntityFromUUIDProcedure;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.LevelAccessor;
import net.minecraftforge.common.util.NonNullConsumer;

public final class JjcPlayerCEAccountingAdapter {

    private JjcPlayerCEAccountingAdapter() {
    }

    public static void addNativeGain(
            Entity player,
            JujutsucraftModVariables.PlayerVariables variables,
            double previousPower
    ) {
        addNativeGain(player, variables, previousPower, false);
    }

    public static void addNativeGainAndSync(
            Entity player,
            JujutsucraftModVariables.PlayerVariables variables,
            double previousPower
    ) {
        addNativeGain(player, variables, previousPower, true);
    }

    public static void addNativeSummonGain(
            LevelAccessor world,
            Entity summon,
            JujutsucraftModVariables.PlayerVariables variables,
            double previousPower
    ) {
        // A null summon gives a null owner, which is passed on as the credited entity.
        Entity owner = summon == null ? null :
                GetEntityFromUUIDProcedure.execute(world, summon.getPersistentData().m_128461_("OWNER_UUID"));
        addNativeGain(owner, variables, previousPower);
    }

    public static void addNativeZoneGain(
            Entity player,
            JujutsucraftModVariables.PlayerVariables variables,
            double previousPower
    ) {
        // Zone gains are dropped entirely unless ZoneEffectRules.recoversCE() is true.
        if (ZoneEffectRules.recoversCE()) {
            addNativeGain(player, variables, previousPower);
        }
    }

    /**
     * For a positive change, wraps the native consumer: it runs, the change it assigned is read back,
     * the previously queued value is restored and the difference is accounted as gained power.
     */
    public static NonNullConsumer<JujutsucraftModVariables.PlayerVariables> routeSignedChange(
            Entity player,
            double powerChange,
            NonNullConsumer<JujutsucraftModVariables.PlayerVariables> original
    ) {
        // Zero or negative changes return the native consumer untouched, so spending still goes
        // through the native queue.
        if (powerChange <= 0D) {
            return original;
        }
        return variables -> {
            // Example: queued 5, the consumer raises it to 25, the queue is set back to 5, and the
            // core books 25 − 5 = 20. The queue then holds only what it held before, and the gain
            // is delivered by the accounting service with a sync.
            double queued = variables.PlayerCursePowerChange;
            original.accept(variables);
            double nativeChange = variables.PlayerCursePowerChange;
            variables.PlayerCursePowerChange = queued;
            addNativeGainAndSync(player, variables, nativeChange);
        };
    }

    private static void addNativeGain(
            Entity player,
            JujutsucraftModVariables.PlayerVariables variables,
            double previousPower,
            boolean sync
    ) {
        // Null variables book nothing.
        if (variables == null) {
            return;
        }
        // Example: previousPower 50 with 20 queued books 30; with 60 queued the result is clamped
        // to 0.
        double amount = Math.max(previousPower - variables.PlayerCursePowerChange, 0D);
        JjcPlayerState state = JjcPlayerStateAdapter.copyFrom(variables);
        if (sync) {
            JjaCEAccountingService.addPowerAndSync(player, state, amount);
        } else {
            JjaCEAccountingService.addPower(player, state, amount);
        }
    }
}
