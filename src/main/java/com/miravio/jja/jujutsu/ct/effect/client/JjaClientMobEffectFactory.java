/*
 * Builds client MobEffects whose initializeClient hands Forge an icon renderer. The field comment
 * says the MobEffect constructor calls initializeClient, before any subclass field could be set,
 * so create passes the kind through a thread-local that is set only while the constructor runs.
 * RED_FLOWING_SCALE skips this path and gets a fixed-texture renderer.
 */
package com.miravio.jja.jujutsu.ct.effect.client;

import com.miravio.jja.jujutsu.ct.effect.JjaMobEffectFactory;
import com.miravio.jja.jujutsu.ct.effect.RedFlowingScaleMobEffect;

import java.util.Objects;
import java.util.function.Consumer;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraftforge.client.extensions.common.IClientMobEffectExtensions;

/** Builds client-side MobEffects that carry custom icon renderers. */
public final class JjaClientMobEffectFactory {

    // Kind being constructed, read by initializeClient during the MobEffect constructor.
    private static final ThreadLocal<JjaMobEffectFactory.Kind> CONSTRUCTING_KIND =
            new ThreadLocal<>();

    private JjaClientMobEffectFactory() {
    }

    /** Creates one client effect definition for the given kind. */
    public static MobEffect create(final JjaMobEffectFactory.Kind kind) {
        Objects.requireNonNull(kind, "kind");
        // This kind has no catalog entry and would make the cooldown path throw, so it gets its
        // own effect class.
        if (kind == JjaMobEffectFactory.Kind.RED_FLOWING_SCALE) {
            return new RedFlowingScaleClientEffect();
        }

        // A nested create on the same thread would overwrite the kind and then remove it, so the
        // outer constructor would read nothing.
        if (CONSTRUCTING_KIND.get() != null) {
            throw new IllegalStateException(
                    "Nested client MobEffect construction is not supported"
            );
        }
        // Clearing the kind in finally means a constructor that throws, for example because spec
        // has no icon for the kind, leaves no stale kind behind for the next call.
        CONSTRUCTING_KIND.set(kind);
        try {
            return new ClientConfiguredMobEffect(
                    kind.category(),
                    kind.color()
            );
        } finally {
            CONSTRUCTING_KIND.remove();
        }
    }

    /**
     * Outside create the thread-local is empty, so a later initializeClient call fails here with
     * NullPointerException.
     */
    private static IClientMobEffectExtensions currentCooldownRenderer() {
        final JjaMobEffectFactory.Kind kind = Objects.requireNonNull(
                CONSTRUCTING_KIND.get(),
                "Missing client MobEffect construction kind"
        );
        // spec throws for kinds without an icon, so create fails for them while it constructs the
        // effect.
        return CooldownMobEffectIconRenderer.create(
                CooldownIconCatalog.spec(kind)
        );
    }

    private static final class RedFlowingScaleClientEffect
            extends RedFlowingScaleMobEffect {

        @Override
        public void initializeClient(
                final Consumer<IClientMobEffectExtensions> consumer
        ) {
            // A single texture with no cooldown item or cancel mark.
            consumer.accept(
                    UpstreamMobEffectIconRenderer.create(
                            ResourceLocation.fromNamespaceAndPath(
                                    "jujutsucraft",
                                    "textures/mob_effect/death_painting_blood.png"
                            )
                    )
            );
        }
    }


    private static final class ClientConfiguredMobEffect extends MobEffect {

        private ClientConfiguredMobEffect(
                final MobEffectCategory category,
                final int color
        ) {
            super(category, color);
        }

        @Override
        public void initializeClient(
                final Consumer<IClientMobEffectExtensions> consumer
        ) {
            // The kind is read from the thread-local, not stored on the effect, so this only works
            // during construction inside create.
            consumer.accept(currentCooldownRenderer());
        }
    }
}
