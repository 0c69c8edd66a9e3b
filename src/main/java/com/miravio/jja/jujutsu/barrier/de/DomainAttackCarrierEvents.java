/*
 * Records each entity that joins a level with DomainAttackCarrierProvenance, but only when the
 * level's m_5776_() is false.
 */
package com.miravio.jja.jujutsu.barrier.de;

import net.minecraftforge.event.entity.EntityJoinLevelEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;

public final class DomainAttackCarrierEvents {

	private DomainAttackCarrierEvents() {
	}

	@SubscribeEvent
	public static void onEntityJoinLevel(EntityJoinLevelEvent event) {
		if (!event.getLevel().m_5776_()) {
			DomainAttackCarrierProvenance.recordJoinedCarrier(event.getEntity());
		}
	}

}
