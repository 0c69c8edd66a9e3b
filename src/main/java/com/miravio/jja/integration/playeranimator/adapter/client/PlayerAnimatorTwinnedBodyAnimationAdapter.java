/*
 * Keeps at most one Twinned Body keyframe playback per player, keyed by UUID, and drives it
 * through Player Animator. play creates or keeps a player's entry, tick advances every entry once
 * and drops those that have finished, apply poses three parts of a humanoid model from that entry
 * for a render frame, and clear or clearAll discard entries early. isActive and suppressesMainArms
 * read the same map and check the playback itself, so they turn false as soon as it finishes, even
 * before tick removes the entry.
 */
package com.miravio.jja.integration.playeranimator.adapter.client;

import com.miravio.jja.jujutsu.trait.twinnedbody.client.TwinnedBodyAnimationPort;

import dev.kosmx.playerAnim.api.layered.KeyframeAnimationPlayer;
import dev.kosmx.playerAnim.core.data.KeyframeAnimation;
import dev.kosmx.playerAnim.impl.animation.AnimationApplier;
import dev.kosmx.playerAnim.minecraftApi.PlayerAnimationRegistry;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.resources.ResourceLocation;

/** Player Animator adapter for Twinned Body animations, tracked per player. */
public final class PlayerAnimatorTwinnedBodyAnimationAdapter
        implements TwinnedBodyAnimationPort {
    private final Map<UUID, PlaybackState> animations = new HashMap<>();

    @Override
    public boolean play(AbstractClientPlayer player, String animationName,
                        boolean restart,
                        boolean suppressMainArms) {
        // Animations are looked up only in the jujutsucraft namespace; an unknown name returns
        // false and leaves any running playback for this player as it was.
        final var animation = PlayerAnimationRegistry.getAnimation(
                ResourceLocation.fromNamespaceAndPath("jujutsucraft", animationName));
        if (animation == null) {
            return false;
        }
        final var current = this.animations.get(player.m_20148_());
        // An active playback is kept unless restart is set, and then the new suppressMainArms is
        // ignored too: calling with restart false and suppressMainArms true while an earlier
        // playback without suppression runs leaves the arms unsuppressed.
        if (restart || current == null || !current.animation.isActive()) {
            this.animations.put(player.m_20148_(), new PlaybackState(
                    new KeyframeAnimationPlayer(animation), suppressMainArms));
        }
        return true;
    }

    @Override
    public boolean isActive(@Nullable AbstractClientPlayer player) {
        final var state = player == null ? null : this.animations.get(player.m_20148_());
        return state != null && state.animation.isActive();
    }

    @Override
    public boolean suppressesMainArms(@Nullable AbstractClientPlayer player) {
        final var state = player == null ? null : this.animations.get(player.m_20148_());
        return state != null && state.animation.isActive() && state.suppressMainArms;
    }

    @Override
    public void apply(AbstractClientPlayer player, HumanoidModel<?> body,
                      float partialTick) {
        final var state = this.animations.get(player.m_20148_());
        if (state == null || !state.animation.isActive()) {
            return;
        }
        // A fresh applier wraps the stored player each frame and is given partialTick for the
        // in-between pose; the player itself is only advanced in tick.
        final var applier = new AnimationApplier(state.animation);
        applier.setTickDelta(partialTick);
        final var data = state.animation.getData();
        // Each model part is matched to the first of its two part names that the animation data
        // contains; a part found under neither name is left as it is.
        applyFirstAvailable(applier, data, body.f_102810_, "body", "torso");
        applyFirstAvailable(
                applier, data, body.f_102811_, "right_arm", "rightArm");
        applyFirstAvailable(
                applier, data, body.f_102812_, "left_arm", "leftArm");
    }

    @Override
    public void tick() {
        // Removing through the iterator lets finished entries be dropped during the loop without a
        // ConcurrentModificationException.
        final var iterator = this.animations.entrySet().iterator();
        while (iterator.hasNext()) {
            final var state = iterator.next().getValue();
            state.animation.tick();
            if (!state.animation.isActive()) {
                iterator.remove();
            }
        }
    }

    @Override
    public void clear(@Nullable UUID playerId) {
        if (playerId != null) this.animations.remove(playerId);
    }

    @Override
    public void clearAll() {
        this.animations.clear();
    }

    private static void applyFirstAvailable(AnimationApplier applier,
                                            KeyframeAnimation data,
                                            ModelPart part,
                                            String first,
                                            String second) {
        if (data.getPartOptional(first).isPresent()) {
            applier.updatePart(first, part);
        } else if (data.getPartOptional(second).isPresent()) {
            applier.updatePart(second, part);
        }
    }

    private record PlaybackState(KeyframeAnimationPlayer animation,
                                 boolean suppressMainArms) {
    }
}
