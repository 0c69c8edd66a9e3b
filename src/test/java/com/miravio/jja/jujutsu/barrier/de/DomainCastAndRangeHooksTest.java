/*
 * Runs the domain cast and range hooks on a started host as their mixins call them. A cast creates
 * its barrier and then stores the scene continuation, and the scene's spawns, adds and particles
 * are forwarded to native lambdas. An active domain's procedures then read a duration counted from
 * the domain's ticks and ranges taken from its wall radius. closeDomain removes the effect, the
 * player's radius and the continuation after each test, because the player and the continuation
 * outlive it.
 */
package com.miravio.jja.jujutsu.barrier.de;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.miravio.jja.integration.jjc.adapter.DomainExpansionOnEffectActiveTickProcedureAdapter;
import com.miravio.jja.integration.jjc.adapter.procedure.DomainExpansionEffectStartedappliedProcedureAdapter;
import com.miravio.jja.integration.jjc.adapter.procedure.IdleDeathGambleActiveProcedureAdapter;
import com.miravio.jja.integration.jjc.adapter.procedure.ItadoriDomainActiveProcedureAdapter;
import com.miravio.jja.integration.jjc.adapter.procedure.KugisakiDomainExpansionProcedureAdapter;
import com.miravio.jja.integration.jjc.adapter.procedure.MalevolentShrineActiveProcedureAdapter;
import com.miravio.jja.jujutsu.barrier.persistence.DomainEntityData;
import com.miravio.jja.world.jjc.content.JjcEffect;
import com.miravio.jja.world.jjc.content.JjcEffects;
import com.miravio.jja.world.persistence.EntityPersistentData;
import com.llamalad7.mixinextras.sugar.ref.LocalRef;

import host.JjaHostExample;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.MobSpawnType;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The domain procedures' hooks as their mixins call them on the started mod. */
class DomainCastAndRangeHooksTest {
    private static ServerPlayer dev;
    private static ServerLevel level;

    @BeforeAll
    static void start() {
        // Only the host's player and level are kept for the tests.
        JjaHostExample host = JjaHostExample.start(false);
        dev = host.player;
        level = host.server.m_129783_();
    }

    @AfterEach
    void closeDomain() {
        dev.m_21195_(JjcEffects.get(JjcEffect.DOMAIN_EXPANSION));
        DomainExpansionRadiusRuntime.clear(dev);
        DomainSceneContinuation.clear();
    }

    @Test
    void aCastContinuesFromWhatItsBarrierLeftAndWithoutAnInteriorItsSceneStaysWhereItWasCast() {
        List<String> calls = new ArrayList<>();
        JjcDomainInteriorContinuationContract[] shared = new JjcDomainInteriorContinuationContract[1];
        // set also logs "continuation", so the list records that the adapter runs the barrier
        // lambda before it stores the continuation.
        LocalRef<JjcDomainInteriorContinuationContract> ref = new LocalRef<>() {
            @Override
            public JjcDomainInteriorContinuationContract get() {
                return shared[0];
            }

            @Override
            public void set(JjcDomainInteriorContinuationContract value) {
                calls.add("continuation");
                shared[0] = value;
            }
        };
        KugisakiDomainExpansionProcedureAdapter.runBarrierCreateAndResolveInteriorContinuation(
                level, 0.5, 64, 0.5, dev, args -> {
                    calls.add("barrier");
                    return null;
                }, ref);
        assertEquals(List.of("barrier", "continuation"), calls, "the barrier is created first");
        assertSame(shared[0], DomainSceneContinuation.active(), "the scene hooks see the same continuation");
        // No scaled interior here: the procedure goes on with its own world and caster.
        assertSame(level, KugisakiDomainExpansionProcedureAdapter.resolveContinuationWorld(level, shared[0]));
        assertSame(dev, KugisakiDomainExpansionProcedureAdapter.resolveContinuationEntity(dev, shared[0]));
        // A null continuation likewise leaves the world as given.
        assertSame(level, KugisakiDomainExpansionProcedureAdapter.resolveContinuationWorld(level, null));

        // The scene's spawns, adds and particles run natively, at the place the procedure gave.
        BlockPos pos = new BlockPos(3, 64, 3);
        Object[][] spawned = new Object[1][];
        // The spawn hook returns whatever the native lambda returns, here the player itself, and
        // forwards the level and the same BlockPos instance at indexes 1 and 4.
        assertSame(dev, KugisakiDomainExpansionProcedureAdapter.createDomainSceneEntity(null, level, null, null, pos,
                MobSpawnType.MOB_SUMMONED, false, false, args -> {
                    spawned[0] = args;
                    return dev;
                }));
        assertSame(level, spawned[0][1]);
        assertSame(pos, spawned[0][4]);
        assertTrue(KugisakiDomainExpansionProcedureAdapter.addDomainSceneEntity(level, dev, args -> args[0] == level));
        // The particle hook returns the native count; the lambda reads argument 5, which is the 7
        // passed in.
        assertEquals(7, KugisakiDomainExpansionProcedureAdapter.sendSceneParticles(level, null, 1, 64, 1, 7, 0, 0, 0, 0,
                args -> (Integer) args[5]));

        // The cast ends: nothing is left for later spawns.
        KugisakiDomainExpansionProcedureAdapter.clearContinuationContext();
        assertNull(DomainSceneContinuation.active());
    }

    @Test
    void activeDomainsTimeTheirStepsOnTheNativeClockAndReachAsFarAsTheirWall() {
        MobEffect domain = JjcEffects.get(JjcEffect.DOMAIN_EXPANSION);
        dev.m_7292_(new MobEffectInstance(domain, 5000, 0));
        // Resetting and then ticking five times puts the domain's run counter at 5.
        DomainExpansionEffectStartedappliedProcedureAdapter.resetCounter(dev);
        for (int i = 0; i < 5; i++) {
            DomainExpansionOnEffectActiveTickProcedureAdapter.tickCounter(dev);
        }
        // The effect read gets the native 1200-tick clock counted from the ticks the domain has run.
        MobEffectInstance read = ItadoriDomainActiveProcedureAdapter.adjustDomainDuration(dev, domain, dev.m_21124_(domain));
        // 1200 minus the 5 ticks run gives 1195, though the instance was applied for 5000.
        assertEquals(1195, read.m_19557_());
        assertNull(ItadoriDomainActiveProcedureAdapter.adjustDomainDuration(dev, domain, null), "a missing effect stays missing");

        // Until the wall has a radius the native range stands.
        assertEquals(16.0, ItadoriDomainActiveProcedureAdapter.adjustDomainRange(dev, 16));
        // Writing the radius straight into persistent data, without a barrier start, is enough for
        // the resolve and range hooks to use 30.
        EntityPersistentData.set(dev, DomainEntityData.DE_CURRENT_RADIUS, 30.0);
        assertEquals(30.0, KugisakiDomainExpansionProcedureAdapter.resolveCurrentRadius(dev, 22));
        assertEquals(30.0, ItadoriDomainActiveProcedureAdapter.adjustDomainRange(dev, 16));
        // 30 times nine gives 270.
        assertEquals(270.0, MalevolentShrineActiveProcedureAdapter.adjustDomainRange(dev, 16), "a shrine reaches nine times");
        // The result 22 is neither the radius 30 nor the native 16.
        assertEquals(22.0, IdleDeathGambleActiveProcedureAdapter.adjustDomainRange(dev, 16), "capped at the slot visual");

        // A closed domain's ranges fall back to the native ones.
        dev.m_21195_(domain);
        // With the effect gone the stored 30 is ignored and the native 16 comes back.
        assertEquals(16.0, ItadoriDomainActiveProcedureAdapter.adjustDomainRange(dev, 16));
    }
}
