package com.miravio.jja.integration.forge.config;

import net.minecraftforge.common.ForgeConfigSpec;

/**
 * Aggregates client-visible Forge config sections under a single JJA root.
 */
final class JjaClientConfig {
    // Built once when the class is initialized.
    private static final ForgeConfigSpec SPEC;
    static {
        // The push and pop stay paired, so client values sit under JJA, for example
        // JJA.twinned_body.
        var builder = new ForgeConfigSpec.Builder();
        builder.push("JJA");
        TwinnedBodyClientConfig.define(builder);
        builder.pop();
        SPEC = builder.build();
    }
    private JjaClientConfig() {
    }
    /**
     * Calling spec() forces the static block to run, and TwinnedBodyClientConfig relies on that
     * before reading its value.
     */
    public static ForgeConfigSpec spec() {
        return SPEC;
    }
}
