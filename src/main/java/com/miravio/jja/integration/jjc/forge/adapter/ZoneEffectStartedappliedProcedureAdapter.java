package com.miravio.jja.integration.jjc.forge.adapter;

import com.miravio.jja.jujutsu.ce.ZoneEffectRules;

import net.mcreator.jujutsucraft.network.JujutsucraftModVariables;
import net.minecraftforge.common.util.NonNullConsumer;

public final class ZoneEffectStartedappliedProcedureAdapter {
    private ZoneEffectStartedappliedProcedureAdapter() {
    }

    // When zone effects must not recover CE, the original consumer is replaced by a no-op.
    public static NonNullConsumer<JujutsucraftModVariables.PlayerVariables> resolveConsumer(
            NonNullConsumer<JujutsucraftModVariables.PlayerVariables> consumer) {
        // The no-op lambda drops the whole variables update, not just the CE recovery part of it.
        return ZoneEffectRules.recoversCE() ? consumer : playerVariables -> {
        };
    }
}
