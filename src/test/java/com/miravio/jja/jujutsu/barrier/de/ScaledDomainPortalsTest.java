/*
 * Takes one closed domain through its whole scaled-domain life: while its barrier is being built,
 * while it is active in the domain dimension, while it is releasing, and finally its end, with the
 * session state checked after each host tick. The test replays each JujutsuCraft step through the
 * adapter method its mixin calls, in the same order the procedure runs them. battle replays the
 * battle procedure and records every marker it spawns in markers. The end of the test then uses
 * that list to break the barriers in the owner's level and to remove all markers, which is what
 * closes the session.
 */
package com.miravio.jja.jujutsu.barrier.de;

import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.miravio.jja.integration.jjc.adapter.DomainExpansionCreateBarrierProcedureAdapter;
import com.miravio.jja.integration.jjc.adapter.DomainExpansionOnEffectActiveTickProcedureAdapter;
import com.miravio.jja.integration.jjc.adapter.procedure.BreakDomainProcedureAdapter;
import com.miravio.jja.integration.jjc.adapter.procedure.DomainExpansionBattleProcedureAdapter;
import com.miravio.jja.integration.jjc.adapter.procedure.DomainExpansionEffectExpiresProcedureAdapter;
import com.miravio.jja.world.jjc.content.JjcEffect;
import com.miravio.jja.world.jjc.content.JjcEffects;
import com.miravio.jja.world.jjc.entity.JjcEntityType;
import com.miravio.jja.world.jjc.entity.JjcEntityTypes;

import host.JjaHostExample;

import java.util.ArrayList;
import java.util.List;

import net.mcreator.jujutsucraft.network.JujutsucraftModVariables;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraftforge.registries.ForgeRegistries;
import org.junit.jupiter.api.Test;

/**
 * A closed domain with scaled domains on (their config default), on the host started with Immersive Portals;
 * each JujutsuCraft step goes through the adapter its mixin calls.
 */
class ScaledDomainPortalsTest {
    /**
     * Filled by battle with every marker it spawns, in whichever level it ran in, and used at the
     * end to break and remove the barriers.
     */
    private final List<Entity> markers = new ArrayList<>();

    @Test
    void theSessionTakesItsOwnerIntoTheDomainOnceBuiltAndBackWhenItEnds() {
        // The property must be set before the host starts for the host to come up with Immersive
        // Portals.
        System.setProperty("jja.immersivePortals", "true");
        JjaHostExample host = JjaHostExample.start(false);
        ServerPlayer dev = host.player;
        dev.m_6034_(0.5, 64, 0.5);
        CompoundTag data = dev.getPersistentData();
        data.m_128347_("select", 1);
        data.m_128347_("cnt7", 1);
        // Both centre key sets share y 64 and z 0.5; the second set sits at x -2.5 instead of 0.5.
        for (String axis : List.of("x", "y", "z")) {
            data.m_128347_(axis + "_pos_doma", axis.equals("y") ? 64 : 0.5);
            data.m_128347_(axis + "_pos_doma2", axis.equals("y") ? 64 : axis.equals("x") ? -2.5 : 0.5);
        }

        // DomainExpansionCreateBarrierProcedure: its start, then its native build each tick until, at speed 1,
        // cnt1 passes 2r + 1.
        double radius = JujutsucraftModVariables.MapVariables.get(dev.m_9236_()).DomainExpansionRadius;
        // The domain imbue session is latched before the barrier start, as the create procedure
        // does at its start.
        DomainExpansionCreateBarrierProcedureAdapter.latchDomainImbueSessionAtBarrierStart(dev);
        DomainExpansionCreateBarrierProcedureAdapter.onBarrierCreateStart(dev, radius);
        // The loop runs to 2r + 2, one tick past 2r + 1; with the default radius of 22 that means
        // 46 ticks, and the session must still report building on every one of them.
        for (int counter = 1; counter <= 2 * radius + 2; counter++) {
            data.m_128347_("cnt1", counter);
            Level world = dev.m_9236_();
            // Observing comes before the battle call, matching the order in which the create
            // procedure's mixin sees the call and then the build.
            DomainExpansionCreateBarrierProcedureAdapter.observeNativeBarrierInvocation(dev);
            battle(world, dev);
            // The linked-space build runs battle again in whatever level the adapter supplies, so
            // the first tick can spawn a marker in each level.
            DomainExpansionCreateBarrierProcedureAdapter.runNativeBarrierBuildInLinkedSpace(world, dev,
                    (buildWorld, x, y, z, entity) -> battle(buildWorld, entity));
            host.run("tick 1");
            assertTrue(ScaledDomainCoordinator.SESSIONS.get(dev.m_20148_()).isBuilding());
        }
        ScaledDomainSession session = ScaledDomainCoordinator.SESSIONS.get(dev.m_20148_());

        // The barrier is built: JujutsuCraft gives its owner the closed domain's effect, then ticks it.
        dev.m_7292_(new MobEffectInstance(JjcEffects.get(JjcEffect.DOMAIN_EXPANSION), 1200, 0));
        host.run("tick 1");
        assertTrue(session.isActive());
        // The session turns active only after the effect is applied and a tick has passed, and the
        // owner is then found in the domain dimension.
        assertSame(ScaledDomainContext.DOMAIN_DIMENSION, dev.m_9236_().m_46472_());
        DomainExpansionOnEffectActiveTickProcedureAdapter.onActiveTick(dev);
        DomainExpansionOnEffectActiveTickProcedureAdapter.tickCounter(dev);
        DomainExpansionOnEffectActiveTickProcedureAdapter.observeNativeBarrierInvocation(dev);
        battle(dev.m_9236_(), dev);
        DomainExpansionOnEffectActiveTickProcedureAdapter.runNativeBarrierBuildInLinkedSpace(dev.m_9236_(), dev,
                (buildWorld, x, y, z, entity) -> battle(buildWorld, entity));
        DomainExpansionOnEffectActiveTickProcedureAdapter.onPostActiveTick(dev);
        host.run("tick 1");
        assertTrue(session.isActive());

        // The domain ends: the effect expires, the barrier of the owner's level is broken, the expiry cleans up.
        dev.m_21195_(JjcEffects.get(JjcEffect.DOMAIN_EXPANSION));
        // Only markers in the owner's current level get the Break flag; the callback writes
        // args[2] under key args[1] into the tag in args[0], as the native put does.
        markers.stream().filter(marker -> marker.m_9236_() == dev.m_9236_()).forEach(marker ->
                BreakDomainProcedureAdapter.putBarrierBreak(marker.getPersistentData(), "Break", true, marker.m_9236_(), dev,
                        args -> {
                            ((CompoundTag) args[0]).m_128379_((String) args[1], (Boolean) args[2]);
                            return null;
                        }));
        // After the expiry clears the counter, one tick must switch the session to releasing and
        // return the owner to Level.f_46428_.
        DomainExpansionEffectExpiresProcedureAdapter.clearCounter(dev);
        host.run("tick 1");
        assertTrue(session.isReleasing());
        assertSame(Level.f_46428_, dev.m_9236_().m_46472_());

        // The barriers have collapsed: JujutsuCraft removes its markers.
        markers.forEach(Entity::m_146870_);
        host.run("tick 1");
        assertNull(ScaledDomainCoordinator.SESSIONS.get(dev.m_20148_()));
    }

    /**
     * DomainExpansionBattleProcedure.execute as its mixin sees it: its radius, centre and speed reads, a shell
     * block, and on the build's first tick its marker, to which the speed read is handed.
     */
    private void battle(LevelAccessor world, Entity dev) {
        CompoundTag data = dev.getPersistentData();
        // The radius and centre are resolved through the adapter for the given level, so a build
        // in the domain level can use values that differ from those stored on the entity.
        double radius = DomainExpansionBattleProcedureAdapter.resolveCurrentRadius(world, dev,
                JujutsucraftModVariables.MapVariables.get(world).DomainExpansionRadius);
        double x = DomainExpansionBattleProcedureAdapter.resolveSpatialValue(world, dev, "x_pos_doma", data.m_128459_("x_pos_doma"));
        double y = DomainExpansionBattleProcedureAdapter.resolveSpatialValue(world, dev, "y_pos_doma", data.m_128459_("y_pos_doma"));
        double z = DomainExpansionBattleProcedureAdapter.resolveSpatialValue(world, dev, "z_pos_doma", data.m_128459_("z_pos_doma"));
        DomainExpansionBattleProcedureAdapter.scaleInteriorBarrierSpeed(world, dev, 1);
        // The shell block sits one block inside the radius along x from the resolved centre.
        BlockPos shell = BlockPos.m_274561_(x + radius - 1, y, z);
        // The block entity is captured before the domain block replaces the block and reattached
        // after, mirroring the native placement.
        CompoundTag replaced = DomainExpansionBattleProcedureAdapter.captureNativeReplacementBlockEntity(world, shell);
        world.m_7731_(shell, ForgeRegistries.BLOCKS.getValue(new ResourceLocation("jujutsucraft", "domain")).m_49966_(), 3);
        DomainExpansionBattleProcedureAdapter.attachNativeReplacementBlockEntity(world, shell, replaced);
        DomainExpansionBattleProcedureAdapter.observeNativeBlockPlacement(world, shell);
        // A marker is spawned only on the build's first tick and only when the level is a
        // ServerLevel.
        if (data.m_128459_("cnt1") <= 1 && world instanceof ServerLevel level) {
            Entity marker = JjcEntityTypes.get(JjcEntityType.DOMAIN_EXPANSION_ENTITY).m_20615_(level);
            marker.m_6034_(x, y, z);
            level.m_7967_(marker);
            markers.add(marker);
            DomainExpansionBattleProcedureAdapter.attachNativeBarrierMarker(level, dev, marker);
            // The speed is read again after the marker is attached, so the newly opened session
            // receives it as the exterior build speed.
            DomainExpansionBattleProcedureAdapter.scaleInteriorBarrierSpeed(level, dev, 1);
        }
    }
}
