package com.miravio.jja.jujutsu.ce.fbe;

import java.util.Objects;

import javax.annotation.Nullable;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;

/**
 * Falling Blossom Emotion is unlocked by its mastery advancement, which players earn by
 * witnessing it. Until install runs nothing is unlocked and witnessing does nothing.
 */
public final class FallingBlossomEmotionProgression {
    public static final ResourceLocation MASTERY_ID = ResourceLocation.fromNamespaceAndPath("jja", "mastery_falling_blossom_emotion");

    private static Access access = new Access() {
        @Override
        public boolean hasAdvancement(ServerPlayer player, ResourceLocation advancementId) {
            return false;
        }

        @Override
        public void witness(Entity source) {
        }
    };

    private FallingBlossomEmotionProgression() {
    }

    public static void install(Access value) {
        access = Objects.requireNonNull(value, "access");
    }

    public static boolean hasUnlocked(@Nullable ServerPlayer player) {
        return player != null && access.hasAdvancement(player, MASTERY_ID);
    }

    /**
     * Called on each active tick of the effect; the installed access decides who witnesses it.
     */
    public static void witness(@Nullable Entity source) {
        access.witness(source);
    }

    public interface Access {
        boolean hasAdvancement(ServerPlayer player, ResourceLocation advancementId);

        void witness(Entity source);
    }
}
