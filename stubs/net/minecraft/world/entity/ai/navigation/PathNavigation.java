// Stand-in for Minecraft's net.minecraft.world.entity.ai.navigation.PathNavigation: only the members this mod calls.
package net.minecraft.world.entity.ai.navigation;

import net.minecraft.world.entity.Entity;

public class PathNavigation {
    private boolean moving;

    public boolean m_5624_(Entity target, double speed) {
        this.moving = target != null;
        return this.moving;
    }

    public void m_26573_() {
        this.moving = false;
    }
}
