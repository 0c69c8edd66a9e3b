package com.miravio.jja.jujutsu.ct.character.naoya;

import com.miravio.jja.world.jjc.entity.JjcEntityRelations;

import javax.annotation.Nullable;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.LevelAccessor;

/**
 * Fast frame generation for Projection Sorcery: owned frames advance one extra step per AI tick,
 * a finished run readies one instant air-freeze, and freezes never land on frames or on the
 * caster's own summons.
 */
public final class NaoyaProjectionFrameRuntime {
    private NaoyaProjectionFrameRuntime() {
    }

    /** Per AI tick of a frame (or its owner): advances the first pending owned frame once more. */
    public static void accelerateProjectionFrames(LevelAccessor world, @Nullable Entity entity) {
        if (!(world instanceof ServerLevel level)) {
            return;
        }
        ServerPlayer owner = resolveOwner(level, entity);
        if (owner == null || !NaoyaFrameGenerationSettings.isEnabled(owner)) {
            return;
        }
        Entity pending = NaoyaProjectionFrameIndex.findFirstPending(level, owner);
        if (pending != null) {
            pending.getPersistentData().m_128347_("cnt5", pending.getPersistentData().m_128459_("cnt5") + 1.0D);
        }
        NaoyaFrameGenerationSettings.updateReadiness(owner, pending == null);
    }

    /** A readied run is spent on the explode-air cast: its frames are used up and the wind-up skipped. */
    public static void completeFastAirFreezeSetup(LevelAccessor world, @Nullable Entity entity) {
        if (!(world instanceof ServerLevel level) || !(entity instanceof ServerPlayer owner)
                || !NaoyaFrameGenerationSettings.isEnabled(owner)
                || !NaoyaFrameGenerationSettings.consumeReady(owner)) {
            return;
        }
        NaoyaProjectionFrameIndex.discardOwned(level, owner);
        owner.getPersistentData().m_128347_("cnt1", Math.max(owner.getPersistentData().m_128459_("cnt1"), 20.0D));
    }

    /** Frames themselves and summons owned by the caster are never frozen. */
    public static boolean shouldSkipProjectionFreezeEffect(@Nullable Entity source, @Nullable LivingEntity target,
            @Nullable MobEffectInstance effectInstance) {
        if (target == null || effectInstance == null) {
            return false;
        }
        return NaoyaProjectionFrameIndex.isProjectionFrameEntity(target)
                || (source != null && target != source && source.m_20149_().equals(JjcEntityRelations.ownerUuid(target)));
    }

    /** A freeze cast while a run is in progress takes the pending readiness away. */
    public static void handleProjectionFreezeEffectApplied(LevelAccessor world, @Nullable Entity source,
            @Nullable LivingEntity target, @Nullable MobEffectInstance effectInstance, boolean jjcApplied) {
        if (jjcApplied && source instanceof ServerPlayer owner && !world.m_5776_()) {
            NaoyaFrameGenerationSettings.updateReadiness(owner, false);
        }
    }

    /** With fast generation, the follow lock ends as soon as no owned frame is pending. */
    public static boolean jjaShouldKeepProjectionFollowLocked(@Nullable Entity entity, boolean originalReturnValue) {
        if (!originalReturnValue || !(entity instanceof ServerPlayer owner)
                || !NaoyaFrameGenerationSettings.isEnabled(owner)
                || !(owner.m_9236_() instanceof ServerLevel level)) {
            return originalReturnValue;
        }
        return NaoyaProjectionFrameIndex.findFirstPending(level, owner) != null;
    }

    @Nullable
    private static ServerPlayer resolveOwner(ServerLevel level, @Nullable Entity entity) {
        if (entity instanceof ServerPlayer player) {
            return player;
        }
        if (entity == null) {
            return null;
        }
        return JjcEntityRelations.resolve(level, entity.getPersistentData().m_128461_("OWNER_UUID")) instanceof ServerPlayer player
                ? player : null;
    }
}
