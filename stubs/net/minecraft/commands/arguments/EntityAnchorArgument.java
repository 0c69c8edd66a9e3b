// Stand-in for Minecraft's net.minecraft.commands.arguments.EntityAnchorArgument: only the members this mod calls.
package net.minecraft.commands.arguments;

public class EntityAnchorArgument {
    private EntityAnchorArgument() {
    }

    public enum Anchor {
        FEET,
        EYES
    }
}
