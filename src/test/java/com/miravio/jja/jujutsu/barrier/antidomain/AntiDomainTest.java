package com.miravio.jja.jujutsu.barrier.antidomain;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.miravio.jja.integration.jjc.adapter.JjcAntiDomainKeyAdapterSupport;
import com.miravio.jja.integration.jjc.adapter.JjcAntiDomainKeyAdapterSupport.PressDecision;
import com.miravio.jja.integration.jjc.adapter.KeySimpleDomainOnKeyPressedProcedureAdapter;
import com.miravio.jja.integration.jjc.adapter.PlayerTickEventProcedureAdapter;
import com.miravio.jja.integration.jjc.adapter.procedure.SimpleDomainEffectExpiresProcedureAdapter;
import com.miravio.jja.integration.jjc.adapter.procedure.SimpleDomainEffectStartedappliedProcedureAdapter;
import com.miravio.jja.jujutsu.barrier.antidomain.state.AntiDomainStateRepository;
import com.miravio.jja.world.jjc.content.JjcAttribute;
import com.miravio.jja.world.jjc.content.JjcAttributes;
import com.miravio.jja.world.jjc.content.JjcEffect;
import com.miravio.jja.world.jjc.content.JjcEffects;

import host.JjaHostExample;

import net.mcreator.jujutsucraft.network.JujutsucraftModVariables;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffectInstance;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class AntiDomainTest {
    private static ServerPlayer dev;

    @BeforeAll
    static void start() {
        dev = JjaHostExample.start(false).player;
        jjc().PlayerCursePower = 1000;
        jjc().PlayerCursePowerMAX = 1000;
    }

    @AfterEach
    void takeItDown() {
        dev.m_21195_(JjcEffects.get(JjcEffect.SIMPLE_DOMAIN));
        SimpleDomainEffectExpiresProcedureAdapter.onExpire(dev);
        AntiDomainHoldService.clearRuntimeState(dev);
    }

    private static JujutsucraftModVariables.PlayerVariables jjc() {
        return dev.getCapability(JujutsucraftModVariables.PLAYER_VARIABLES_CAPABILITY, null).orElse(null);
    }

    private static double animation() {
        return dev.m_21051_(JjcAttributes.get(JjcAttribute.ANIMATION_2)).m_22135_();
    }

    /**
     * The simple domain key's procedure with the mod's hooks: the press is opened, the decision may cancel
     * the native press; otherwise the native code checks mastery, raises the effect (the owner's copy above
     * amplifier 0) and pays for it, and the press is finished.
     */
    private static PressDecision press(boolean nativeMastery) {
        KeySimpleDomainOnKeyPressedProcedureAdapter.beginPress(dev);
        PressDecision decision = KeySimpleDomainOnKeyPressedProcedureAdapter.resolvePressDecision(dev);
        if (!KeySimpleDomainOnKeyPressedProcedureAdapter.shouldCancelJjcPress(decision)
                && decision != PressDecision.RELEASE_ONLY
                && KeySimpleDomainOnKeyPressedProcedureAdapter.resolveSimpleDomainMastery(nativeMastery, dev)) {
            dev.m_7292_(new MobEffectInstance(JjcEffects.get(JjcEffect.SIMPLE_DOMAIN), 200, 1));
            KeySimpleDomainOnKeyPressedProcedureAdapter.queueSimpleDomainCost(dev, jjc());
        }
        KeySimpleDomainOnKeyPressedProcedureAdapter.finishPress(dev);
        return decision;
    }

    @Test
    void theSimpleDomainKeyRaisesAnAntiDomainThatAHeldKeyKeepsUpAndARepeatedPressReleases() {
        double changeBefore = jjc().PlayerCursePowerChange;
        assertEquals(PressDecision.PASS_THROUGH, press(true));
        assertTrue(AntiDomainQuery.hasOwnedSimpleDomain(dev));
        assertEquals(AntiDomainPresentation.SIMPLE_DOMAIN.id(), AntiDomainStateRepository.activePresentation(dev));
        assertEquals(AntiDomainPresentation.SIMPLE_DOMAIN, AntiDomainQuery.resolveWitnessPresentation(dev));
        assertTrue(jjc().PlayerCursePowerChange < changeBefore, "the activation is paid for");
        assertEquals(0.0, animation(), "no hollow wicker basket pose");
        assertTrue(SimpleDomainEffectStartedappliedProcedureAdapter.shouldEmitRingParticles(dev));

        // The key is still down: a repeated press keeps the anti-domain and the native removal stays owned.
        PressDecision held = press(true);
        assertEquals(PressDecision.CANCEL_HOLD, held);
        assertTrue(KeySimpleDomainOnKeyPressedProcedureAdapter.shouldCancelJjcPress(held));
        assertEquals(1, JjcAntiDomainKeyAdapterSupport.resolveNativeRemovalAmplifier(0, held));
        assertEquals(0, JjcAntiDomainKeyAdapterSupport.resolveNativeRemovalAmplifier(0, PressDecision.RELEASE_ONLY));

        // After the key is let go a press only releases it: the native press runs and takes it down.
        AntiDomainInput.onRelease(dev);
        assertEquals(PressDecision.RELEASE_ONLY, press(true));
        dev.m_21195_(JjcEffects.get(JjcEffect.SIMPLE_DOMAIN));
        SimpleDomainEffectExpiresProcedureAdapter.onExpire(dev);
        assertEquals(AntiDomainPresentation.NONE.id(), AntiDomainStateRepository.activePresentation(dev));
        assertEquals(AntiDomainPresentation.NONE, AntiDomainQuery.resolveWitnessPresentation(dev));

        // Without mastery the native code raises nothing and the press leaves no session behind.
        assertEquals(PressDecision.PASS_THROUGH, press(false));
        assertFalse(AntiDomainQuery.hasOwnedSimpleDomain(dev));
        assertEquals(PressDecision.PASS_THROUGH, press(true), "no held session left over");
    }

    @Test
    void aHollowWickerBasketNeedsItsUnlockThenShowsAsOneAndKeepsToItsUser() {
        // Selected but not unlocked: the slot falls back to the simple domain.
        AntiDomainStateRepository.setBaseOption(dev, AntiDomainTechniqueOption.HOLLOW_WICKER_BASKET.id());
        assertEquals(AntiDomainTechniqueOption.SIMPLE_DOMAIN, AntiDomainQuery.getCurrentSelection(dev));
        assertFalse(KeySimpleDomainOnKeyPressedProcedureAdapter.resolveHollowWickerBasketAnimationCondition(dev, true));
        assertEquals(PressDecision.PASS_THROUGH, press(true));
        assertEquals(AntiDomainPresentation.SIMPLE_DOMAIN.id(), AntiDomainStateRepository.activePresentation(dev));
        takeItDown();

        AntiDomainStateRepository.setHollowWickerBasketEnabled(dev, true);
        assertEquals(AntiDomainTechniqueOption.HOLLOW_WICKER_BASKET, AntiDomainQuery.getCurrentSelection(dev));
        assertTrue(KeySimpleDomainOnKeyPressedProcedureAdapter.resolveHollowWickerBasketAnimationCondition(dev, false));
        // The unlock is its own mastery, whatever the native simple domain mastery says.
        assertEquals(PressDecision.PASS_THROUGH, press(false));
        assertTrue(AntiDomainTechniqueQuery.hasActiveHollowWickerBasket(dev));
        assertEquals(AntiDomainPresentation.HOLLOW_WICKER_BASKET, AntiDomainQuery.resolveWitnessPresentation(dev));
        assertEquals(1.0, animation(), "the basket pose");
        // No ring, no shared protection, no simple domain side effects.
        assertFalse(SimpleDomainEffectStartedappliedProcedureAdapter.shouldEmitRingParticles(dev));
        assertTrue(AntiDomainQuery.shouldSuppressSimpleDomainDerivedEffects(dev));

        // When it ends, the pose is dropped on the next player tick.
        dev.m_21195_(JjcEffects.get(JjcEffect.SIMPLE_DOMAIN));
        SimpleDomainEffectExpiresProcedureAdapter.onExpire(dev);
        PlayerTickEventProcedureAdapter.tickSimpleDomainAnimationStop(dev);
        assertEquals(0.0, animation());
        AntiDomainStateRepository.setHollowWickerBasketEnabled(dev, false);
        AntiDomainStateRepository.setBaseOption(dev, AntiDomainTechniqueOption.SIMPLE_DOMAIN.id());
    }
}
