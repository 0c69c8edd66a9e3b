/*
 * Drives the character event handlers through the Forge event bus on a started host with one
 * player, Dev, and checks the state each handler leaves behind. technique() gives Dev a technique
 * and 1000 cursed energy. spawn() and join() add cursed spirit entities of a given JJC entity type
 * to the overworld level, and key() reads the mod's PersistentDataKey constants by reflection.
 * Choso's beam is observed through packets recorded on JjaNetwork.CHANNEL, which is cleared before
 * each step so only that step's frames count. resetDev runs after every test so technique ids and
 * the skill and cnt1 counters do not leak into the next test.
 */
package com.miravio.jja.jujutsu.ct.character;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.miravio.jja.integration.forge.network.JjaNetwork;
import com.miravio.jja.jujutsu.ct.character.choso.ChosoPiercingBloodRuntime;
import com.miravio.jja.jujutsu.ct.character.choso.network.JjaPiercingBloodBeamFrameMessage;
import com.miravio.jja.jujutsu.ct.character.kenjaku.state.KenjakuStateRepository;
import com.miravio.jja.jujutsu.ct.character.rozetsu.state.RozetsuPlayerState;
import com.miravio.jja.jujutsu.ct.character.rozetsu.state.RozetsuStateRepository;
import com.miravio.jja.jujutsu.ct.summon.SummonControlRuntime;
import com.miravio.jja.player.jjc.JjcPlayerState;
import com.miravio.jja.player.jjc.JjcPlayerStates;
import com.miravio.jja.world.jjc.entity.JjcEntityRelations;
import com.miravio.jja.world.jjc.entity.JjcEntityType;
import com.miravio.jja.world.jjc.entity.JjcEntityTypes;
import com.miravio.jja.world.persistence.EntityPersistentData;
import com.miravio.jja.world.persistence.PersistentDataKey;

import host.JjaHostExample;

import java.util.List;

import net.mcreator.jujutsucraft.entity.CursedSpiritGrade010Entity;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.block.Blocks;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.living.LivingDamageEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.network.simple.SimpleChannel;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The Choso, Hanami, Kenjaku, Mahito, Megumi and Rozetsu handlers TechniqueEventRegistrar puts on
 * the Forge bus, and the summon control clean-up on death and logout, each fed its event.
 */
class CharacterEventsTest {
    private static JjaHostExample host;
    private static ServerPlayer dev;
    private static ServerLevel level;

    @BeforeAll
    static void start() {
        host = JjaHostExample.start(false);
        dev = host.player;
        level = host.server.m_129783_();
        host.run("tick 20");
    }

    /** Each test gives Dev the technique it needs; this puts him back as a plain player. */
    @AfterEach
    void resetDev() {
        JjcPlayerState state = JjcPlayerStates.find(dev);
        state.PlayerCurseTechnique = 0;
        state.PlayerCurseTechnique2 = 0;
        state.PlayerSelectCurseTechnique = 0;
        state.commit();
        // Zeroing skill and cnt1 stops tick handlers that act on them, such as Mahito's 1517 skill
        // or Choso's cnt1 of 21, from firing in a later test.
        dev.getPersistentData().m_128347_("skill", 0.0);
        dev.getPersistentData().m_128347_("cnt1", 0.0);
        dev.m_21153_(dev.m_21233_());
    }

    @SuppressWarnings("unchecked")
    private static <T> PersistentDataKey<T> key(String holder, String name) {
        try {
            // getField finds only public fields. setAccessible lets the value be read even when
            // the declaring class itself is not public; the holder name is relative to
            // com.miravio.jja.jujutsu.ct.
            java.lang.reflect.Field field = Class.forName("com.miravio.jja.jujutsu.ct." + holder).getField(name);
            field.setAccessible(true);
            return (PersistentDataKey<T>) field.get(null);
        } catch (ReflectiveOperationException exception) {
            // The static finals below call this helper, so a missing class or field fails class
            // initialisation and every test in the class.
            throw new IllegalStateException(exception);
        }
    }

    private static final PersistentDataKey<String> ROOT_CHAIN_ID = key("character.hanami.HanamiEntityData", "ROOT_CHAIN_ID");
    private static final PersistentDataKey<Boolean> SHADOW_SUBMERGED = key("character.megumi.MegumiEntityData", "SHADOW_SUBMERGED");
    private static final PersistentDataKey<String> CONTROL_KEY = key("summon.SummonEntityData", "CONTROL_KEY");

    private static JjcPlayerState technique(int curseTechnique) {
        JjcPlayerState state = JjcPlayerStates.find(dev);
        state.PlayerCurseTechnique = curseTechnique;
        // Cursed energy of 1000 lets costs be paid; the Mahito test zeroes it to show the heal
        // depends on it.
        state.PlayerCursePower = 1000;
        state.commit();
        return state;
    }

    @SuppressWarnings("unchecked")
    private static CursedSpiritGrade010Entity spawn(Object type, double x, double y, double z) {
        // The unchecked cast accepts whatever JjcEntityTypes returns, and a null type as well, as
        // the Megumi and Rozetsu tests pass.
        CursedSpiritGrade010Entity mob = new CursedSpiritGrade010Entity((EntityType<CursedSpiritGrade010Entity>) type, level);
        mob.m_6034_(x, y, z);
        level.m_7967_(mob);
        return mob;
    }

    private static List<JjaPiercingBloodBeamFrameMessage> beamFrames() {
        // Recomputed from the channel's recorded sends on every call, keeping only beam frames
        // whose owner is Dev's UUID.
        return JjaNetwork.CHANNEL.getSentPackets().stream()
                .map(SimpleChannel.SentPacket::message)
                .filter(JjaPiercingBloodBeamFrameMessage.class::isInstance)
                .map(JjaPiercingBloodBeamFrameMessage.class::cast)
                .filter(frame -> frame.ownerId().equals(dev.m_20148_()))
                .toList();
    }

    @Test
    void chosoPiercingBloodKeepsFlyingOnServerTicksUntilItsOwnerLogsOut() {
        technique(10);
        // With technique 10 and cnt1 at 21, the firing-tick hook must report that it handled the
        // tick.
        dev.getPersistentData().m_128347_("cnt1", 21.0);
        assertTrue(ChosoPiercingBloodRuntime.handleJjcFiringTick(level, dev));

        // Cleared so that only frames sent by the following server tick are counted.
        JjaNetwork.CHANNEL.clearSentPackets();
        host.run("tick 1");
        assertFalse(beamFrames().isEmpty(), "the released beam flies on on the server tick");
        // The first frame after release is a flight frame, not a clear frame.
        assertFalse(beamFrames().get(0).clear());

        JjaNetwork.CHANNEL.clearSentPackets();
        MinecraftForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedOutEvent(dev));
        // Logout alone sends exactly one frame for Dev, and that frame is the clear frame.
        assertEquals(1, beamFrames().size());
        assertTrue(beamFrames().get(0).clear(), "logging out sends the clear frame");
        JjaNetwork.CHANNEL.clearSentPackets();
        host.run("tick 1");
        assertTrue(beamFrames().isEmpty(), "and the beam is gone from the runtime");
    }

    @Test
    void aDyingHanamiRootTakesTheFloatingPartOfItsChainWithIt() {
        Object spear = JjcEntityTypes.get(JjcEntityType.WOODEN_SPEAR_1);
        CursedSpiritGrade010Entity dying = spawn(spear, 100.5, 100, 100.5);
        CursedSpiritGrade010Entity floating = spawn(spear, 101.5, 100, 100.5);
        // This chain-a root stands at y 64 at (200.5, 200.5), far from the others. The block
        // placed at y 63 beneath it is what makes it supported.
        CursedSpiritGrade010Entity grounded = spawn(spear, 200.5, 64, 200.5);
        // Placed beside the dying root but given chain id chain-b, so nearness alone must not pull
        // it in.
        CursedSpiritGrade010Entity otherChain = spawn(spear, 100.5, 100, 101.5);
        level.m_7731_(new BlockPos(200, 63, 200), Blocks.f_152538_.m_49966_(), 3);
        for (CursedSpiritGrade010Entity root : List.of(dying, floating, grounded, otherChain)) {
            // All four roots share Dev as owner, so only the chain id and the support beneath a
            // root separate the outcomes.
            JjcEntityRelations.setOwnerUuid(root, dev.m_20149_());
            EntityPersistentData.set(root, ROOT_CHAIN_ID, root == otherChain ? "chain-b" : "chain-a");
        }

        dying.m_21153_(0.0F);
        MinecraftForge.EVENT_BUS.post(new LivingDeathEvent(dying, new DamageSource(null, null, null)));

        assertEquals(0.0F, floating.m_21223_(), "an unsupported root of the chain dies with it");
        assertTrue(grounded.m_21223_() > 0.0F, "a root standing on a block stays");
        assertTrue(otherChain.m_21223_() > 0.0F, "another chain is not touched");
    }

    @Test
    void kenjakuStateLeftOnAPlayerWithoutKenjakuIsClearedWhenHeLogsIn() {
        technique(81);
        KenjakuStateRepository.setBodyTakeoverActive(dev, true);
        // With technique 81 the login leaves the takeover flag set.
        MinecraftForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedInEvent(dev));
        assertTrue(KenjakuStateRepository.bodyTakeoverActive(dev), "Kenjaku himself keeps his state");

        // The takeover flag from the step before is still set, so the login handler is what must
        // clear it, along with the lifecycle state.
        technique(1);
        MinecraftForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedInEvent(dev));
        assertFalse(KenjakuStateRepository.bodyTakeoverActive(dev));
        assertFalse(KenjakuStateRepository.hasLifecycleState(dev));
    }

    @Test
    void mahitosSelfIdleTransfigurationHealsHimOnHisPlayerTickWhileHeHasCursedEnergy() {
        JjcPlayerState state = technique(15);
        // Skill 1517 is the value the test name calls self idle transfiguration; health starts at
        // 10 so any rise after one tick shows the heal.
        dev.getPersistentData().m_128347_("skill", 1517.0);
        dev.m_21153_(10.0F);
        host.run("tick 1");
        float healed = dev.m_21223_();
        assertTrue(healed > 10.0F, "healed to " + healed);

        // Without cursed energy to pay for it there is no heal.
        state = JjcPlayerStates.find(dev);
        // Both the power and its change value are zeroed, so the tick has no cursed energy to
        // spend.
        state.PlayerCursePower = 0;
        state.PlayerCursePowerChange = 0;
        state.commit();
        dev.m_21153_(10.0F);
        host.run("tick 1");
        assertEquals(10.0F, dev.m_21223_());
    }

    @Test
    void aCapturedEntityThatDiesLeavesMegumisShadow() throws ReflectiveOperationException {
        CursedSpiritGrade010Entity captured = spawn(null, 0, 64, 0);
        EntityPersistentData.set(captured, SHADOW_SUBMERGED, true);
        // The shadow world's capture records are package-private; the test writes one as a capture does.
        Class<?> worldData = Class.forName("com.miravio.jja.jujutsu.ct.character.megumi.MegumiShadowWorldData");
        java.lang.reflect.Method get = worldData.getDeclaredMethod("get", net.minecraft.server.MinecraftServer.class);
        java.lang.reflect.Method capture = worldData.getDeclaredMethod("capture", java.util.UUID.class, java.util.UUID.class,
                net.minecraft.resources.ResourceKey.class, net.minecraft.world.phys.Vec3.class);
        java.lang.reflect.Method record = worldData.getDeclaredMethod("capture", java.util.UUID.class);
        get.setAccessible(true);
        capture.setAccessible(true);
        record.setAccessible(true);
        Object data = get.invoke(null, host.server);
        capture.invoke(data, captured.m_20148_(), dev.m_20148_(), level.m_46472_(), captured.m_20182_());
        // The record exists before the death, so its absence afterwards is the handler's doing.
        assertTrue(record.invoke(get.invoke(null, host.server), captured.m_20148_()) != null);

        MinecraftForge.EVENT_BUS.post(new LivingDeathEvent(captured, new DamageSource(null, null, null)));

        // Death both clears the submerged flag on the entity and removes the capture record from
        // the world data.
        assertFalse(EntityPersistentData.get(captured, SHADOW_SUBMERGED));
        assertEquals(null, record.invoke(data, captured.m_20148_()));
    }

    @Test
    void rozetsuSnatchesATechniqueHeWasHitWithOnceHeDamagedItsUserEnough() {
        technique(43);
        CursedSpiritGrade010Entity choso = spawn(null, 3, 64, 0);
        // Choso's skill 1005 is the source; the entry below records technique 10, the id this
        // class gives Choso in the beam test.
        choso.getPersistentData().m_128347_("skill", 1005.0);

        // Choso's technique hits him: noted, not snatched yet.
        MinecraftForge.EVENT_BUS.post(new LivingDamageEvent(dev, new DamageSource(null, choso, choso), 1.0F));
        assertTrue(RozetsuStateRepository.entries(dev).isEmpty());

        // A scratch of less than 5% of Choso's health is not enough; one more hit is.
        float tooLittle = choso.m_21233_() * 0.04F;
        MinecraftForge.EVENT_BUS.post(new LivingDamageEvent(choso, new DamageSource(null, dev, dev), tooLittle));
        assertTrue(RozetsuStateRepository.entries(dev).isEmpty());
        MinecraftForge.EVENT_BUS.post(new LivingDamageEvent(choso, new DamageSource(null, dev, dev), tooLittle));
        List<RozetsuPlayerState.Entry> entries = RozetsuStateRepository.entries(dev);
        assertEquals(1, entries.size());
        assertEquals(choso.m_20148_(), entries.get(0).sourceId());
        // The entry keeps both the source's UUID and the technique id taken from it.
        assertEquals(10, entries.get(0).curseTechniqueId());
    }

    @Test
    void aSummonControlPendingForAnOwnerIsDroppedWhenHeDiesOrLogsOut() {
        // Technique 9 with selection 6 is the start whose summon type is Garuda here.
        JjcPlayerState state = technique(9);
        state.PlayerSelectCurseTechnique = 6;
        state.commit();
        Object garuda = JjcEntityTypes.get(JjcEntityType.GARUDA);

        // Pending from the technique start, it stamps the summon that joins.
        SummonControlRuntime.onTechniqueStarted(dev);
        assertFalse(EntityPersistentData.get(join(garuda), CONTROL_KEY).isEmpty());

        // A fresh pending control is started before each drop case, so an empty key afterwards
        // comes from the death or the logout, not from the earlier join having used it up.
        SummonControlRuntime.onTechniqueStarted(dev);
        dev.m_21153_(0.0F);
        MinecraftForge.EVENT_BUS.post(new LivingDeathEvent(dev, new DamageSource(null, null, null)));
        dev.m_21153_(dev.m_21233_());
        assertTrue(EntityPersistentData.get(join(garuda), CONTROL_KEY).isEmpty(), "dropped on death");

        SummonControlRuntime.onTechniqueStarted(dev);
        MinecraftForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedOutEvent(dev));
        assertTrue(EntityPersistentData.get(join(garuda), CONTROL_KEY).isEmpty(), "dropped on logout");
    }

    /**
     * The owner UUID is written before m_7967_, so it is already on the summon when the join
     * handlers see it.
     */
    private static LivingEntity join(Object type) {
        CursedSpiritGrade010Entity summon = new CursedSpiritGrade010Entity((EntityType<CursedSpiritGrade010Entity>) type, level);
        summon.m_6034_(0, 64, 3);
        JjcEntityRelations.setOwnerUuid(summon, dev.m_20149_());
        level.m_7967_(summon);
        return summon;
    }
}
