/*
 * Contract for a per-player twinned-body animation backend: play starts a named animation,
 * optionally upper-body masked and looping; apply poses a model at a partial tick; tick advances
 * time; clear and clearAll drop state.
 */
package com.miravio.jja.jujutsu.trait.twinnedbody.client;

import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.player.AbstractClientPlayer;

public interface TwinnedBodyAnimationPort {
    boolean play(AbstractClientPlayer player, String animationName, boolean upperBodyMask, boolean loop);

    boolean isActive(@Nullable AbstractClientPlayer player);

    boolean suppressesMainArms(@Nullable AbstractClientPlayer player);

    void apply(AbstractClientPlayer player, HumanoidModel<?> model, float partialTicks);

    void tick();

    void clear(@Nullable UUID entityId);

    void clearAll();
}
