package com.miravio.jja.jujutsu.trait.sixeyes;

import com.miravio.jja.jujutsu.body.BodyHealthDisplay;
import com.miravio.jja.jujutsu.ce.JjaCEAccountingService;
import com.miravio.jja.player.jjc.JjcPlayerState;
import com.miravio.jja.player.jjc.JjcPlayerStates;
import com.miravio.jja.world.jjc.content.JjcEffect;
import com.miravio.jja.world.jjc.content.JjcEffects;
import com.miravio.jja.world.jjc.entity.JjcEntityRelations;

import java.util.List;
import java.util.Locale;

import javax.annotation.Nullable;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;

/**
 * Six Eyes overlay for the viewer's own summons. The server picks the owned summon the viewer
 * looks at and fills the overlay lines; the client keeps the announced target while it fades.
 */
public final class SixEyesOverlayService {
    private static final double LOOK_RANGE = 24.0D;
    /**
     * Cosine of the widest angle between the view and the summon that still counts as looking.
     */
    private static final double LOOK_COSINE = 0.97D;
    private static final List<String> DATA_KEYS = List.of("DataSixEyes1", "DataSixEyes2", "DataSixEyes3", "DataSixEyes4");

    private static int clientTargetEntityId = -1;
    private static int clientFadeTicksRemaining;
    private static int clientFadeTicksMaximum;

    private SixEyesOverlayService() {
    }

    /**
     * The closest-to-centre owned living summon the viewer looks at, for viewers with Six Eyes.
     */
    @Nullable
    public static LivingEntity resolveOwnedSummonTarget(ServerPlayer player) {
        if (player == null || !hasSixEyes(player)) {
            return null;
        }
        Vec3 eye = player.m_146892_();
        Vec3 look = player.m_20154_();
        LivingEntity best = null;
        double bestCosine = LOOK_COSINE;
        for (LivingEntity candidate : player.m_9236_().m_6443_(LivingEntity.class,
                player.m_20191_().m_82400_(LOOK_RANGE), candidate -> candidate != player && candidate.m_6084_())) {
            if (JjcEntityRelations.rootOwner(player.m_9236_(), candidate) != player) {
                continue;
            }
            Vec3 toCandidate = candidate.m_20182_().m_82520_(0.0D, candidate.m_20206_() * 0.5D, 0.0D).m_82546_(eye);
            double distance = toCandidate.m_82553_();
            if (distance <= 0.0D || distance > LOOK_RANGE) {
                continue;
            }
            double cosine = toCandidate.m_82490_(1.0D / distance).m_82526_(look);
            if (cosine > bestCosine) {
                bestCosine = cosine;
                best = candidate;
            }
        }
        return best;
    }

    /**
     * Writes the overlay lines for the target into the viewer's data and sends its body health.
     */
    public static void prepareOwnedSummonOverlayTarget(ServerPlayer player, LivingEntity target) {
        for (String key : DATA_KEYS) {
            player.getPersistentData().m_128359_(key, serializeDataLine(target, key));
        }
        syncBodyHealthDisplayState(player, target);
    }

    public static void syncBodyHealthDisplayState(ServerPlayer viewer, LivingEntity target) {
        if (viewer != null && target != null) {
            BodyHealthDisplay.syncTo(viewer, target);
        }
    }

    /**
     * One overlay line as component JSON: 1 name, 2 body health, 3 cursed energy, 4 health total.
     */
    public static String serializeDataLine(LivingEntity target, String key) {
        String text = switch (key) {
            case "DataSixEyes1" -> target.m_7755_().getString();
            case "DataSixEyes2" -> BodyHealthDisplay.formatHealth(target);
            case "DataSixEyes3" -> "CE: " + Math.round(JjaCEAccountingService.resolveEffectivePower(target, 0.0D));
            default -> String.format(Locale.ROOT, "%.1f / %.1f", target.m_21223_(), target.m_21233_());
        };
        return Component.Serializer.m_130703_(Component.m_237113_(text));
    }

    public static void applyOwnedSummonTarget(int entityId, int fadeTicksRemaining, int fadeTicksMaximum) {
        clientTargetEntityId = entityId;
        clientFadeTicksRemaining = Math.max(0, fadeTicksRemaining);
        clientFadeTicksMaximum = Math.max(0, fadeTicksMaximum);
    }

    public static void clearOwnedSummonTarget() {
        clientTargetEntityId = -1;
        clientFadeTicksRemaining = 0;
        clientFadeTicksMaximum = 0;
    }

    /**
     * True for the local player while an owned summon target is announced and not faded out.
     */
    public static boolean shouldDisplayOwnedSummonOverlay(@Nullable Entity entity) {
        return entity instanceof Player && clientTargetEntityId >= 0 && clientFadeTicksRemaining > 0;
    }

    /**
     * Fades the announced target; it clears once faded or gone from the level.
     */
    public static void tickClientOverlay(@Nullable Player player) {
        if (clientTargetEntityId < 0) {
            return;
        }
        if (player == null || player.m_9236_().m_6815_(clientTargetEntityId) == null || --clientFadeTicksRemaining <= 0) {
            clearOwnedSummonTarget();
        }
    }

    public static void resetClientOverlay(@Nullable Player player) {
        clearOwnedSummonTarget();
    }

    static int clientFadeTicksMaximum() {
        return clientFadeTicksMaximum;
    }

    private static boolean hasSixEyes(ServerPlayer player) {
        MobEffect sixEyes = JjcEffects.get(JjcEffect.SIX_EYES);
        if (sixEyes != null && player.m_21023_(sixEyes)) {
            return true;
        }
        JjcPlayerState state = JjcPlayerStates.find(player);
        return state != null && state.FlagSixEyes;
    }
}
