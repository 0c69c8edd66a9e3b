package com.miravio.jja.jujutsu.ct.character.megumi;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.miravio.jja.integration.jjc.adapter.StartCursedTechniqueProcedureAdapter;
import com.miravio.jja.jujutsu.progression.PlayerAdvancementService;

import host.JjaHostExample;

import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.block.Blocks;
import org.junit.jupiter.api.Test;

/** Megumi's shadow, spread by the held technique on the host run with Immersive Portals, captures a mob and gives it back. */
class MegumiShadowCaptureTest {
    @Test
    void aMobFullyInsideTheOwnersShadowIsCapturedAndReleasedWhenTheOwnerDies() {
        System.setProperty("jja.immersivePortals", "true");
        JjaHostExample host = JjaHostExample.start(false);
        ServerPlayer dev = host.player;
        ServerLevel overworld = host.server.m_129783_();
        ServerLevel shadow = host.server.m_129880_(MegumiShadowCaptureService.SHADOW_DIMENSION);
        for (BlockPos pos : BlockPos.m_121976_(-4, 60, -4, 4, 63, 4)) {
            overworld.m_7731_(pos, Blocks.f_152538_.m_49966_(), 3);
        }
        dev.m_6034_(0.5, 64, 0.5);
        PlayerAdvancementService.award(dev, MegumiShadowProgressionService.SHADOW_ADVANCEMENT_ID);
        // The technique start stores the started skill (technique 6, slot 16) as its mixin lets it.
        StartCursedTechniqueProcedureAdapter.enterTechniqueStartScope(dev);
        StartCursedTechniqueProcedureAdapter.onTechniqueStarted(dev);
        dev.getPersistentData().m_128347_("skill", StartCursedTechniqueProcedureAdapter.resolveStartedSkillValue(dev, 616));
        StartCursedTechniqueProcedureAdapter.exitTechniqueStartScope(dev);

        // Dev's player tick spreads the shadow into the ground around his feet.
        host.run("tick 1");
        assertTrue(MegumiShadowLifecycle.isOwnedShadowBlock(overworld, new BlockPos(1, 62, 0), dev.m_20148_()));
        assertTrue(MegumiShadowLifecycle.isOwnedShadowBlock(overworld, new BlockPos(1, 63, 0), dev.m_20148_()));
        host.run("summon jujutsucraft:cursed_spirit_grade_01 1.5 62.05 0.5");
        UUID mob = overworld.entityList().stream().filter(entity -> entity != dev).findFirst().orElseThrow().m_20148_();

        // The shadow block's ticker captures the mob, whose body lies all in Dev's shadow.
        host.run("tick 1");
        Entity captured = shadow.m_8791_(mob);
        assertSame(shadow, captured.m_9236_());
        assertNull(overworld.m_8791_(mob));

        // Dev's death gives the mob back at the place he died.
        dev.m_6469_(overworld.m_269111_().m_269264_(), Float.MAX_VALUE);
        host.run("tick 1");
        Entity released = overworld.m_8791_(mob);
        assertSame(overworld, released.m_9236_());
        assertEquals(dev.m_20182_(), released.m_20182_());
        assertNull(shadow.m_8791_(mob));
        assertNull(MegumiShadowWorldData.get(host.server).capture(mob));
    }
}
