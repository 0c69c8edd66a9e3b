/*
 * Runs on the server for each player. tick awards the levitation and teleport advancements through
 * GojoTeleportRules, slows falling while levitation applies, and drops stale charges. While skill
 * 216 is held, tryHandleTeleportTechnique grows a per-player charge count. onTeleportKeyReleased
 * consumes that charge, teleports along the view if a target is found, records a cooldown end time
 * and ends the skill. The two UUID-keyed maps are the state shared by these calls, and
 * canStartSelectedTeleportTechnique reads the cooldown map to block a restart.
 */
package com.miravio.jja.jujutsu.ct.character.gojo;

import com.miravio.jja.jujutsu.ct.jjc.JjcTechniqueState;
import com.miravio.jja.jujutsu.progression.PlayerAdvancementService;
import com.miravio.jja.jujutsu.progression.grade.SorcererGradeTier;
import com.miravio.jja.jujutsu.rct.RCTAdvancementHelper;
import com.miravio.jja.player.jjc.JjcPlayerState;
import com.miravio.jja.player.jjc.JjcPlayerStates;
import com.miravio.jja.world.jjc.content.JjcEffect;
import com.miravio.jja.world.jjc.content.JjcEffects;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import javax.annotation.Nullable;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.phys.Vec3;

/**
 * Gojo's levitation and teleport spells: unlocking them, hovering while Infinity is up, and the
 * charged teleport of skill 216 that fires when the technique key is released.
 */
public final class GojoTeleportProgression {
    public static final ResourceLocation LEVITATION_ADVANCEMENT_ID =
            ResourceLocation.fromNamespaceAndPath("jja", "skill_gojo_levitation");
    public static final ResourceLocation TELEPORT_ADVANCEMENT_ID =
            ResourceLocation.fromNamespaceAndPath("jja", "skill_gojo_teleport");
    /**
     * Skill id of technique 2 with selection 16, the only skill the charge and release paths act
     * on.
     */
    static final int TELEPORT_SKILL_ID = 216;
    /**
     * Counted in level game time. The cooldown starts only after a teleport that found a target.
     */
    static final long TELEPORT_COOLDOWN_TICKS = 100L;
    /**
     * Downward speeds steeper than this are clamped: a motion of -0.3 becomes -0.04, while -0.02
     * or any upward motion stays as it is.
     */
    private static final double HOVER_FALL_SPEED = -0.04D;

    /** Charged ticks of the teleport in progress, per player. Runtime only. */
    private static final Map<UUID, Integer> CHARGE_TICKS = new ConcurrentHashMap<>();
    /** Game time at which each player's teleport cooldown ends. Runtime only. */
    private static final Map<UUID, Long> COOLDOWN_UNTIL = new ConcurrentHashMap<>();

    private GojoTeleportProgression() {
    }

    /** Per-tick unlocks, hover, and dropping a charge whose skill has ended. */
    public static void tick(@Nullable Entity entity) {
        if (!(entity instanceof ServerPlayer player)) {
            return;
        }
        JjcPlayerState state = JjcPlayerStates.find(player);
        // The technique and Six Eyes state are read once and reused by both unlock checks.
        boolean gojo = isGojo(state);
        boolean sixEyes = hasSixEyes(player, state);
        // Levitation needs the grade 1 advancement. The teleport below needs the special grade
        // plus the RCTAdvancementHelper.RCT_1_ID advancement.
        if (GojoTeleportRules.shouldAwardLevitation(gojo, sixEyes,
                PlayerAdvancementService.has(player, SorcererGradeTier.GRADE_1.advancementId()))) {
            PlayerAdvancementService.award(player, LEVITATION_ADVANCEMENT_ID);
        }
        if (GojoTeleportRules.shouldAwardTeleport(gojo, sixEyes,
                PlayerAdvancementService.has(player, SorcererGradeTier.SPECIAL.advancementId()),
                PlayerAdvancementService.has(player, RCTAdvancementHelper.RCT_1_ID))) {
            PlayerAdvancementService.award(player, TELEPORT_ADVANCEMENT_ID);
        }
        if (GojoTeleportRules.shouldApplyLevitation(gojo, PlayerAdvancementService.has(player, LEVITATION_ADVANCEMENT_ID),
                isLevitationActive(player)) && !player.m_20096_()) {
            Vec3 motion = player.m_20184_();
            if (motion.f_82480_ < HOVER_FALL_SPEED) {
                player.m_20334_(motion.f_82479_, HOVER_FALL_SPEED, motion.f_82481_);
            }
            player.f_19789_ = 0.0F;
        }
        // Runs last in each tick, so a charge is discarded as soon as the current skill or
        // teleport eligibility no longer lets it be kept, for example when the skill has ended.
        if (!GojoTeleportRules.shouldKeepCharge(JjcTechniqueState.currentSkillId(player), canUseTeleport(player))) {
            CHARGE_TICKS.remove(player.m_20148_());
        }
    }

    /** Runs each tick the teleport technique is held: adds one charged tick. */
    public static void tryHandleTeleportTechnique(LevelAccessor world, double x, double y, double z, @Nullable Entity entity) {
        if (!(entity instanceof ServerPlayer player) || JjcTechniqueState.currentSkillId(player) != TELEPORT_SKILL_ID) {
            return;
        }
        JjcPlayerState state = JjcPlayerStates.find(player);
        // The charge only grows while the player is Gojo, owns the spell and has Infinity active.
        // The final flag is always true here.
        if (!GojoTeleportRules.shouldCharge(isGojo(state), PlayerAdvancementService.has(player, TELEPORT_ADVANCEMENT_ID),
                isLevitationActive(player), true)) {
            return;
        }
        // The first held tick inserts 1 without calling the merger. Later ticks add 1 and are
        // clamped through GojoTeleportRules.
        CHARGE_TICKS.merge(player.m_20148_(), 1,
                (current, added) -> GojoTeleportRules.clampChargeTicks(current + added));
    }

    /** Fires a charged teleport along the view, then ends the skill and starts the cooldown. */
    public static void onTeleportKeyReleased(@Nullable Entity entity) {
        if (!(entity instanceof ServerPlayer player) || !(player.m_9236_() instanceof ServerLevel level)) {
            return;
        }
        int skillId = JjcTechniqueState.currentSkillId(player);
        // The charge is removed before any check, so a rejected release still makes the next hold
        // start from zero. A missing entry counts as 0 ticks.
        Integer charge = CHARGE_TICKS.remove(player.m_20148_());
        int chargeTicks = charge == null ? 0 : charge;
        if (!GojoTeleportRules.shouldPerformOnRelease(skillId, chargeTicks, canUseTeleport(player))) {
            return;
        }
        // The scan distance comes from the charge ticks via GojoTeleportRules.
        Vec3 target = GojoTeleportTargeting.resolveTarget(level, player, player.m_146892_(), player.m_20154_(),
                GojoTeleportRules.scanDistance(chargeTicks));
        // Without a target nothing moves and no cooldown starts, yet the skill is still ended
        // below.
        if (target != null) {
            player.m_20256_(Vec3.f_82478_);
            player.f_19789_ = 0.0F;
            player.m_8999_(level, target.f_82479_, target.f_82480_, target.f_82481_, player.m_146908_(), player.m_146909_());
            // Example: a teleport at game time 1000 stores 1100, and isTeleportOnCooldown stays
            // true up to 1099.
            COOLDOWN_UNTIL.put(player.m_20148_(), level.m_46467_() + TELEPORT_COOLDOWN_TICKS);
        }
        JjcTechniqueState.setCurrentSkill(player, 0.0D);
        player.m_21195_(JjcEffects.get(JjcEffect.CURSED_TECHNIQUE));
    }

    /** Only skill 216 is gated, and only by the teleport cooldown. */
    public static boolean canStartSelectedTeleportTechnique(@Nullable LivingEntity entity, int skillId) {
        // A null entity counts as off cooldown.
        return GojoTeleportRules.canStartSelected(skillId, entity != null && isTeleportOnCooldown(entity));
    }

    /** The teleport command needs the Gojo technique, Six Eyes and the teleport spell. */
    public static boolean canUseTeleportCommand(@Nullable ServerPlayer player) {
        if (player == null) {
            return false;
        }
        JjcPlayerState state = JjcPlayerStates.find(player);
        // Unlike canUseTeleport, this check ignores levitation and the cooldown.
        return isGojo(state) && hasSixEyes(player, state) && PlayerAdvancementService.has(player, TELEPORT_ADVANCEMENT_ID);
    }

    static boolean hasTeleportSpell(@Nullable Entity entity) {
        return entity instanceof ServerPlayer player && PlayerAdvancementService.has(player, TELEPORT_ADVANCEMENT_ID);
    }

    private static boolean canUseTeleport(ServerPlayer player) {
        JjcPlayerState state = JjcPlayerStates.find(player);
        // Gathers every condition the release and tick paths need, cooldown included, so a player
        // on cooldown can neither keep nor fire a charge.
        return GojoTeleportRules.shouldAllowTeleport(isGojo(state), hasSixEyes(player, state),
                PlayerAdvancementService.has(player, TELEPORT_ADVANCEMENT_ID), isLevitationActive(player),
                isTeleportOnCooldown(player));
    }

    private static boolean isTeleportOnCooldown(Entity entity) {
        Long until = COOLDOWN_UNTIL.get(entity.m_20148_());
        // A player with no entry, or with an expired one, is off cooldown. Expired entries stay in
        // the map.
        return until != null && entity.m_9236_().m_46467_() < until;
    }

    private static boolean isGojo(@Nullable JjcPlayerState state) {
        return state != null && GojoTeleportRules.isGojoTechnique(state.PlayerCurseTechnique, state.PlayerCurseTechnique2);
    }

    private static boolean hasSixEyes(LivingEntity entity, @Nullable JjcPlayerState state) {
        // Either the stored flag or an active Six Eyes effect is enough.
        return (state != null && state.FlagSixEyes) || entity.m_21023_(JjcEffects.get(JjcEffect.SIX_EYES));
    }

    /** Levitation is carried by Infinity. */
    private static boolean isLevitationActive(LivingEntity entity) {
        return entity.m_21023_(JjcEffects.get(JjcEffect.INFINITY_EFFECT));
    }
}
