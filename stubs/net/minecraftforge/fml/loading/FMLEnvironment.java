// Stand-in for Forge's net.minecraftforge.fml.loading.FMLEnvironment: the physical side, settable by the host.
package net.minecraftforge.fml.loading;

import net.minecraftforge.api.distmarker.Dist;

public final class FMLEnvironment {
    public static Dist dist = Dist.DEDICATED_SERVER;
    public static boolean production = true;

    private FMLEnvironment() {
    }
}
