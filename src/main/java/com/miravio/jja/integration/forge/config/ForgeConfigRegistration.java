package com.miravio.jja.integration.forge.config;

import com.miravio.jja.integration.forge.config.common.JjaCommonConfig;

import java.util.List;
import java.util.Objects;

import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.config.ModConfig;
import net.minecraftforge.fml.event.config.ModConfigEvent;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;

/**
 * Registers Forge config specs and repository-defined common-config conditions.
 */
public final class ForgeConfigRegistration {
    private ForgeConfigRegistration() {
    }

    /**
     * Registers all JJA config specs and forwards every loaded/reloaded common config to the supplied invalidations.
     *
     * @param context Forge mod loading context for the current JJA container
     * @param commonConfigInvalidations invalidation callbacks for common-config-backed settings caches
     */
    public static void register(FMLJavaModLoadingContext context, Runnable... commonConfigInvalidations) {
        Objects.requireNonNull(context, "context");
        // List.of rejects null elements, so a null invalidation fails here at registration and not
        // later when the config loads.
        List<Runnable> invalidations = List.of(Objects.requireNonNull(commonConfigInvalidations, "invalidations"));
        context.registerConfig(ModConfig.Type.COMMON, JjaCommonConfig.spec());
        context.registerConfig(ModConfig.Type.CLIENT, JjaClientConfig.spec());
        // Condition serializer registration is filtered to the recipe serializer registry inside
        // JjaCommonConfigCondition.register.
        context.getModEventBus().addListener(JjaCommonConfigCondition::register);
        // Registered as an instance, so the record's non-static @SubscribeEvent methods are the
        // ones bound.
        context.getModEventBus().register(new CommonConfigListener(invalidations));
    }

    /** Runs the invalidations whenever the common config is loaded or reloaded. */
    private record CommonConfigListener(List<Runnable> invalidations) {
        private CommonConfigListener {
            // Copying fixes the invalidation list after construction.
            invalidations = List.copyOf(invalidations);
        }

        @SubscribeEvent
        public void onConfigLoading(ModConfigEvent.Loading event) {
            invalidateIfCommon(event.getConfig());
        }

        @SubscribeEvent
        public void onConfigReloading(ModConfigEvent.Reloading event) {
            invalidateIfCommon(event.getConfig());
        }

        private void invalidateIfCommon(ModConfig modConfig) {
            // Compared by reference with the common spec, so events for the client spec do not run
            // invalidations.
            if (modConfig.getSpec() == JjaCommonConfig.spec()) {
                // Runs in list order; if one invalidation throws, the ones after it are skipped.
                invalidations.forEach(Runnable::run);
            }
        }
    }
}
