/*
 * Registers the sorcery event handlers on the two event buses. The cursed-energy and technique
 * registrars receive only the Forge bus, while the RCT, revival and trait registrars receive both
 * buses. Six curtain and domain handler classes are registered directly on the Forge bus, which
 * subscribes their static @SubscribeEvent methods.
 */
package com.miravio.jja.registration;

import com.miravio.jja.jujutsu.barrier.curtain.CurtainEvents;
import com.miravio.jja.jujutsu.barrier.de.DomainAttackCarrierEvents;
import com.miravio.jja.jujutsu.barrier.de.DomainBarrierPassThroughEvents;
import com.miravio.jja.jujutsu.barrier.de.DomainDefenseAttributeEvents;
import com.miravio.jja.jujutsu.barrier.de.DomainExpansionConfiguredRadiusEvents;
import com.miravio.jja.jujutsu.barrier.de.DomainExpansionImmersivePortalsEvents;
import com.miravio.jja.jujutsu.ce.CursedEnergyEventRegistrar;
import com.miravio.jja.jujutsu.ct.TechniqueEventRegistrar;
import com.miravio.jja.jujutsu.rct.ReverseCursedTechniqueEventRegistrar;
import com.miravio.jja.jujutsu.revival.RevivalEventRegistrar;
import com.miravio.jja.jujutsu.trait.TraitEventRegistrar;

import net.minecraftforge.eventbus.api.IEventBus;

final class SorceryEventRegistrar
{
  private SorceryEventRegistrar()
  {
  }

  /**
   * modBus is used only by the RCT, revival and trait registrars; every other registration goes to
   * forgeBus.
   */
  public static void register(IEventBus modBus, IEventBus forgeBus) {
    CursedEnergyEventRegistrar.register(forgeBus);
    forgeBus.register(CurtainEvents.class);
    forgeBus.register(DomainAttackCarrierEvents.class);
    forgeBus.register(DomainBarrierPassThroughEvents.class);
    forgeBus.register(DomainDefenseAttributeEvents.class);
    forgeBus.register(DomainExpansionConfiguredRadiusEvents.class);
    forgeBus.register(DomainExpansionImmersivePortalsEvents.class);
    ReverseCursedTechniqueEventRegistrar.register(modBus, forgeBus);
    RevivalEventRegistrar.register(modBus, forgeBus);
    TechniqueEventRegistrar.register(forgeBus);
    TraitEventRegistrar.register(modBus, forgeBus);
  }
}
