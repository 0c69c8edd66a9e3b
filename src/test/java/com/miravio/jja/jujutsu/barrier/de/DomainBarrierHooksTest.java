/*
 * Calls the static adapters that JujutsuCraft's domain procedure mixins call, passing lambdas as
 * the wrapped native calls so each test can record what was forwarded and check what came back.
 * Four hooks are covered: barrier creation followed by the scene continuation with its world,
 * entity, spawn and add redirects; the radius latched when a barrier starts and the domain ranges
 * that read it; the sneak-opened window through which barriers let players pass, on the server and
 * on the client; and the crouch check and roll for barrierless domains. The effect, latched
 * radius, scene continuation and server windows outlive a single test, so closeDomain resets them
 * after every test.
 */
package com.miravio.jja.jujutsu.barrier.de;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.miravio.jja.integration.jjc.adapter.DomainExpansionCreateBarrierProcedureAdapter;
import com.miravio.jja.integration.jjc.adapter.procedure.AngelDomainExpansionProcedureAdapter;
import com.miravio.jja.integration.jjc.adapter.procedure.AnswerJudgemanProcedureAdapter;
import com.miravio.jja.integration.jjc.adapter.procedure.AuthenticMutualLoveActiveProcedureAdapter;
import com.miravio.jja.integration.jjc.adapter.procedure.CanPassThroughBarriersProcedureAdapter;
import com.miravio.jja.jujutsu.barrier.management.BarrierTechniquePreferenceService;
import com.miravio.jja.jujutsu.barrier.persistence.DomainEntityData;
import com.miravio.jja.jujutsu.ct.management.TechniqueBranchSlot;
import com.miravio.jja.world.persistence.EntityPersistentData;
import com.miravio.jja.world.jjc.content.JjcEffect;
import com.miravio.jja.world.jjc.content.JjcEffects;
import com.llamalad7.mixinextras.sugar.ref.LocalRef;
import com.mojang.authlib.GameProfile;

import host.JjaHostExample;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.mcreator.jujutsucraft.entity.CursedSpiritGrade010Entity;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityDimensions;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.registries.ForgeRegistries;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The domain procedures' mixin hooks (continuation, radius, pass-through), called as their mixins call them. */
class DomainBarrierHooksTest {
    /**
     * The factory argument is null; mob builds spirits directly with the constructor.
     */
    private static final EntityType<CursedSpiritGrade010Entity> SPIRIT =
            new EntityType<>(null, MobCategory.MONSTER, EntityDimensions.m_20395_(0.6F, 1.8F), "cursed_spirit");
    private static JjaHostExample host;
    private static ServerPlayer dev;
    private static ServerLevel level;

    @BeforeAll
    static void start() {
        host = JjaHostExample.start(false);
        dev = host.player;
        level = host.server.m_129783_();
    }

    /**
     * Without this reset an open domain, a latched radius, a live continuation or an open window
     * from one test would change the answers in the next.
     */
    @AfterEach
    void closeDomain() {
        dev.m_21195_(JjcEffects.get(JjcEffect.DOMAIN_EXPANSION));
        DomainExpansionRadiusRuntime.clear(dev);
        DomainSceneContinuation.clear();
        DomainBarrierPassThroughService.clearServerWindows();
    }

    /**
     * Gives the owner what the hooks treat as an open domain: the effect for 1200 ticks and the
     * centre saved under the x, y and z domain position keys of its persistent data.
     */
    private static void openClosedDomain(Vec3 center) {
        dev.m_6034_(center.f_82479_, center.f_82480_, center.f_82481_);
        dev.m_7292_(new MobEffectInstance(JjcEffects.get(JjcEffect.DOMAIN_EXPANSION), 1200, 0));
        CompoundTag data = dev.getPersistentData();
        data.m_128347_("x_pos_doma", center.f_82479_);
        data.m_128347_("y_pos_doma", center.f_82480_);
        data.m_128347_("z_pos_doma", center.f_82481_);
    }

    /**
     * The spirit is not added to the level here; callers that need it in the world add it
     * themselves.
     */
    private static CursedSpiritGrade010Entity mob(double x, double y, double z) {
        CursedSpiritGrade010Entity mob = new CursedSpiritGrade010Entity(SPIRIT, level);
        mob.m_6034_(x, y, z);
        return mob;
    }

    /**
     * With no interior session (no portal transport in this build) the continuation is the caster in
     * its own world: the barrier is built once and the scene spawns and is added where the native
     * procedure puts it; the context is gone when the procedure ends.
     */
    @Test
    void withoutAnInteriorTheSceneRunsWhereTheNativeProcedurePutsIt() {
        List<Object[]> barrierCalls = new ArrayList<>();
        JjcDomainInteriorContinuationContract[] shared = new JjcDomainInteriorContinuationContract[1];
        // Shares one local between the adapter's calls the way a mixin does: the adapter stores
        // the continuation through set, and the test reads it back from the same one-element
        // array.
        LocalRef<JjcDomainInteriorContinuationContract> ref = new LocalRef<>() {
            @Override
            public JjcDomainInteriorContinuationContract get() {
                return shared[0];
            }

            @Override
            public void set(JjcDomainInteriorContinuationContract value) {
                shared[0] = value;
            }
        };
        // The barrier lambda records its arguments and returns null; the adapter must call it
        // exactly once.
        AngelDomainExpansionProcedureAdapter.runBarrierCreateAndResolveInteriorContinuation(level, 0.5, 64, 0.5, dev,
                args -> {
                    barrierCalls.add(args);
                    return null;
                }, ref);
        assertEquals(1, barrierCalls.size());
        JjcDomainInteriorContinuationContract continuation = ref.get();
        // The continuation in the ref is the same object published as the active scene
        // continuation, and with no interior it resolves to the same world and caster that were
        // passed in.
        assertSame(continuation, DomainSceneContinuation.active());
        assertSame(level, AngelDomainExpansionProcedureAdapter.resolveContinuationWorld(level, continuation));
        assertSame(dev, AngelDomainExpansionProcedureAdapter.resolveContinuationEntity(dev, continuation));

        CursedSpiritGrade010Entity scene = mob(3.5, 64, 0.5);
        BlockPos spawnAt = new BlockPos(3, 64, 0);
        List<Object[]> spawns = new ArrayList<>();
        // The spawn lambda gets the forwarded arguments in order, so index 1 is the level and
        // index 4 the spawn position, unchanged by the hook.
        Entity created = AngelDomainExpansionProcedureAdapter.createDomainSceneEntity(SPIRIT, level, null, null,
                spawnAt, MobSpawnType.MOB_SUMMONED, true, false, args -> {
                    spawns.add(args);
                    return scene;
                });
        assertSame(scene, created);
        assertSame(level, spawns.get(0)[1]);
        assertEquals(spawnAt, spawns.get(0)[4]);
        // The add hook forwards level and entity as its first two arguments and returns the native
        // result, true here only because the lambda matched both.
        assertTrue(AngelDomainExpansionProcedureAdapter.addDomainSceneEntity(level, scene,
                args -> args[0] == level && args[1] == scene));

        // Once the context is cleared there is no active continuation, and a null continuation
        // leaves any world as given, even the domain dimension's level.
        AngelDomainExpansionProcedureAdapter.clearContinuationContext();
        assertNull(DomainSceneContinuation.active());
        LevelAccessor other = host.server.m_129880_(ScaledDomainContext.DOMAIN_DIMENSION);
        assertSame(other, AngelDomainExpansionProcedureAdapter.resolveContinuationWorld(other, null));
    }

    /**
     * The barrier's start latches the radius the procedure reads (the map's), the domain's reads and
     * ranges follow it while the domain is up, and the native ranges come back once it closes.
     */
    @Test
    void theBarrierStartLatchesTheRadiusThatTheDomainsRangesFollow() {
        openClosedDomain(new Vec3(0.5, 64, 0.5));
        // The native 22 stands while no barrier has started.
        assertEquals(22.0, AuthenticMutualLoveActiveProcedureAdapter.adjustDomainRange(dev, 22), "no barrier yet");
        // Starting a barrier with 30 makes both the radius read and the range adjustment report 30
        // instead of the procedure's 22.
        DomainExpansionCreateBarrierProcedureAdapter.onBarrierCreateStart(dev, 30);
        assertEquals(30.0, AnswerJudgemanProcedureAdapter.resolveCurrentRadius(dev, 22));
        assertEquals(30.0, AuthenticMutualLoveActiveProcedureAdapter.adjustDomainRange(dev, 22));
        // A radius under one block is raised to one.
        DomainExpansionCreateBarrierProcedureAdapter.onBarrierCreateStart(dev, 0.2);
        // A later start replaces the earlier latch, so 0.2 now rules the range and comes out as
        // 1.0.
        assertEquals(1.0, AuthenticMutualLoveActiveProcedureAdapter.adjustDomainRange(dev, 22));

        DomainExpansionCreateBarrierProcedureAdapter.onBarrierCreateStart(dev, 30);
        // Removing only the effect, with 30 still latched, brings back the native 22, so the hooks
        // also check that the domain is open.
        dev.m_21195_(JjcEffects.get(JjcEffect.DOMAIN_EXPANSION));
        assertEquals(22.0, AuthenticMutualLoveActiveProcedureAdapter.adjustDomainRange(dev, 22), "closed: the native range");
    }

    /**
     * A sneaking player's right click on the barrier opens a window; through it the owner's barrier
     * lets players pass, never other mobs, only inside the window and only while it lasts. A native
     * yes always stands.
     */
    @Test
    void aBarrierLetsPlayersThroughAnOpenedWindowOnlyWhileItLasts() {
        openClosedDomain(new Vec3(0.5, 64, 0.5));
        Block barrier = ForgeRegistries.BLOCKS.getValue(new ResourceLocation("jujutsucraft", "jujutsu_barrier"));
        BlockTags.create(new ResourceLocation("jujutsucraft", "barrier")).bind(barrier);
        // The wall block at x 20 is inside the owner's domain centred at 0.5; the guest player and
        // the spirit both stand in it.
        BlockPos wall = new BlockPos(20, 64, 0);
        level.m_7731_(wall, barrier.m_49966_(), 3);
        ServerPlayer guest = new ServerPlayer(host.server, level, new GameProfile(UUID.randomUUID(), "Guest"));
        guest.m_6034_(20.5, 64, 0.5);
        level.m_7967_(guest);
        CursedSpiritGrade010Entity spirit = mob(20.5, 64, 0.5);
        level.m_7967_(spirit);

        // Before any window the adapter keeps the native false.
        assertFalse(CanPassThroughBarriersProcedureAdapter.canPassThroughBarrier(false, guest), "no window yet");
        // The same click at (20.5, 64.5, 0.5) opens nothing while the guest is not sneaking and
        // opens a window there once it is.
        assertFalse(DomainBarrierPassThroughService.tryOpenWindow(level, guest, wall, new Vec3(20.5, 64.5, 0.5)),
                "only a sneaking player opens one");
        guest.m_20260_(true);
        assertTrue(DomainBarrierPassThroughService.tryOpenWindow(level, guest, wall, new Vec3(20.5, 64.5, 0.5)));

        // The window admits the guest player but not the spirit standing in the same spot, and a
        // native true for the spirit is returned unchanged.
        assertTrue(CanPassThroughBarriersProcedureAdapter.canPassThroughBarrier(false, guest));
        assertFalse(CanPassThroughBarriersProcedureAdapter.canPassThroughBarrier(false, spirit));
        assertTrue(CanPassThroughBarriersProcedureAdapter.canPassThroughBarrier(true, spirit));
        // Six blocks along x from the point where the window opened is outside it.
        guest.m_6034_(26.5, 64, 0.5);
        assertFalse(CanPassThroughBarriersProcedureAdapter.canPassThroughBarrier(false, guest), "outside the window");
        guest.m_6034_(20.5, 64, 0.5);
        // Moving the game time 41 ticks past the opening ends the window even at its centre.
        level.setGameTime(level.m_46467_() + 41);
        assertFalse(CanPassThroughBarriersProcedureAdapter.canPassThroughBarrier(false, guest), "the window expired");
    }

    /** A client that has just received two windows lets an entity through the second, which it stands in. */
    @Test
    void theClientLetsAGuestThroughTheWindowItStandsInWhenTwoArriveAtOnce() {
        // The entity belongs to a ClientLevel, so the check uses the windows added with
        // clientAddWindow.
        CursedSpiritGrade010Entity guest = new CursedSpiritGrade010Entity(SPIRIT, new ClientLevel(level.m_46472_()));
        guest.m_6034_(40.5, 64, 0.5);
        // Two windows with the same 4.0 and 40 values arrive back to back; the guest stands at the
        // second one's point, twenty blocks along x from the first, so passing shows the later
        // window was kept alongside the earlier one.
        DomainBarrierPassThroughService.clientAddWindow(new Vec3(60.5, 64.5, 0.5), 4.0, 40);
        DomainBarrierPassThroughService.clientAddWindow(new Vec3(40.5, 64.5, 0.5), 4.0, 40);

        assertTrue(CanPassThroughBarriersProcedureAdapter.canPassThroughBarrier(false, guest));
    }

    /**
     * Barrier creation's crouch check and roll: without the barrierless mastery a player's barrier is
     * closed whatever the preference and the crouch, and a reserved mastery fixes the roll. Mobs keep
     * JujutsuCraft's answers. (The mastery is a JujutsuCraft advancement, which the host does not load.)
     */
    @Test
    void withoutTheMasteryAPlayersBarrierIsClosedAndAReservationFixesTheRoll() {
        // The spirit is a mob, so its answers show the native values passing through untouched.
        CursedSpiritGrade010Entity spirit = mob(5.5, 64, 0.5);
        // Every technique slot prefers barrierless, so no slot's preference can be what keeps the
        // barrier closed.
        for (TechniqueBranchSlot slot : TechniqueBranchSlot.values()) {
            BarrierTechniquePreferenceService.setDomainTypeId(dev, slot, DomainTypeOption.BARRIERLESS.id());
        }
        // The mastery is reserved in persistent data, while the player has no mastery advancement.
        EntityPersistentData.set(dev, DomainEntityData.BARRIERLESS_MASTERY_RESERVED, true);
        try {
            // For the player the crouch check returns true, the closed barrier, whatever the
            // native false.
            assertTrue(DomainExpansionCreateBarrierProcedureAdapter.resolveBarrierlessDomainCrouchCheck(dev, false),
                    "no mastery: the closed barrier");
            // The reservation forces the player's roll to 0.0, while the spirit keeps the native
            // false and 0.93.
            assertEquals(0.0, DomainExpansionCreateBarrierProcedureAdapter.resolveReservedBarrierlessDomainRoll(0.93, dev));
            assertFalse(DomainExpansionCreateBarrierProcedureAdapter.resolveBarrierlessDomainCrouchCheck(spirit, false));
            assertEquals(0.93, DomainExpansionCreateBarrierProcedureAdapter.resolveReservedBarrierlessDomainRoll(0.93, spirit));
        } finally {
            // The player is shared by the class, so the reservation is cleared and every slot goes
            // back to the closed preference even when an assertion fails.
            EntityPersistentData.clear(dev, DomainEntityData.BARRIERLESS_MASTERY_RESERVED);
            for (TechniqueBranchSlot slot : TechniqueBranchSlot.values()) {
                BarrierTechniquePreferenceService.setDomainTypeId(dev, slot, DomainTypeOption.CLOSED.id());
            }
        }
    }
}
