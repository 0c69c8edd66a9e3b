// Stand-in for Forge's net.minecraftforge.common.crafting.conditions.ICondition: a recipe load condition.
package net.minecraftforge.common.crafting.conditions;

import net.minecraft.resources.ResourceLocation;

public interface ICondition {
    ResourceLocation getID();

    boolean test(IContext context);

    interface IContext {
        IContext EMPTY = new IContext() {
        };
    }
}
