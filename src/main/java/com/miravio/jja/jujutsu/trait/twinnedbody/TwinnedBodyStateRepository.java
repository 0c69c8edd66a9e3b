/*
 * Defines the "twinned_body" player state component, wiring PlayerTwinnedBodyInventoryState's
 * constructor, write, read, reset and copy steps into the shared player state system.
 * registerComponent must run for PlayerStates to serve it, and get looks the component up for an
 * entity and may return null.
 */
package com.miravio.jja.jujutsu.trait.twinnedbody;

import com.miravio.jja.player.state.PlayerStateComponentDefinition;
import com.miravio.jja.player.state.PlayerStateComponents;
import com.miravio.jja.player.state.PlayerStates;

import javax.annotation.Nullable;

import net.minecraft.world.entity.Entity;

public final class TwinnedBodyStateRepository {

	public static final PlayerStateComponentDefinition<PlayerTwinnedBodyInventoryState> COMPONENT =
			new PlayerStateComponentDefinition<>(
					"twinned_body",
					PlayerTwinnedBodyInventoryState::new,
					PlayerTwinnedBodyInventoryState::writeTo,
					PlayerTwinnedBodyInventoryState::readFrom,
					PlayerTwinnedBodyInventoryState::reset,
					(target, source, context) -> {
						// Copies first, then resets only when the copy follows a death without
						// keepInventory. The extra-hand inventory therefore carries over on copies
						// that are not deaths and on keepInventory deaths, but is wiped on an
						// ordinary death.
						target.copyFrom(source);
						if (context.wasDeath() && !context.keepInventory()) target.reset();
					});

	private TwinnedBodyStateRepository() {
	}

	public static void registerComponent() {
		PlayerStateComponents.register(COMPONENT);
	}

	@Nullable
	public static PlayerTwinnedBodyInventoryState get(@Nullable final Entity entity) {
		return PlayerStates.component(entity, COMPONENT);
	}
}
