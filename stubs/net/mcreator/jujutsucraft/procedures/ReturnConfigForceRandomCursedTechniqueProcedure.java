// Stand-in for JujutsuCraft's net.mcreator.jujutsucraft.procedures.ReturnConfigForceRandomCursedTechniqueProcedure: only the members this mod calls.
package net.mcreator.jujutsucraft.procedures;

public class ReturnConfigForceRandomCursedTechniqueProcedure {
    public static boolean execute() {
        return false;
    }
}
