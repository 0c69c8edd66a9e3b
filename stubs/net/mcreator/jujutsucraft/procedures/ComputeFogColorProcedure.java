// Stand-in for JujutsuCraft's net.mcreator.jujutsucraft.procedures.ComputeFogColorProcedure: only the members this mod calls.
package net.mcreator.jujutsucraft.procedures;

public class ComputeFogColorProcedure {
    public static void setColor(int color) {
    }

    public static void execute(net.minecraft.world.entity.Entity entity) {
    }
}
