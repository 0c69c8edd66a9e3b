/*
 * Drives the downed state that a fatal hit opens in place of death, on a host server. fatalHit
 * deals the hit and then asks the adapter whether death became a wait. The wait counts down each
 * tick, and packets sent through JjaNetwork.CHANNEL give up, hold a revive or are recorded for
 * checking. Each test after the first uses its own player from join, and the sent-packet record is
 * cleared before the packets a test inspects.
 */
package com.miravio.jja.jujutsu.revival;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.miravio.jja.integration.forge.network.JjaNetwork;
import com.miravio.jja.integration.minecraft.adapter.ServerPlayerAdapter;
import com.miravio.jja.jujutsu.ce.PlayerTickCESettlementService;
import com.miravio.jja.jujutsu.revival.state.RevivalStateRepository;
import com.miravio.jja.player.jjc.JjcPlayerStates;
import com.mojang.authlib.GameProfile;

import host.JjaHostExample;

import java.util.List;
import java.util.UUID;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.level.GameRules;
import net.minecraftforge.network.simple.SimpleChannel;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Revival: the downed wait a fatal hit opens, giving up, an assisted revive, the countdown, the
 * core click, and what the wait suspends.
 */
class RevivalTest {
    private static JjaHostExample host;
    private static ServerPlayer dev;

    @BeforeAll
    static void start() {
        host = JjaHostExample.start(false);
        dev = host.player;
    }

    private static ServerPlayer join(String name) {
        ServerPlayer player = new ServerPlayer(host.server, host.server.m_129783_(), new GameProfile(UUID.randomUUID(), name));
        host.server.m_129783_().m_7967_(player);
        host.server.m_6846_().add(player);
        return player;
    }

    /** A fatal hit, then the vanilla death hook the ServerPlayer death mixin calls; true when the death was prevented. */
    private static boolean fatalHit(ServerPlayer player) {
        // 1000 damage from this source is far beyond the 20 health these players have, so only the
        // revive wait keeps them alive.
        DamageSource source = player.m_269291_().m_269425_();
        player.m_6469_(source, 1000.0F);
        return ServerPlayerAdapter.tryEnterReviveWaitingAfterVanillaDeathMessage(player, source);
    }

    /**
     * Returns every recorded outgoing packet of the given type, in the recorded order.
     */
    private static <T> List<T> sent(Class<T> type) {
        return JjaNetwork.CHANNEL.getSentPackets().stream()
                .map(SimpleChannel.SentPacket::message)
                .filter(type::isInstance)
                .map(type::cast)
                .toList();
    }

    @Test
    void aFatalHitDownsThePlayerAndGivingUpByPacketEndsTheWaitInDeath() {
        // Full health and two revives give the wait something to spend.
        dev.m_21153_(dev.m_21233_());
        host.run("jja set remaining_revives 2");
        // Cleared so the downed message is the first packet of its type.
        JjaNetwork.CHANNEL.clearSentPackets();

        assertTrue(fatalHit(dev));
        assertTrue(ReviveFlowService.isWaiting(dev));
        assertEquals(1.0F, dev.m_21223_());
        assertFalse(dev.m_21224_());
        // Entering the wait spends one of the two revives and leaves 1 health.
        assertEquals(1, RevivalStateRepository.remainingRevives(dev));
        assertEquals(ReviveWaitingService.WAIT_TICKS, RevivalStateRepository.remainingTicks(dev));
        JjaReviveStateMessage downed = sent(JjaReviveStateMessage.class).get(0);
        // The first downed message sent matches these four values exactly.
        assertEquals(new JjaReviveStateMessage(true, ReviveWaitingService.WAIT_TICKS, 1, 0), downed);

        // The wait counts down and suspends CE recovery.
        host.run("tick 5");
        assertEquals(ReviveWaitingService.WAIT_TICKS - 5, RevivalStateRepository.remainingTicks(dev));
        assertEquals(0L, PlayerTickCESettlementService.settleNaturalRecovery(dev, JjcPlayerStates.find(dev), 5.0));

        JjaNetwork.CHANNEL.sendToServer(new JjaReviveGiveUpMessage());
        assertFalse(ReviveFlowService.isWaiting(dev));
        assertTrue(dev.m_21224_(), "giving up dies");
        // Giving up spends no further revive, and CE recovery returns once the wait is over.
        assertEquals(1, RevivalStateRepository.remainingRevives(dev));
        assertTrue(PlayerTickCESettlementService.settleNaturalRecovery(dev, JjcPlayerStates.find(dev), 5.0) > 0L);
        // dev is healed back so the other tests start from full health.
        dev.m_21153_(dev.m_21233_());
    }

    @Test
    void aHoldOfFiveSecondsRevivesADownedPlayerAtAQuarterHealth() {
        ServerPlayer downed = join("Downed");
        RevivalStateRepository.setRemainingRevives(downed, 3);
        assertTrue(fatalHit(downed));
        // Cleared after the hit, so the first HUD message found comes from the hold.
        JjaNetwork.CHANNEL.clearSentPackets();

        // The hold is sent from dev's side for the downed player's UUID, and holdActive(dev) below
        // shows the hold state is kept on dev.
        JjaNetwork.CHANNEL.sendToServer(new JjaReviveHoldMessage(downed.m_20148_(), true));
        // One tick short of the required hold the player is still down, and the HUD reports that
        // many ticks held.
        host.run("tick " + (ReviveHoldService.HOLD_REQUIRED_TICKS - 1));
        assertTrue(ReviveFlowService.isWaiting(downed));
        JjaReviveAssistHudMessage hud = sent(JjaReviveAssistHudMessage.class).get(0);
        assertEquals(new JjaReviveAssistHudMessage(true, ReviveHoldService.HOLD_REQUIRED_TICKS - 1, downed.m_20148_()), hud);

        host.run("tick 1");
        assertFalse(ReviveFlowService.isWaiting(downed));
        // Revived at 5 of 20 health, the quarter the test name gives, and dev's hold is cleared.
        assertEquals(5.0F, downed.m_21223_(), 1e-4);
        assertFalse(RevivalStateRepository.holdActive(dev));

        // Walking away breaks the hold; releasing it stops it too.
        assertTrue(fatalHit(downed));
        JjaNetwork.CHANNEL.sendToServer(new JjaReviveHoldMessage(downed.m_20148_(), true));
        host.run("tick 10");
        // The downed player is moved 10 away after 10 ticks of holding.
        downed.m_6034_(10.0, 0.0, 0.0);
        host.run("tick 1");
        assertFalse(RevivalStateRepository.holdActive(dev));
        downed.m_6034_(0.0, 0.0, 0.0);
        JjaNetwork.CHANNEL.sendToServer(new JjaReviveHoldMessage(downed.m_20148_(), true));
        // A release packet right after a start leaves no hold.
        JjaNetwork.CHANNEL.sendToServer(new JjaReviveHoldMessage(downed.m_20148_(), false));
        assertFalse(RevivalStateRepository.holdActive(dev));
        // Healing to half of max health recovers on its own.
        downed.m_21153_(10.0F);
        // Ending the wait this way keeps the 10 health rather than setting a revive amount.
        host.run("tick 1");
        assertFalse(ReviveFlowService.isWaiting(downed));
        assertEquals(10.0F, downed.m_21223_(), 1e-4);
    }

    @Test
    void theWaitNeedsRevivesAndTheRuleAndItsEndOrACoreClickFollowTheStages() {
        ServerPlayer victim = join("Victim");
        // No revives left, a forced death, or the game rule off: death goes on.
        RevivalStateRepository.setRemainingRevives(victim, 0);
        // With no revives the hit goes through, so health is restored before the next case.
        assertFalse(fatalHit(victim));
        victim.m_21153_(20.0F);
        RevivalStateRepository.setRemainingRevives(victim, 2);
        // The forced-death damage source is refused even with revives left.
        assertFalse(ServerPlayerAdapter.tryEnterReviveWaitingAfterVanillaDeathMessage(victim, ReviveForcedDeathDamageService.create(victim)));
        GameRules.BooleanValue rule = host.server.m_129783_().m_46469_().m_46170_(JjaReviveGameRules.JJA_REVIVE);
        // With the JJA_REVIVE rule off the hit kills, so the rule is turned back on before the
        // next step.
        rule.m_46246_(false, host.server);
        assertFalse(fatalHit(victim));
        rule.m_46246_(true, host.server);
        victim.m_21153_(20.0F);

        // The core click starts the essence branch once; its ticks are counted.
        assertTrue(fatalHit(victim));
        // While waiting no second wait can open and no combat kill packet may go out.
        assertFalse(ReviveFlowService.canEnterWaiting(victim), "no second wait while waiting");
        assertFalse(ReviveFlowService.shouldSendCombatKillPacket(victim, null, null));
        ReviveFlowService.handleCoreClick(victim);
        // The first click moves the stage to ESSENCE_TRIGGERED and keeps RCT on for the core
        // branch.
        assertEquals(JjaReviveSpecialStage.ESSENCE_TRIGGERED, ReviveFlowService.getSpecialStage(victim));
        assertTrue(ReviveFlowService.shouldKeepCoreBranchRctOnStart(victim));
        host.run("tick 3");
        assertEquals(3, RevivalStateRepository.specialTicks(victim));
        ReviveFlowService.handleCoreClick(victim);
        assertEquals(3, RevivalStateRepository.specialTicks(victim), "a second click changes nothing");

        // The minute runs out: death.
        host.run("tick " + (ReviveWaitingService.WAIT_TICKS - 3));
        // The remaining WAIT_TICKS minus 3 ticks use up the wait, so the stage resets and the kill
        // packet is allowed again.
        assertFalse(ReviveFlowService.isWaiting(victim));
        assertEquals(JjaReviveSpecialStage.NONE, ReviveFlowService.getSpecialStage(victim));
        assertTrue(victim.m_21224_());
        assertTrue(ReviveFlowService.shouldSendCombatKillPacket(victim, null, null));

        // Only the first flag is varied here, and when it is set it stops the revive attempt.
        assertTrue(ReviveDeathGateService.shouldAttemptRevive(false, true, false));
        assertFalse(ReviveDeathGateService.shouldAttemptRevive(true, true, false));
        // Protection already present stays when the last argument is true.
        assertTrue(ReviveDeathGateService.resolveDeathProtection(victim, null, true), "native protection stays");
        // Id 9 maps to NONE.
        assertEquals(JjaReviveSpecialStage.NONE, JjaReviveSpecialStage.fromId(9));
    }
}
