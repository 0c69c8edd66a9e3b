/*
 * Registers body-health state as a per-player state component under the key body. The registration
 * supplies a factory, the codec's encode and decode, a reset hook, and a copy step. get reads that
 * component from an entity and may return null. The copy step carries the source state over, then
 * resets it if the copy follows a death, so body damage does not outlive dying.
 */
package com.miravio.jja.jujutsu.body;

import com.miravio.jja.player.state.PlayerStateComponentDefinition;
import com.miravio.jja.player.state.PlayerStateComponents;
import com.miravio.jja.player.state.PlayerStates;

import javax.annotation.Nullable;

import net.minecraft.world.entity.Entity;

/**
 * Stores body-health state as a player state component that is reset on death.
 */
public final class BodyHealthStateRepository {
    public static final PlayerStateComponentDefinition<PlayerBodyHealthState> COMPONENT =
            new PlayerStateComponentDefinition<>(
                    "body",
                    PlayerBodyHealthState::new,
                    BodyHealthStateCodec::encode,
                    BodyHealthStateCodec::decode,
                    PlayerBodyHealthState::reset,
                    (target, source, context) -> {
                        target.copyFrom(source);
                        if (context.wasDeath()) {
                            target.reset();
                        }
                    });

    private BodyHealthStateRepository() {
    }

    public static void registerComponent() {
        // This must run before get can find the component on any entity.
        PlayerStateComponents.register(COMPONENT);
    }

    @Nullable
    public static PlayerBodyHealthState get(@Nullable Entity entity) {
        return PlayerStates.component(entity, COMPONENT);
    }
}
