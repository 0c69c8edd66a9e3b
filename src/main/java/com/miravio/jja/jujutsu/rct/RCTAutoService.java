/*
 * Drives player auto RCT. Each call to tick either keeps the RCT effect topped up, while auto may
 * run and there is work, or stops a running auto RCT. The running flag lives in RCTStateService
 * and is shared with stopAutoRct, which the toggle message also calls. This keeps a manually
 * started RCT effect separate from one that auto owns.
 */
package com.miravio.jja.jujutsu.rct;

import com.miravio.jja.jujutsu.rct.state.RCTStateRepository;
import com.miravio.jja.world.jjc.content.JjcEffect;
import com.miravio.jja.world.jjc.content.JjcEffects;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;

/**
 * Player auto RCT: with the mastery and the toggle on, RCT switches itself on when the player is
 * hurt and off when there is no work left.
 */
public final class RCTAutoService {
    /**
     * The effect is renewed once fewer than 20 of its 40 ticks remain, e.g. at 19 ticks left it
     * goes back to 40.
     */
    private static final int AUTO_EFFECT_DURATION = 40;

    private RCTAutoService() {
    }

    static void tick(ServerPlayer player) {
        boolean running = RCTStateService.isAutoRctRunning(player);
        // Losing any requirement stops auto RCT only if it was running, so an RCT effect that auto
        // did not start is left alone.
        if (!canAutoRun(player)) {
            if (running) {
                stopAutoRct(player, true);
            }
            return;
        }
        if (!RCTContextService.hasAutoRctWork(player)) {
            if (running) {
                stopAutoRct(player, true);
            }
            return;
        }
        MobEffect rct = JjcEffects.get(JjcEffect.REVERSE_CURSED_TECHNIQUE);
        // Without the registered effect, nothing is applied and the running flag stays as it was.
        if (rct == null) {
            return;
        }
        MobEffectInstance current = player.m_21124_(rct);
        if (current == null || current.m_19557_() < AUTO_EFFECT_DURATION / 2) {
            // Renewal keeps the current amplifier so a stronger RCT level is not lowered; a fresh
            // start uses amplifier 0.
            player.m_7292_(new MobEffectInstance(rct, AUTO_EFFECT_DURATION, current == null ? 0 : current.m_19564_(), false, false));
        }
        RCTStateService.setAutoRctRunning(player, true);
    }

    /**
     * Ends auto RCT; with removeEffect the RCT effect it kept goes too.
     */
    public static void stopAutoRct(ServerPlayer player, boolean removeEffect) {
        // Returns early unless auto was running, so this never strips an RCT effect that auto did
        // not manage.
        if (player == null || !RCTStateService.isAutoRctRunning(player)) {
            return;
        }
        RCTStateService.setAutoRctRunning(player, false);
        MobEffect rct = JjcEffects.get(JjcEffect.REVERSE_CURSED_TECHNIQUE);
        if (removeEffect && rct != null) {
            player.m_21195_(rct);
        }
    }

    private static boolean canAutoRun(ServerPlayer player) {
        // The cheap setting and toggle checks run first; the advancement lookup runs only if all
        // earlier conditions pass.
        return RCTSettings.autoEnabled()
                && RCTStateRepository.autoRctEnabled(player)
                && !RCTContextService.isReviveWaiting(player)
                && RCTContextService.hasCE(player)
                && RCTContextService.passesActiveTickCondition(player)
                && RCTAdvancementHelper.hasAdvancementOrSukunaEffect(player, RCTAdvancementHelper.MASTERY_RCT_AUTO_ID);
    }
}
