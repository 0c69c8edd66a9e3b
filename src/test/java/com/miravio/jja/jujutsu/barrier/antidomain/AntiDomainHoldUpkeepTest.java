package com.miravio.jja.jujutsu.barrier.antidomain;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.miravio.jja.integration.jjc.adapter.JjcAntiDomainKeyAdapterSupport.PressDecision;
import com.miravio.jja.integration.jjc.adapter.KeySimpleDomainOnKeyPressedProcedureAdapter;
import com.miravio.jja.integration.jjc.adapter.procedure.KeySimpleDomainOnKeyReleasedProcedureAdapter;
import com.miravio.jja.integration.jjc.adapter.procedure.SimpleDomainEffectExpiresProcedureAdapter;
import com.miravio.jja.integration.jjc.adapter.procedure.SimpleDomainOnEffectActiveTickProcedureAdapter;
import com.miravio.jja.world.jjc.content.JjcEffect;
import com.miravio.jja.world.jjc.content.JjcEffects;

import host.JjaHostExample;

import net.mcreator.jujutsucraft.network.JujutsucraftModVariables;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffectInstance;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** A held anti-domain through the simple domain effect's active tick and the key's release. */
class AntiDomainHoldUpkeepTest {
    private static ServerPlayer dev;

    @BeforeAll
    static void start() {
        dev = JjaHostExample.start(false).player;
        jjc().PlayerCursePower = 1000;
        jjc().PlayerCursePowerMAX = 1000;
    }

    private static JujutsucraftModVariables.PlayerVariables jjc() {
        return dev.getCapability(JujutsucraftModVariables.PLAYER_VARIABLES_CAPABILITY, null).orElse(null);
    }

    private static int remaining() {
        return dev.m_21124_(JjcEffects.get(JjcEffect.SIMPLE_DOMAIN)).m_19557_();
    }

    /** One active tick of the effect, with the vanilla countdown after the procedure. */
    private static double tick() {
        double before = jjc().PlayerCursePowerChange;
        SimpleDomainOnEffectActiveTickProcedureAdapter.onActiveTick(dev);
        dev.m_21124_(JjcEffects.get(JjcEffect.SIMPLE_DOMAIN)).m_19552_(dev, () -> { });
        return before - jjc().PlayerCursePowerChange;
    }

    @Test
    void aHeldAntiDomainStaysUpAndIsPaidForUntilTheKeyIsLetGo() {
        // The key press raises the owner's anti-domain (amplifier above 0) and the key stays down.
        KeySimpleDomainOnKeyPressedProcedureAdapter.beginPress(dev);
        dev.m_7292_(new MobEffectInstance(JjcEffects.get(JjcEffect.SIMPLE_DOMAIN), 12, 1));
        KeySimpleDomainOnKeyPressedProcedureAdapter.finishPress(dev);

        // Each active tick charges the upkeep; near its end the effect is kept at ten ticks.
        assertEquals(AntiDomainHoldService.HOLD_MAINTENANCE_COST_PER_TICK, tick(), 1e-9);
        assertEquals(11, remaining());
        for (int i = 0; i < 5; i++) {
            tick();
        }
        assertEquals(AntiDomainHoldService.HOLD_EXTENSION_TICKS - 1, remaining(), "kept from running out");

        // Letting the key go ends the hold: nothing more is charged and it runs down.
        KeySimpleDomainOnKeyReleasedProcedureAdapter.onRelease(dev);
        assertEquals(0.0, tick());
        assertEquals(AntiDomainHoldService.HOLD_EXTENSION_TICKS - 2, remaining());
        // The next press only takes it down.
        KeySimpleDomainOnKeyPressedProcedureAdapter.beginPress(dev);
        assertEquals(PressDecision.RELEASE_ONLY, KeySimpleDomainOnKeyPressedProcedureAdapter.resolvePressDecision(dev));
        KeySimpleDomainOnKeyPressedProcedureAdapter.finishPress(dev);
        dev.m_21195_(JjcEffects.get(JjcEffect.SIMPLE_DOMAIN));
        SimpleDomainEffectExpiresProcedureAdapter.onExpire(dev);
    }
}
