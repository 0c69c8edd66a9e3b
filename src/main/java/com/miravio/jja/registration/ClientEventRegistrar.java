/*
 * Contract through which client-only code registers its listeners on the mod and Forge event
 * buses.
 */
package com.miravio.jja.registration;

import net.minecraftforge.eventbus.api.IEventBus;

public interface ClientEventRegistrar {
	void register(IEventBus modBus, IEventBus forgeBus);
}
