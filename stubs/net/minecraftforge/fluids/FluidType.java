// Stand-in for Forge's net.minecraftforge.fluids.FluidType: a fluid kind, compared by identity.
package net.minecraftforge.fluids;

public class FluidType {
    private final String name;

    public FluidType(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return "FluidType[" + name + "]";
    }
}
