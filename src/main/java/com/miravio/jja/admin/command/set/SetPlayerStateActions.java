/*
 * Turns a command's new value into a write on the matching player state:
 * ProgressionStateRepository counters, JJC player variables, the curtain, RCT and revival
 * repositories, and the twinned-body marker. Each setter writes, then syncs the changed state to
 * the client, and some also refresh the progression derived from the value. A repository write
 * that reports failure stops the setter before any sync.
 */
package com.miravio.jja.admin.command.set;

import com.miravio.jja.jujutsu.barrier.curtain.CurtainStateRepository;
import com.miravio.jja.jujutsu.barrier.curtain.CurtainSyncService;
import com.miravio.jja.jujutsu.progression.mastery.JjaMasteryProgressionService;
import com.miravio.jja.jujutsu.progression.state.ProgressionCounter;
import com.miravio.jja.jujutsu.progression.state.ProgressionStateRepository;
import com.miravio.jja.jujutsu.rct.RCTProgressionService;
import com.miravio.jja.jujutsu.rct.state.RCTStateRepository;
import com.miravio.jja.jujutsu.revival.state.RevivalStateRepository;
import com.miravio.jja.jujutsu.trait.twinnedbody.TwinnedBodyRuntimeStateAccess;
import com.miravio.jja.jujutsu.trait.twinnedbody.TwinnedBodySyncService;
import com.miravio.jja.player.jjc.JjcPlayerState;
import com.miravio.jja.player.jjc.JjcPlayerStates;
import com.miravio.jja.player.state.PlayerStates;
import com.miravio.jja.world.jjc.content.JjcEffect;
import com.miravio.jja.world.jjc.content.JjcEffects;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;

/**
 * The setters behind the "jja set" value subcommands. Each writes the value that the matching
 * JjaNumericStat (or boolean key) reads back, syncs it, and returns false when the player has no
 * state to write.
 */
final class SetPlayerStateActions {
    private SetPlayerStateActions() {
    }

    /**
     * The four counter setters share setCounter and differ only in the ProgressionCounter they
     * name.
     */
    static boolean setBlackFlashRanged(ServerPlayer player, int value) {
        return setCounter(player, ProgressionCounter.BLACK_FLASH_RANGED, value);
    }

    static boolean setDomainExpansionUsed(ServerPlayer player, int value) {
        return setCounter(player, ProgressionCounter.DOMAIN_EXPANSION_USED, value);
    }

    static boolean setSimpleDomainUsed(ServerPlayer player, int value) {
        return setCounter(player, ProgressionCounter.SIMPLE_DOMAIN_USED, value);
    }

    static boolean setFallingBlossomEmotionUsed(ServerPlayer player, int value) {
        return setCounter(player, ProgressionCounter.FALLING_BLOSSOM_EMOTION_USED, value);
    }

    /**
     * The repository keeps the radius at 1 or more; the new radius is pushed to every player.
     */
    static boolean setCurtainRadius(ServerPlayer player, int value) {
        if (!CurtainStateRepository.setRadius(player, value)) {
            return false;
        }
        // The player's own state is synced before the curtain push across the server's players.
        PlayerStates.sync(player);
        CurtainSyncService.syncAllPlayers(player.m_20194_());
        return true;
    }

    /**
     * CT used lives in JJC's player variables; the mastery-derived level is refreshed after it.
     */
    static boolean setTechniqueUsed(ServerPlayer player, int value) {
        // A player without JJC variables is left untouched, and the command reports failure.
        JjcPlayerState variables = JjcPlayerStates.find(player);
        if (variables == null) {
            return false;
        }
        variables.PlayerTechniqueUsedNumber = value;
        variables.syncPlayerVariables(player);
        // The refreshes run after the write and sync, so they see the new count; RCT progression
        // is refreshed as setRctUsed does.
        JjaMasteryProgressionService.refreshAfterMasteryChanged(player);
        RCTProgressionService.refresh(player);
        return true;
    }

    static boolean setPhysicalUsed(ServerPlayer player, int value) {
        // Writing and any follow-up belong to the mastery service; its result is returned
        // unchanged.
        return JjaMasteryProgressionService.setPhysicalUsedNumber(player, value);
    }

    /**
     * Fame is a double, unlike the int counters, and no refresh follows the write.
     */
    static boolean setFame(ServerPlayer player, double value) {
        JjcPlayerState variables = JjcPlayerStates.find(player);
        if (variables == null) {
            return false;
        }
        variables.PlayerFame = value;
        variables.syncPlayerVariables(player);
        return true;
    }

    static boolean setRctUsed(ServerPlayer player, int value) {
        // The RCT used count is stored as the healed amount; RCT progression is refreshed after
        // the sync.
        if (!RCTStateRepository.setHealed(player, value)) {
            return false;
        }
        PlayerStates.sync(player);
        RCTProgressionService.refresh(player);
        return true;
    }

    static boolean setRemainingRevives(ServerPlayer player, int value) {
        // Only the repository write and a state sync; nothing derived from the revive count is
        // refreshed here.
        if (!RevivalStateRepository.setRemainingRevives(player, value)) {
            return false;
        }
        PlayerStates.sync(player);
        return true;
    }

    /**
     * Sets FlagSixEyes and gives or removes the Six Eyes effect with it, as the trait roll does.
     */
    static boolean setSixEyes(ServerPlayer player, boolean value) {
        JjcPlayerState variables = JjcPlayerStates.find(player);
        MobEffect sixEyes = JjcEffects.get(JjcEffect.SIX_EYES);
        // Both the variables and the effect must resolve before anything changes, so a missing
        // effect leaves FlagSixEyes as it was.
        if (variables == null || sixEyes == null) {
            return false;
        }
        variables.FlagSixEyes = value;
        variables.syncPlayerVariables(player);
        if (value) {
            // Integer.MAX_VALUE duration at amplifier 0, with the last two flags false: not
            // ambient, and no particles.
            player.m_7292_(new MobEffectInstance(sixEyes, Integer.MAX_VALUE, 0, false, false));
        } else {
            // Turning the flag off clears the effect outright, whatever duration it had left.
            player.m_21195_(sixEyes);
        }
        return true;
    }

    /**
     * Never fails: the marker is set or cleared, and the tracking state is synced either way.
     */
    static boolean setTwinnedBody(ServerPlayer player, boolean value) {
        if (value) {
            TwinnedBodyRuntimeStateAccess.markTwinnedBody(player);
        } else {
            TwinnedBodyRuntimeStateAccess.clearTwinnedBody(player);
        }
        TwinnedBodySyncService.syncTrackingState(player);
        return true;
    }

    private static boolean setCounter(ServerPlayer player, ProgressionCounter counter, int value) {
        // A refused counter write skips the sync and returns false.
        if (!ProgressionStateRepository.setCounter(player, counter, value)) {
            return false;
        }
        PlayerStates.sync(player);
        return true;
    }
}
