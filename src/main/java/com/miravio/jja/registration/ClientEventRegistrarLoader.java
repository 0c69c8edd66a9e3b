/*
 * Runs client-side event registration only on the client distribution, where it loads the
 * implementation class reflectively and passes both event buses to it; on any other distribution
 * it returns without doing anything.
 */
package com.miravio.jja.registration;

import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.loading.FMLEnvironment;

final class ClientEventRegistrarLoader {
	private static final String IMPLEMENTATION = "com.miravio.jja.registration.client.JjaClientEventRegistrar";

	private ClientEventRegistrarLoader() {
	}

	static void register(IEventBus modBus, IEventBus forgeBus) {
		if (FMLEnvironment.dist != Dist.CLIENT) {
			return;
		}
		// The client implementation is looked up by name so it is only loaded on the client.
		try {
			Class<?> implementation = Class.forName(IMPLEMENTATION);
			// The named class must implement ClientEventRegistrar and have a public no-argument
			// constructor.
			ClientEventRegistrar registrar = implementation.asSubclass(ClientEventRegistrar.class).getConstructor()
					.newInstance();
			registrar.register(modBus, forgeBus);
		} catch (ReflectiveOperationException exception) {
			// Any reflective failure is rethrown as an IllegalStateException rather than
			// swallowed, so missing client registration cannot pass unnoticed.
			throw new IllegalStateException("Unable to initialize JJA client event registration", exception);
		}
	}
}
