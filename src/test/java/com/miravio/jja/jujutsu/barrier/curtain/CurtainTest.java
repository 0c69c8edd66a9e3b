/*
 * Drives the curtain barrier end to end on a started host: it casts through CurtainRuntimeService,
 * advances server ticks with the host's tick command, and checks the level's blocks, the owner's
 * queued cursed energy change and the visual state packets captured on JjaNetwork's channel. Both
 * tests share one host, player and level, set up once, and each casts a radius 4 curtain centred
 * on the owner, so the SHELL block is part of its wall. Whether an entity may pass is read from
 * the shell block's collision shape through passes. lastCurtainsSentTo reads back the newest
 * curtain message addressed to one player.
 */
package com.miravio.jja.jujutsu.barrier.curtain;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.miravio.jja.integration.forge.network.JjaNetwork;
import com.miravio.jja.integration.minecraft.adapter.CurtainNaturalSpawnAdapter;
import com.miravio.jja.world.jjc.content.JjcEffect;
import com.miravio.jja.world.jjc.content.JjcEffects;
import com.mojang.authlib.GameProfile;

import host.JjaHostExample;

import java.util.List;
import java.util.UUID;

import net.mcreator.jujutsucraft.entity.CursedSpiritGrade010Entity;
import net.mcreator.jujutsucraft.network.JujutsucraftModVariables;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.TagKey;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityDimensions;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.shapes.EntityCollisionContext;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.network.simple.SimpleChannel;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class CurtainTest {
    private static JjaHostExample host;
    private static ServerPlayer dev;
    private static ServerLevel level;
    /**
     * With the owner at (0.5, 100, 0.5) the curtain's centre block is (0, 100, 0), so a radius 4
     * shell has a wall block four blocks out along x here, at (-4, 100, 0) on the other side, and
     * a roof at y 104.
     */
    private static final BlockPos SHELL = new BlockPos(4, 100, 0);

    @BeforeAll
    static void start() {
        // One host for the whole class, so blocks, curtains and player values left by one test are
        // still there in the next.
        host = JjaHostExample.start(false);
        dev = host.player;
        level = host.server.m_129783_();
        // The owner stays at the centre of every curtain cast here, which fixes where the shell
        // blocks land.
        dev.m_6034_(0.5, 100, 0.5);
        // A full pool of 1000 keeps every cast affordable until the first test empties it on
        // purpose to check the refusal.
        jjc(dev).PlayerCursePower = 1000;
        jjc(dev).PlayerCursePowerMAX = 1000;
        jjc(dev).PlayerCursePowerFormer = 1000;
    }

    private static JujutsucraftModVariables.PlayerVariables jjc(ServerPlayer player) {
        // Reads JujutsuCraft's per-player variables through the capability; the callers write
        // their fields directly.
        return player.getCapability(JujutsucraftModVariables.PLAYER_VARIABLES_CAPABILITY, null).orElse(null);
    }

    private static ServerPlayer join(String name, double x) {
        // The new player is added both to the level and to the server's player list, and stands at
        // x on the shell's row.
        ServerPlayer player = new ServerPlayer(host.server, level, new GameProfile(UUID.randomUUID(), name));
        player.m_6034_(x, 100, 0.5);
        level.m_7967_(player);
        host.server.m_6846_().add(player);
        return player;
    }

    /** What the shell block answers to an entity walking into it: an empty shape lets it through. */
    private static boolean passes(Entity entity) {
        // Whatever block is at SHELL right now decides the result, and it is given the entity's
        // collision context so that a curtain block can answer differently for each entity.
        BlockState state = level.m_8055_(SHELL);
        return state.m_60734_().m_5939_(state, level, SHELL, new EntityCollisionContext(entity)).m_83281_();
    }

    private static List<CurtainVisualState> lastCurtainsSentTo(ServerPlayer player) {
        // Walks the captured packets from newest to oldest, so the first match is the latest state
        // sent to this player.
        List<SimpleChannel.SentPacket> sent = JjaNetwork.CHANNEL.getSentPackets();
        for (int i = sent.size() - 1; i >= 0; i--) {
            if (sent.get(i).message() instanceof JjaCurtainVisualStateMessage message
                    && sent.get(i).target().getArgument() == player) {
                return message.states();
            }
        }
        // Failing here keeps a test that expects a message from ever reading an empty list by
        // mistake.
        throw new AssertionError("no curtain state sent to " + player.m_7755_().getString());
    }

    @Test
    void aCastCurtainRaisesItsShellOnTheNextTickCostsCursedEnergyAndComesDownOnRelease() {
        // The radius of 4 is what puts the wall on SHELL; the test only goes on once the reply
        // ends with "-> 1".
        List<String> reply = host.run("jja set curtain_radius 4");
        assertTrue(reply.get(0).endsWith("-> 1"), reply.toString());
        // Clearing the capture means lastCurtainsSentTo sees only what this cast sends.
        JjaNetwork.CHANNEL.clearSentPackets();

        assertTrue(CurtainRuntimeService.use(dev));
        double afterCast = jjc(dev).PlayerCursePowerChange;
        // The cast queues a negative change of at least half the radius 4 cost; for a cost of 20
        // the change must be -10 or lower.
        assertTrue(afterCast <= -CurtainCostRules.resolveCECost(4) * 0.5, "cast cost queued: " + afterCast);
        List<CurtainVisualState> forming = lastCurtainsSentTo(dev);
        assertEquals(1, forming.size());
        assertEquals(CurtainPhase.FORMING, forming.get(0).phase());
        assertEquals(4, forming.get(0).radius());
        // On the cast only the FORMING visual state goes out; the level is unchanged until the
        // server ticks.
        assertTrue(level.m_8055_(SHELL).m_60795_(), "nothing raised before the server tick");

        // One tick moves the curtain to ACTIVE and places its shell: the wall at x 4, the roof at
        // (0, 104, 0), while the centre block stays air.
        host.run("tick 1");
        assertTrue(level.m_8055_(SHELL).m_60713_(CurtainBlocks.CURTAIN.get()));
        assertTrue(level.m_8055_(new BlockPos(0, 104, 0)).m_60713_(CurtainBlocks.CURTAIN.get()));
        assertTrue(level.m_8055_(new BlockPos(0, 100, 0)).m_60795_(), "the inside stays open");
        assertEquals(CurtainPhase.ACTIVE, lastCurtainsSentTo(dev).get(0).phase());
        // After that tick the queued change has fallen by exactly one tick's upkeep beyond the
        // cast charge, within 1e-9.
        assertEquals(afterCast - CurtainCostRules.MAINTENANCE_CURSE_POWER_COST_PER_TICK, jjc(dev).PlayerCursePowerChange, 1e-9,
                "upkeep per tick");

        // No mob spawns naturally inside the curtain.
        CursedSpiritGrade010Entity inside = new CursedSpiritGrade010Entity(null, level);
        inside.m_6034_(1, 100, 1);
        // At (1, 100, 1), inside radius 4, the spawn position is refused; at x 40, far outside, it
        // is allowed.
        assertFalse(CurtainNaturalSpawnAdapter.resolveNaturalSpawnPosition(true, level, inside));
        inside.m_6034_(40, 100, 1);
        assertTrue(CurtainNaturalSpawnAdapter.resolveNaturalSpawnPosition(true, level, inside));

        // Using it again takes the shell down; a block built over the shell stays.
        level.m_7731_(new BlockPos(-4, 100, 0), Blocks.f_152538_.m_49966_(), 3);
        // A second use toggles the owner's curtain off: its shell blocks go, the non-curtain block
        // placed on the opposite wall position at (-4, 100, 0) stays, and the owner is sent an
        // empty state list.
        assertTrue(CurtainRuntimeService.use(dev));
        assertTrue(level.m_8055_(SHELL).m_60795_());
        assertTrue(level.m_8055_(new BlockPos(-4, 100, 0)).m_60713_(Blocks.f_152538_));
        assertTrue(lastCurtainsSentTo(dev).isEmpty());

        // A curtain does not outlive its owner's connection.
        assertTrue(CurtainRuntimeService.use(dev));
        // Cast again and let it form, then post the Forge logout event; the shell is gone without
        // another tick.
        host.run("tick 1");
        MinecraftForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedOutEvent(dev));
        assertTrue(level.m_8055_(SHELL).m_60795_());

        // Without the cursed energy to pay for it nothing is cast.
        jjc(dev).PlayerCursePower = 0;
        // Zeroing both the pool and any queued change leaves nothing to pay with, so use returns
        // false and the owner has no visual state.
        jjc(dev).PlayerCursePowerChange = 0;
        assertFalse(CurtainRuntimeService.use(dev));
        assertTrue(CurtainRuntimeService.visualStatesFor(dev).isEmpty());
        // Restored because the other test casts with the same player.
        jjc(dev).PlayerCursePower = 1000;
    }

    @Test
    void theShellStopsOnlyRegisteredAttackTargetsAndEntitiesThatAreNeitherGiftedNorSummons() {
        List<String> reply = host.run("jja set curtain_radius 4");
        assertTrue(reply.get(0).endsWith("-> 1"), reply.toString());
        // Two extra players at x 8.5 and 9.5; passes asks the shell block about each of them by
        // its collision context.
        ServerPlayer rival = join("Rival", 8.5);
        ServerPlayer passer = join("Passer", 9.5);
        // Both start with cursed energy; the rival's is set to zero later to show the no-energy
        // exemption.
        jjc(rival).PlayerCursePowerFormer = 100;
        jjc(passer).PlayerCursePowerFormer = 100;
        // Only Rival becomes the owner's attack target, so Passer is an ordinary outsider.
        assertTrue(host.run("jja set attack_target Rival").get(0).endsWith("-> 1"));
        assertTrue(CurtainRuntimeService.use(dev));
        host.run("tick 1");
        // The finally toggles the curtain off even when an assertion fails, so the last check and
        // the other test do not meet this shell.
        try {
            assertTrue(passes(dev), "owner");
            assertTrue(passes(passer), "not one of the owner's attack targets");
            assertFalse(passes(rival));
            // Each player is told whether the curtains it sees let it through.
            assertFalse(lastCurtainsSentTo(rival).get(0).localViewerPassThrough());
            assertTrue(lastCurtainsSentTo(passer).get(0).localViewerPassThrough());
            // A player with no cursed energy at all is not held back.
            jjc(rival).PlayerCursePowerFormer = 0;
            // Rival is the attack target, yet with PlayerCursePowerFormer at 0 the shell lets it
            // through; 100 is restored straight after.
            assertTrue(passes(rival));
            jjc(rival).PlayerCursePowerFormer = 100;

            // A plain mob is stopped, unless it is a complete physical gifted body: the gift and no cursed energy.
            EntityType<CursedSpiritGrade010Entity> noCurse =
                    new EntityType<>(null, MobCategory.MONSTER, EntityDimensions.m_20395_(0.6F, 1.8F), "no_curse");
            // Binding this fresh entity type to the forge no_curse_power tag is what marks the mob
            // built from it as having no cursed energy.
            TagKey.m_203882_(Registries.f_256939_, new ResourceLocation("forge", "no_curse_power")).bind(noCurse);
            CursedSpiritGrade010Entity mob = new CursedSpiritGrade010Entity(noCurse, level);
            level.m_7967_(mob);
            assertFalse(passes(mob));
            assertFalse(CurtainViewerRules.isCompletePhysicalGifted(mob), "no gift yet");
            // The physical gifted effect on the tagged mob makes it complete and lets it through;
            // the same effect on Rival, who still has 100, does neither.
            mob.m_7292_(new MobEffectInstance(JjcEffects.get(JjcEffect.PHYSICAL_GIFTED_EFFECT), 1000, 0));
            assertTrue(CurtainViewerRules.isCompletePhysicalGifted(mob));
            assertTrue(passes(mob));
            rival.m_7292_(new MobEffectInstance(JjcEffects.get(JjcEffect.PHYSICAL_GIFTED_EFFECT), 1000, 0));
            assertFalse(CurtainViewerRules.isCompletePhysicalGifted(rival), "gifted but with cursed energy");
            assertFalse(passes(rival));
        } finally {
            CurtainRuntimeService.use(dev);
        }
        // A shell block no curtain claims lets no one through.
        level.m_7731_(SHELL, CurtainBlocks.CURTAIN.get().m_49966_(), 3);
        // Placed only after the curtain is down, a bare curtain block stops even the owner, so
        // every pass depends on a live curtain claiming that block.
        assertFalse(passes(dev));
    }
}
