/*
 * Tracks on the client which entities should currently play an attack animation mirrored, and
 * toward which side. update stores, or clears, an entry keyed by entity id with an expiry game
 * time. The query methods look up that id after pruning every expired entry. All calls share one
 * static HashMap.
 */
package com.miravio.jja.combat.animation.client;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

@OnlyIn(Dist.CLIENT)
public final class PhysicalAttackAnimationMirrorClientState {
    private static final int FALLBACK_DURATION_TICKS = 40;
    private static final int DURATION_PADDING_TICKS = 5;
    private static final Map<Integer, MirrorEntry> MIRRORED_ANIMATIONS = new HashMap<>();

    private PhysicalAttackAnimationMirrorClientState() {
    }

    /**
     * Expiry is the current game time plus the resolved duration plus 5 ticks. At time 1000 with a
     * blank name, that is 1000 + 40 + 5 = 1045. The entry stays active through 1045 because expiry
     * uses a strict less-than. A later update for the same id replaces the earlier entry.
     */
    public static void update(int entityId, String animationName, boolean mirrored, boolean mirrorToLeft) {
        if (!mirrored) {
            MIRRORED_ANIMATIONS.remove(entityId);
            return;
        }
        long gameTime = currentGameTime();
        MIRRORED_ANIMATIONS.put(entityId, new MirrorEntry(
                gameTime + resolveDurationTicks(animationName) + DURATION_PADDING_TICKS,
                mirrorToLeft));
    }

    /**
     * The AbstractClientPlayer overloads use the same id lookup as the Entity overloads below.
     */
    public static boolean shouldMirror(AbstractClientPlayer player) {
        return resolveActiveEntry(player) != null;
    }

    public static boolean shouldMirrorToLeft(AbstractClientPlayer player) {
        MirrorEntry entry = resolveActiveEntry(player);
        return entry != null && entry.mirrorToLeft();
    }

    public static boolean shouldMirror(Entity entity) {
        return resolveActiveEntry(entity) != null;
    }

    public static boolean shouldMirrorToLeft(Entity entity) {
        MirrorEntry entry = resolveActiveEntry(entity);
        return entry != null && entry.mirrorToLeft();
    }

    /**
     * A null entity yields no entry. Pruning runs on every lookup, so expired entries leave the
     * map only when something is queried.
     */
    private static MirrorEntry resolveActiveEntry(Entity entity) {
        if (entity == null) {
            return null;
        }
        long gameTime = currentGameTime();
        pruneExpired(gameTime);
        MirrorEntry entry = MIRRORED_ANIMATIONS.get(entity.m_19879_());
        return entry == null || entry.activeUntilGameTime() < gameTime ? null : entry;
    }

    /**
     * A null or blank name skips the lookup and uses 40 ticks. Otherwise the installed port
     * decides, under a fixed namespace, with 40 as its fallback.
     */
    private static int resolveDurationTicks(String animationName) {
        if (animationName == null || animationName.isBlank()) {
            return FALLBACK_DURATION_TICKS;
        }
        return AnimationDurations.resolve("jujutsucraft", animationName, FALLBACK_DURATION_TICKS);
    }

    private static void pruneExpired(long gameTime) {
        Iterator<Map.Entry<Integer, MirrorEntry>> iterator = MIRRORED_ANIMATIONS.entrySet().iterator();
        while (iterator.hasNext()) {
            if (iterator.next().getValue().activeUntilGameTime() < gameTime) {
                iterator.remove();
            }
        }
    }

    /**
     * With no client level loaded, time reads as 0. Entries stored then expire relative to 0 and
     * are pruned on the first lookup once a later level time applies.
     */
    private static long currentGameTime() {
        return Minecraft.m_91087_().f_91073_ == null ? 0L : Minecraft.m_91087_().f_91073_.m_46467_();
    }

    private record MirrorEntry(long activeUntilGameTime, boolean mirrorToLeft) {
    }
}
