package com.miravio.jja;

import com.miravio.jja.registration.JjaRegistration;

import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;

/**
 * The mod's entry point: Forge constructs it, and it hands the loading context to the registration.
 */
@Mod(JjaMod.MOD_ID)
public final class JjaMod {
    public static final String MOD_ID = "jja";

    public JjaMod() {
        JjaRegistration.register(FMLJavaModLoadingContext.get());
    }
}
