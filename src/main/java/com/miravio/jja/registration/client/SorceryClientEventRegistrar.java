/*
 * Attaches the sorcery-related client listener classes to the two event buses. Key mappings, menu
 * screens and renderer registration go on the mod bus; HUD, particle, revival and trait event
 * handlers go on the Forge bus. JjaClientEventRegistrar calls register after packet handlers are
 * set up.
 */
package com.miravio.jja.registration.client;

import com.miravio.jja.jujutsu.barrier.curtain.client.CurtainClientEvents;
import com.miravio.jja.jujutsu.barrier.de.client.DomainExpansionRadiusKeyMappings;
import com.miravio.jja.jujutsu.ct.character.kenjaku.client.KenjakuBodyClientEvents;
import com.miravio.jja.jujutsu.ct.character.megumi.client.MegumiShadowMenuScreens;
import com.miravio.jja.jujutsu.ct.character.okkotsu.client.OkkotsuRikaMenuScreens;
import com.miravio.jja.jujutsu.ct.display.client.CooldownHudClientEvents;
import com.miravio.jja.jujutsu.ct.input.client.JjaTechniqueKeyMappings;
import com.miravio.jja.jujutsu.ct.management.client.TechniqueManagementKeyMappings;
import com.miravio.jja.jujutsu.ct.management.client.TechniqueManagementMenuScreens;
import com.miravio.jja.jujutsu.ct.summon.client.ShikigamiEnhancementKeyMappings;
import com.miravio.jja.jujutsu.ct.visual.client.AttackVisualParticleClientEvents;
import com.miravio.jja.jujutsu.rct.client.RCTClientEvents;
import com.miravio.jja.jujutsu.rct.client.RCTKeyMappings;
import com.miravio.jja.jujutsu.revival.client.JjaReviveClientEvents;
import com.miravio.jja.jujutsu.trait.sixeyes.client.SixEyesClientEvents;
import com.miravio.jja.jujutsu.trait.twinnedbody.client.TwinnedBodyClientEvents;
import com.miravio.jja.jujutsu.trait.twinnedbody.client.TwinnedBodyRendererRegistration;

import net.minecraftforge.eventbus.api.IEventBus;

final class SorceryClientEventRegistrar {

    private SorceryClientEventRegistrar() {
    }

    /**
     * Public, but reachable only inside this package because the class itself is package-private.
     */
    public static void register(IEventBus modBus, IEventBus forgeBus) {
        // Mod-bus classes handle setup-time events such as key mapping, screen and renderer
        // registration.
        modBus.register(DomainExpansionRadiusKeyMappings.class);
        modBus.register(RCTKeyMappings.class);
        modBus.register(MegumiShadowMenuScreens.class);
        modBus.register(OkkotsuRikaMenuScreens.class);
        modBus.register(TechniqueManagementKeyMappings.class);
        modBus.register(TechniqueManagementMenuScreens.class);
        modBus.register(JjaTechniqueKeyMappings.class);
        modBus.register(ShikigamiEnhancementKeyMappings.class);
        modBus.register(TwinnedBodyRendererRegistration.class);

        // Forge-bus classes handle in-game events that fire while playing.
        forgeBus.register(CurtainClientEvents.class);
        forgeBus.register(RCTClientEvents.class);
        forgeBus.register(JjaReviveClientEvents.class);
        forgeBus.register(KenjakuBodyClientEvents.class);
        forgeBus.register(CooldownHudClientEvents.class);
        // JjaTechniqueKeyMappings is registered on the mod bus, while its nested KeyEventListener
        // goes on the Forge bus. A class's static handlers are bound only to the bus it is
        // registered on, so each kind of handler must live in the class sent to the matching bus.
        forgeBus.register(JjaTechniqueKeyMappings.KeyEventListener.class);
        forgeBus.register(AttackVisualParticleClientEvents.class);
        forgeBus.register(SixEyesClientEvents.class);
        forgeBus.register(TwinnedBodyClientEvents.class);
    }
}
