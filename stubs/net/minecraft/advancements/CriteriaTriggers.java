// Stand-in for Minecraft's net.minecraft.advancements.CriteriaTriggers: only the members this mod calls.
package net.minecraft.advancements;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;

public final class CriteriaTriggers {
    public static final UsedTotemTrigger f_10551_ = new UsedTotemTrigger();

    private CriteriaTriggers() {
    }

    public static class UsedTotemTrigger {
        public void m_74431_(ServerPlayer player, ItemStack stack) {
        }
    }
}
