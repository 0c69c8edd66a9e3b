// Stand-in for Minecraft's net.minecraft.world.entity.ai.control.LookControl: only the members this mod calls.
package net.minecraft.world.entity.ai.control;

import net.minecraft.commands.arguments.EntityAnchorArgument;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;

public class LookControl {
    private final Mob mob;

    public LookControl(Mob mob) {
        this.mob = mob;
    }

    /**
     * Turns instantly, ignoring both turn limits; the game turns over ticks.
     */
    public void m_24960_(Entity target, float maxYRotChange, float maxXRotChange) {
        this.mob.m_7618_(EntityAnchorArgument.Anchor.EYES, target.m_146892_());
    }
}
