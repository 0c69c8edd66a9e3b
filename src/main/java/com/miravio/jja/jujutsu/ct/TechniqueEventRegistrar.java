/*
 * Subscribes the technique event handler and command classes to the Forge event bus in a single
 * call. Passing a Class to IEventBus.register subscribes only that class's static listener
 * methods, so no handler instances are created here and nothing is returned.
 */
package com.miravio.jja.jujutsu.ct;

import com.miravio.jja.jujutsu.ct.character.choso.ChosoPiercingBloodEvents;
import com.miravio.jja.jujutsu.ct.character.dhruv.DhruvTrailCleanupEvents;
import com.miravio.jja.jujutsu.ct.character.hanami.HanamiFlowerEvents;
import com.miravio.jja.jujutsu.ct.character.higuruma.HigurumaConfiscationEvents;
import com.miravio.jja.jujutsu.ct.character.kenjaku.KenjakuBodyTakeoverEvents;
import com.miravio.jja.jujutsu.ct.character.mahito.MahitoSelfIdleTransfigurationEvents;
import com.miravio.jja.jujutsu.ct.character.mahoraga.MahoragaAdaptationDamageEvents;
import com.miravio.jja.jujutsu.ct.character.mahoraga.MahoragaPehkuiScaleEvents;
import com.miravio.jja.jujutsu.ct.character.mahoraga.MahoragaWheelDeathReset;
import com.miravio.jja.jujutsu.ct.character.megumi.MegumiShadowImmersionEvents;
import com.miravio.jja.jujutsu.ct.character.megumi.UntamedMegumiRitualEvents;
import com.miravio.jja.jujutsu.ct.character.rozetsu.RozetsuSnatchEvents;
import com.miravio.jja.jujutsu.ct.character.tsukumo.TsukumoStarRageLifecycleEvents;
import com.miravio.jja.jujutsu.ct.character.uro.UroSpaceDistortionEvents;
import com.miravio.jja.jujutsu.ct.display.CooldownHudDurationSyncEvents;
import com.miravio.jja.jujutsu.ct.management.TechniqueVisibilityCommand;
import com.miravio.jja.jujutsu.ct.management.command.JjaCTCommand;
import com.miravio.jja.jujutsu.ct.summon.SummonEnhancementEvents;
import com.miravio.jja.jujutsu.ct.summon.SummonLifecycleEvents;

import net.minecraftforge.eventbus.api.IEventBus;

public final class TechniqueEventRegistrar {
    private TechniqueEventRegistrar() {}

    /**
     * Call this before the events these classes handle are posted. A handler class left out of
     * this list never receives events from this bus, so each new class needs its own register
     * line.
     */
    public static void register(IEventBus forgeBus) {
        // The order of these lines does not set listener priority; priority comes from each
        // method's SubscribeEvent annotation.
        forgeBus.register(ChosoPiercingBloodEvents.class);
        forgeBus.register(DhruvTrailCleanupEvents.class);
        forgeBus.register(HanamiFlowerEvents.class);
        forgeBus.register(HigurumaConfiscationEvents.class);
        forgeBus.register(KenjakuBodyTakeoverEvents.class);
        forgeBus.register(MahitoSelfIdleTransfigurationEvents.class);
        forgeBus.register(MahoragaAdaptationDamageEvents.class);
        forgeBus.register(MahoragaPehkuiScaleEvents.class);
        forgeBus.register(MahoragaWheelDeathReset.class);
        forgeBus.register(MegumiShadowImmersionEvents.class);
        forgeBus.register(UntamedMegumiRitualEvents.class);
        forgeBus.register(RozetsuSnatchEvents.class);
        forgeBus.register(TsukumoStarRageLifecycleEvents.class);
        forgeBus.register(UroSpaceDistortionEvents.class);
        forgeBus.register(CooldownHudDurationSyncEvents.class);
        // The command classes are subscribed the same way as the handlers around them, so they act
        // only through static listener methods on this bus.
        forgeBus.register(JjaCTCommand.class);
        forgeBus.register(TechniqueVisibilityCommand.class);
        forgeBus.register(SummonEnhancementEvents.class);
        forgeBus.register(SummonLifecycleEvents.class);
    }
}
