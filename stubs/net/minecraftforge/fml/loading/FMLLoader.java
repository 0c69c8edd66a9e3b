// Stand-in for Forge's net.minecraftforge.fml.loading.FMLLoader: reads FMLEnvironment.
package net.minecraftforge.fml.loading;

import net.minecraftforge.api.distmarker.Dist;

public final class FMLLoader {
    private FMLLoader() {
    }

    public static Dist getDist() {
        return FMLEnvironment.dist;
    }

    public static boolean isProduction() {
        return FMLEnvironment.production;
    }
}
