// Stand-in for Forge's net.minecraftforge.event.level.LevelEvent: level events the mod listens for.
package net.minecraftforge.event.level;

import net.minecraft.world.level.LevelAccessor;
import net.minecraftforge.eventbus.api.Event;

public class LevelEvent extends Event {
    private final LevelAccessor level;

    public LevelEvent(LevelAccessor level) {
        this.level = level;
    }

    public LevelAccessor getLevel() {
        return level;
    }

    public static class CreateSpawnPosition extends LevelEvent {
        public CreateSpawnPosition(LevelAccessor level) {
            super(level);
        }
    }
}
