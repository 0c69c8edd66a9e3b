// Stand-in for JujutsuCraft's net.mcreator.jujutsucraft.procedures.LogicSimpleDomainProcedure: only the members this mod calls.
package net.mcreator.jujutsucraft.procedures;

public class LogicSimpleDomainProcedure {
    public static boolean execute() {
        return false;
    }
}
