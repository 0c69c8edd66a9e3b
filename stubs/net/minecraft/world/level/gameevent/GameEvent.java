// Stand-in for Minecraft's net.minecraft.world.level.gameevent.GameEvent: only the members this mod calls.
package net.minecraft.world.level.gameevent;

public class GameEvent {
    public static final GameEvent f_223706_ = new GameEvent("entity_damage");

    private final String name;

    public GameEvent(String name) {
        this.name = name;
    }

}
