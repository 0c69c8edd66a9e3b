/*
 * Hands each entity added by a cockroach wave to KurourushiCockroachWaveService, which spawns more
 * cockroaches in the server level for that owner.
 */
package com.miravio.jja.integration.jjc.adapter.procedure;

import com.miravio.jja.jujutsu.ct.jjc.character.kurourushi.KurourushiCockroachWaveService;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;

public final class Cockroach2ProcedureAdapter {
    private Cockroach2ProcedureAdapter() {}

    public static void onCockroachWaveEntityAdded(ServerLevel serverLevel, Entity owner, Entity cockroach) {
        KurourushiCockroachWaveService.spawnAdditionalCockroaches(serverLevel, owner, cockroach);
    }
}
