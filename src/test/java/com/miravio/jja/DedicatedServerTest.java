/*
 * Boots one dedicated-server host before all tests and reuses its player Dev, so state set in one
 * test can carry into the next. One test round-trips a registration message through the channel's
 * sent-packet record, two flip COMMON config entries in place through setCommon, and the last
 * spawns three mobs and downs Dev to see which targets are cleared.
 */
package com.miravio.jja;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.miravio.jja.integration.forge.network.JjaNetwork;
import com.miravio.jja.integration.minecraft.adapter.ServerPlayerAdapter;
import com.miravio.jja.jujutsu.barrier.de.MalevolentShrineDismantleTerrainService;
import com.miravio.jja.jujutsu.ct.management.JjaTechniqueManagementStateMessage;
import com.miravio.jja.jujutsu.ct.management.TechniqueManagementCommonState;
import com.miravio.jja.jujutsu.ct.management.TechniqueManagementRegistrationState;
import com.miravio.jja.jujutsu.ct.registration.TechniqueSlotCandidate;
import com.miravio.jja.jujutsu.talent.JjaTalentService;
import com.miravio.jja.player.jjc.JjcPlayerStates;
import com.miravio.jja.world.jjc.entity.JjcEntityRelations;

import host.JjaHostExample;

import java.util.List;

import net.mcreator.jujutsucraft.entity.CursedSpiritGrade010Entity;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraftforge.common.ForgeConfigSpec;
import net.minecraftforge.fml.ModLoadingContext;
import net.minecraftforge.fml.config.ModConfig;
import net.minecraftforge.fml.event.config.ModConfigEvent;
import net.minecraftforge.network.PacketDistributor;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** On a dedicated server: the registration page codec, config values, a downed player's attackers. */
class DedicatedServerTest {
    private static JjaHostExample host;
    private static ServerPlayer dev;

    @BeforeAll
    static void start() {
        host = JjaHostExample.start(false);
        dev = host.player;
    }

    @Test
    void theRegistrationPageCarriesEachCandidatesSummonCountsToTheClient() {
        // Distinct values in each field make a swapped or dropped field show up in the equality
        // check below.
        TechniqueSlotCandidate candidate = new TechniqueSlotCandidate("jujutsu.technique.divine_dogs", 5, 4L, 3, 3);
        // Clearing first makes get(0) below the packet sent here rather than one left by the host
        // or an earlier test.
        JjaNetwork.CHANNEL.clearSentPackets();
        JjaNetwork.CHANNEL.send(PacketDistributor.PLAYER.with(() -> dev), JjaTechniqueManagementStateMessage.registration(1, 2,
                new TechniqueManagementCommonState(6, false, false),
                new TechniqueManagementRegistrationState(List.of(candidate), List.of())));
        JjaTechniqueManagementStateMessage received =
                (JjaTechniqueManagementStateMessage) JjaNetwork.CHANNEL.getSentPackets().get(0).received();
        assertEquals(List.of(candidate), received.registrationState().candidates());
    }

    @SuppressWarnings("unchecked")
    private static ModConfig setCommon(String path, Object value) {
        // Takes the first COMMON config registered with the loading context; orElseThrow fails the
        // test if there is none.
        ModConfig common = ModLoadingContext.get().getConfigs().stream()
                .filter(config -> config.getType() == ModConfig.Type.COMMON).findFirst().orElseThrow();
        ((ForgeConfigSpec) common.getSpec()).getValues().forEach((key, entry) -> {
            // Matching by suffix finds a key without its full section path, but every key that
            // ends with the given path is set to the value.
            if (key.endsWith(path)) {
                ((ForgeConfigSpec.ConfigValue<Object>) entry).set(value);
            }
        });
        return common;
    }

    @Test
    void aCommonConfigReloadRefreshesTheCursedEnergyPoolAtTheNextServerTick() {
        ModConfig common = setCommon("cursed_energy.pool_scaling", true);
        JjaTalentService.setCEPool(dev, 200);
        host.run("tick 1");
        assertEquals(200.0, JjcPlayerStates.find(dev).PlayerCursePowerFormer, 1e-9);

        // A pool changed behind the mod's back waits for a reason to refresh; a reload of the common config is one.
        JjaTalentService.setCEPool(dev, 100);
        host.run("tick 1");
        assertEquals(200.0, JjcPlayerStates.find(dev).PlayerCursePowerFormer, 1e-9);
        // The reload event is posted directly on the host's mod bus, and the value is checked only
        // after one more tick, which is when the refresh shows.
        host.modBus.post(new ModConfigEvent.Reloading(common));
        host.run("tick 1");
        assertEquals(100.0, JjcPlayerStates.find(dev).PlayerCursePowerFormer, 1e-9);
    }

    @Test
    void malevolentShrineTerrainDestructionRepeatsOncePerStrengthLevelWhenTheConfigAsks() {
        assertEquals(3, MalevolentShrineDismantleTerrainService.scaleTerrainIterations(3, dev));
        setCommon("malevolent_shrine_terrain_destruction_scaling", true);
        // Before the effect below is given, enabling scaling still leaves 3, so the multiplier is
        // 1 without the effect.
        assertEquals(3, MalevolentShrineDismantleTerrainService.scaleTerrainIterations(3, dev));
        // Amplifier 1 means effect level 2, so 3 iterations become 3 × 2 = 6, once per level; the
        // 100 is the effect's duration in ticks.
        dev.m_7292_(new MobEffectInstance(MobEffects.f_19600_, 100, 1));
        assertEquals(6, MalevolentShrineDismantleTerrainService.scaleTerrainIterations(3, dev));
        // Turning scaling off gives 3 again while the effect is still on Dev, so the config gates
        // the multiplier.
        setCommon("malevolent_shrine_terrain_destruction_scaling", false);
        assertEquals(3, MalevolentShrineDismantleTerrainService.scaleTerrainIterations(3, dev));
    }

    @Test
    void mobsTargetingAPlayerWhoGoesDownDropThatTarget() {
        ServerLevel level = host.server.m_129783_();
        CursedSpiritGrade010Entity hunting = mob(level);
        hunting.m_6710_(dev);
        CursedSpiritGrade010Entity remembering = mob(level);
        // This mob holds Dev only through the JJC relation record, which the assertions read
        // separately from the mob's own target.
        JjcEntityRelations.setTarget(remembering, dev);
        CursedSpiritGrade010Entity elsewhere = mob(level);
        // This mob targets another mob, not Dev, so it checks that clearing reaches only mobs
        // aimed at the downed player.
        elsewhere.m_6710_(hunting);

        dev.m_21153_(dev.m_21233_());
        host.run("jja set remaining_revives 2");
        DamageSource source = dev.m_269291_().m_269425_();
        dev.m_6469_(source, 1000.0F);
        // The adapter call must return true, meaning Dev entered revive waiting, for the target
        // checks below to mean anything.
        assertTrue(ServerPlayerAdapter.tryEnterReviveWaitingAfterVanillaDeathMessage(dev, source));

        assertNull(hunting.m_5448_());
        // A cleared JJC relation reads back as an empty string, not null.
        assertEquals("", JjcEntityRelations.targetUuid(remembering));
        assertSame(hunting, elsewhere.m_5448_());
    }

    private static CursedSpiritGrade010Entity mob(ServerLevel level) {
        CursedSpiritGrade010Entity mob = new CursedSpiritGrade010Entity(null, level);
        level.m_7967_(mob);
        return mob;
    }
}
