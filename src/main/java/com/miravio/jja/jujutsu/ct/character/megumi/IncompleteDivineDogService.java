package com.miravio.jja.jujutsu.ct.character.megumi;

import com.miravio.jja.jujutsu.ct.character.megumi.network.JjaIncompleteDivineDogVisualMessage;
import com.miravio.jja.network.ServerPlayTransport;
import com.miravio.jja.world.jjc.entity.JjcEntityType;
import com.miravio.jja.world.jjc.entity.JjcEntityTypes;
import com.miravio.jja.world.persistence.EntityPersistentData;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import javax.annotation.Nullable;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;

/**
 * Incomplete manifestation of the Divine Dogs: a dog called by its command while none is out
 * manifests incomplete, at half health and half attack, once the owner holds the unlock.
 */
public final class IncompleteDivineDogService {
    private static final int DIVINE_DOG_WHITE_SELECT = 5;
    private static final int DIVINE_DOG_BLACK_SELECT = 6;
    /** An intent older than this no longer applies to a spawning dog. */
    private static final long INTENT_WINDOW_TICKS = 100L;
    private static final float INCOMPLETE_RATIO = 0.5F;

    /** Latest command intent per owner, runtime only. */
    private static final Map<UUID, Intent> INTENTS = new ConcurrentHashMap<>();

    private IncompleteDivineDogService() {
    }

    public static void captureSummonIntent(ServerPlayer owner, int selectId) {
        if (owner != null && (selectId == DIVINE_DOG_WHITE_SELECT || selectId == DIVINE_DOG_BLACK_SELECT)) {
            INTENTS.put(owner.m_20148_(), new Intent(selectId, owner.m_9236_().m_46467_()));
        }
    }

    /** Runs before the dog enters the level: a matching, recent intent makes it incomplete. */
    public static void prepareSpawn(@Nullable Entity owner, @Nullable Entity summon) {
        if (!(owner instanceof ServerPlayer player) || !isDivineDog(summon)) {
            return;
        }
        Intent intent = INTENTS.remove(player.m_20148_());
        boolean incomplete = intent != null
                && player.m_9236_().m_46467_() - intent.gameTime() <= INTENT_WINDOW_TICKS
                && intent.selectId() == (JjcEntityTypes.is(summon, JjcEntityType.DIVINE_DOG_WHITE)
                        ? DIVINE_DOG_WHITE_SELECT : DIVINE_DOG_BLACK_SELECT)
                && MegumiShadowProgressionService.hasIncompleteManifestationUnlock(player);
        if (!incomplete) {
            return;
        }
        EntityPersistentData.set(summon, MegumiEntityData.INCOMPLETE_DIVINE_DOG, true);
        maintainState(summon);
    }

    public static boolean isIncomplete(@Nullable Entity summon) {
        return summon != null && EntityPersistentData.get(summon, MegumiEntityData.INCOMPLETE_DIVINE_DOG);
    }

    /** Keeps an incomplete dog at no more than half its max health. */
    public static void maintainState(@Nullable Entity summon) {
        if (summon instanceof LivingEntity living && isIncomplete(living)) {
            float cap = living.m_21233_() * INCOMPLETE_RATIO;
            if (living.m_21223_() > cap) {
                living.m_21153_(cap);
            }
        }
    }

    public static double resolveAttackDamage(@Nullable Entity summon, double original) {
        return isIncomplete(summon) ? original * INCOMPLETE_RATIO : original;
    }

    /** Tells clients tracking the dog whether to draw it incomplete. */
    public static void syncVisualState(@Nullable Entity summon) {
        if (summon != null && !summon.m_9236_().m_5776_()) {
            ServerPlayTransport.sendToTrackingEntityAndSelf(summon,
                    new JjaIncompleteDivineDogVisualMessage(summon.m_20148_(), isIncomplete(summon)));
        }
    }

    private static boolean isDivineDog(@Nullable Entity entity) {
        return entity != null && (JjcEntityTypes.is(entity, JjcEntityType.DIVINE_DOG_WHITE)
                || JjcEntityTypes.is(entity, JjcEntityType.DIVINE_DOG_BLACK));
    }

    private record Intent(int selectId, long gameTime) {
    }
}
