/*
 * Drives one shared host and player through chat-style commands ("jja set ...", "tick 1") and
 * checks the player state, effects and packets that follow. Before each step it checks, a test
 * clears the channel's recorded packets, then reads them back filtered by message class through
 * sent. The host and player are static and shared across tests, so each test ends by turning its
 * trait off or clearing what it placed, which leaves the next test an unmarked player.
 */
package com.miravio.jja.jujutsu.trait;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.miravio.jja.integration.forge.network.JjaNetwork;
import com.miravio.jja.jujutsu.trait.sixeyes.JjaOwnedSummonOverlayMessage;
import com.miravio.jja.jujutsu.trait.twinnedbody.JjaTwinnedBodyExtraHandItemsMessage;
import com.miravio.jja.jujutsu.trait.twinnedbody.JjaTwinnedBodyStateMessage;
import com.miravio.jja.jujutsu.trait.twinnedbody.TwinnedBodyExtraHand;
import com.miravio.jja.jujutsu.trait.twinnedbody.TwinnedBodyExtraHandContainer;
import com.miravio.jja.jujutsu.trait.twinnedbody.TwinnedBodyExtraHandInventoryService;
import com.miravio.jja.jujutsu.trait.twinnedbody.TwinnedBodyStatus;
import com.miravio.jja.player.jjc.JjcPlayerStates;
import com.miravio.jja.world.jjc.content.JjcEffect;
import com.miravio.jja.world.jjc.content.JjcEffects;
import com.miravio.jja.world.jjc.entity.JjcEntityRelations;

import host.JjaHostExample;

import java.util.List;

import net.mcreator.jujutsucraft.entity.CursedSpiritGrade010Entity;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EntityDimensions;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.network.simple.SimpleChannel;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Traits: the Six Eyes overlay on the player's own summons, and the Twinned Body mark, its sync and its extra hands. */
class TraitsTest {
    private static JjaHostExample host;
    private static ServerPlayer dev;

    @BeforeAll
    static void start() {
        host = JjaHostExample.start(false);
        dev = host.player;
    }

    /**
     * Returns, in recorded order, every packet sent on the channel since the last clearSentPackets
     * that is an instance of type, cast to it, so get(0) is the first such message sent.
     */
    private static <T> List<T> sent(Class<T> type) {
        return JjaNetwork.CHANNEL.getSentPackets().stream()
                .map(SimpleChannel.SentPacket::message)
                .filter(type::isInstance)
                .map(type::cast)
                .toList();
    }

    /**
     * Builds the spirit with a fresh EntityType of size 0.6 by 1.8, places it at a point derived
     * from two player vectors (the second scaled by 6.0 and added to the first), lowers that point
     * on y by half of m_20206_, and adds it to the level.
     */
    private static CursedSpiritGrade010Entity summonInSight(boolean owned) {
        ServerLevel level = host.server.m_129783_();
        CursedSpiritGrade010Entity summon = new CursedSpiritGrade010Entity(
                new EntityType<>(null, MobCategory.MONSTER, EntityDimensions.m_20395_(0.6F, 1.8F), "cursed_spirit"), level);
        Vec3 at = dev.m_146892_().m_82549_(dev.m_20154_().m_82490_(6.0)).m_82492_(0.0, summon.m_20206_() * 0.5, 0.0);
        summon.m_6034_(at.f_82479_, at.f_82480_, at.f_82481_);
        level.m_7967_(summon);
        // Only an owned summon gets the player as owner; the stranger case depends on the summon
        // having none.
        if (owned) {
            JjcEntityRelations.setOwnerUuid(summon, dev.m_20149_());
        }
        return summon;
    }

    @Test
    void sixEyesShowsTheOverlayOfTheOwnSummonThePlayerLooksAt() {
        // The unowned summon is spawned before the trait is set, so the first tick checks that Six
        // Eyes sends nothing for it.
        CursedSpiritGrade010Entity stranger = summonInSight(false);
        host.run("jja set six_eyes true");
        assertTrue(JjcPlayerStates.find(dev).FlagSixEyes);
        assertTrue(dev.m_21023_(JjcEffects.get(JjcEffect.SIX_EYES)));
        // Cleared after the command, so only packets from the following tick are counted.
        JjaNetwork.CHANNEL.clearSentPackets();
        host.run("tick 1");
        assertTrue(sent(JjaOwnedSummonOverlayMessage.class).isEmpty(), "a summon of nobody's shows nothing");
        stranger.m_146870_();

        // A second summon, owned this time; one tick must yield exactly one overlay message, equal
        // to what active builds from its id and 14, 14.
        CursedSpiritGrade010Entity summon = summonInSight(true);
        host.run("tick 1");
        List<JjaOwnedSummonOverlayMessage> overlays = sent(JjaOwnedSummonOverlayMessage.class);
        assertEquals(1, overlays.size());
        assertEquals(JjaOwnedSummonOverlayMessage.active(summon.m_19879_(), 14, 14), overlays.get(0));
        // The persistent data strings are checked too: DataSixEyes1 must hold the summon's name
        // text and DataSixEyes4 some text with a slash.
        assertTrue(dev.getPersistentData().m_128461_("DataSixEyes1").contains(summon.m_7755_().getString()));
        assertTrue(dev.getPersistentData().m_128461_("DataSixEyes4").contains("/"));

        // Without Six Eyes the overlay stops.
        host.run("jja set six_eyes false");
        assertFalse(dev.m_21023_(JjcEffects.get(JjcEffect.SIX_EYES)));
        // Cleared after the trait is turned off, so the empty list covers only the next tick.
        JjaNetwork.CHANNEL.clearSentPackets();
        host.run("tick 1");
        assertTrue(sent(JjaOwnedSummonOverlayMessage.class).isEmpty());
        summon.m_146870_();
    }

    @Test
    void twinnedBodyIsSyncedAndItsExtraHandItemsGoBackWhenTheTraitIsLost() {
        // Cleared before the command, so the single state message and single items message counted
        // below both come from turning the trait on.
        JjaNetwork.CHANNEL.clearSentPackets();
        host.run("jja set twinned_body true");
        assertTrue(TwinnedBodyStatus.isMarked(dev));
        // The state message carries the player's UUID and true; the list must hold exactly that
        // one.
        assertEquals(List.of(new JjaTwinnedBodyStateMessage(dev.m_20148_(), true)), sent(JjaTwinnedBodyStateMessage.class));
        assertEquals(1, sent(JjaTwinnedBodyExtraHandItemsMessage.class).size());
        assertTrue(TwinnedBodyExtraHandInventoryService.mayPlace(dev, TwinnedBodyExtraHand.RIGHT));

        // Three of one item put straight into the right extra hand; one tick later all 3 must
        // still be there.
        ItemStack held = new ItemStack(Items.f_42584_, 3);
        TwinnedBodyExtraHandInventoryService.set(dev, TwinnedBodyExtraHand.RIGHT, held);
        host.run("tick 1");
        assertEquals(3, TwinnedBodyExtraHandInventoryService.get(dev, TwinnedBodyExtraHand.RIGHT).m_41613_(), "kept while the trait holds");

        JjaNetwork.CHANNEL.clearSentPackets();
        // Dropping the trait sends one state message with false and stops new placing in the right
        // hand.
        host.run("jja set twinned_body false");
        assertFalse(TwinnedBodyStatus.isMarked(dev));
        assertEquals(List.of(new JjaTwinnedBodyStateMessage(dev.m_20148_(), false)), sent(JjaTwinnedBodyStateMessage.class));
        assertFalse(TwinnedBodyExtraHandInventoryService.mayPlace(dev, TwinnedBodyExtraHand.RIGHT));
        // The filled right slot stays visible while the empty left one does not, so visibility
        // follows the content once the trait is gone.
        assertTrue(TwinnedBodyExtraHandInventoryService.isSlotVisible(dev, TwinnedBodyExtraHand.RIGHT), "a filled slot stays visible");
        assertFalse(TwinnedBodyExtraHandInventoryService.isSlotVisible(dev, TwinnedBodyExtraHand.LEFT));

        // One more tick empties the right hand; summing that item over the inventory's f_35974_
        // list must give back all 3.
        host.run("tick 1");
        assertTrue(TwinnedBodyExtraHandInventoryService.get(dev, TwinnedBodyExtraHand.RIGHT).m_41619_());
        int returned = 0;
        for (ItemStack stack : dev.m_150109_().f_35974_) {
            if (stack.m_41720_() == Items.f_42584_) {
                returned += stack.m_41613_();
            }
        }
        assertEquals(3, returned);
    }

    @Test
    void takingPartOfAnExtraHandStackThroughItsContainerSendsTheShrunkStack() {
        host.run("jja set twinned_body true");
        TwinnedBodyExtraHandInventoryService.set(dev, TwinnedBodyExtraHand.RIGHT, new ItemStack(Items.f_42584_, 3));
        JjaNetwork.CHANNEL.clearSentPackets();
        // The container call with 0 and 1 returns a stack of 1, and the one items message it sends
        // must carry the 2 left in rightHand (3 − 1).
        assertEquals(1, new TwinnedBodyExtraHandContainer(dev).m_7407_(0, 1).m_41613_());
        List<JjaTwinnedBodyExtraHandItemsMessage> items = sent(JjaTwinnedBodyExtraHandItemsMessage.class);
        assertEquals(1, items.size());
        assertEquals(2, items.get(0).rightHand().m_41613_());

        // The right hand is reset and the trait turned off, so later tests start from an unmarked
        // player with no extra-hand item.
        TwinnedBodyExtraHandInventoryService.set(dev, TwinnedBodyExtraHand.RIGHT, ItemStack.f_41583_);
        host.run("jja set twinned_body false");
    }
}
