/*
 * Holds the client flag for sleeve layers on Twinned Body extra arms. define must run on the JJA
 * builder before the getter is read, so the getter touches JjaClientConfig.spec() first, which
 * triggers that class's initialization.
 */
package com.miravio.jja.integration.forge.config;

import net.minecraftforge.common.ForgeConfigSpec;

final class TwinnedBodyClientConfig {
    private static ForgeConfigSpec.BooleanValue renderExtraArmSleeves;

    private TwinnedBodyClientConfig() {
    }

    static void define(ForgeConfigSpec.Builder builder) {
        builder.push("twinned_body");
        renderExtraArmSleeves = builder.comment("Render player skin sleeve layers on Twinned Body extra arms.")
                .define("render_extra_arm_sleeves", true);
        builder.pop();
    }

    // Touching the spec ensures the client config (and this value) has been defined.
    public static boolean renderExtraArmSleeves() { JjaClientConfig.spec(); return renderExtraArmSleeves.get(); }
}
