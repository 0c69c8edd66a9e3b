/*
 * Handles the Garuda recall skill, stored as 918 in the entity's current-skill value. tryHandle
 * claims the skill on both sides but acts only on the server. There it resets the skill to 0 and
 * looks for the nearest Garuda or Garuda ball in the player's entity reach whose friend number
 * matches. It recalls that entity and then removes the cursed technique effect. Creative players
 * may target any Garuda. For them the friend numbers are matched for the duration of the recall
 * call and restored afterwards.
 */
package com.miravio.jja.jujutsu.ct.jjc.character.tsukumo;

import com.miravio.jja.combat.targeting.LookTargeting;
import com.miravio.jja.jujutsu.ct.jjc.JjcSummonLogic;
import com.miravio.jja.jujutsu.ct.jjc.JjcTechniqueState;
import com.miravio.jja.world.jjc.content.JjcEffect;
import com.miravio.jja.world.jjc.content.JjcEffects;
import com.miravio.jja.world.jjc.entity.JjcEntityKind;
import com.miravio.jja.world.jjc.entity.JjcEntityKinds;
import com.miravio.jja.world.jjc.entity.JjcEntityRelations;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.LevelAccessor;
import net.minecraftforge.common.ForgeMod;

public final class TsukumoGarudaRecallService {
    static final double DEFAULT_ENTITY_REACH = 3.0D;

    private static final String FRIEND_NUM_KEY = "friend_num";

    private TsukumoGarudaRecallService() {
    }

    /**
     * Returns false only for a null entity or any other skill, so other handlers can take it. A
     * client-side call returns true but changes nothing.
     */
    public static boolean tryHandle(LevelAccessor world, double x, double y, double z, Entity entity) {
        if(null == entity) return false;

        RecallResolution resolution = resolveActivation(JjcTechniqueState.currentSkill(entity));
        if(!resolution.handled()) return false;
        if(entity.m_9236_().m_5776_()) return true;

        // The skill is reset before the recall so that it does not stay 918.
        JjcTechniqueState.setCurrentSkill(entity, resolution.nextSkill());

        if(entity instanceof Player player) {
            Entity target = findRecallTarget(player);
            // Without a target the skill is still reset and the effect still removed.
            if(null != target) executeGarudaRecall(target, player);
        }

        if(resolution.removeTechniqueEffect() && entity instanceof LivingEntity living) {
            living.m_21195_(JjcEffects.get(JjcEffect.CURSED_TECHNIQUE));
        }
        return true;
    }

    /**
     * Rounds first, so 917.6 counts as 918 while 918.6 rounds to 919 and does not.
     */
    static RecallResolution resolveActivation(double currentSkill) {
        if((int)Math.round(currentSkill) != 918) return RecallResolution.none();
        return new RecallResolution(true, 0D, true);
    }

    static boolean isOwnerAllowed(double targetFriendNum, double playerFriendNum, boolean creative) {
        // A friend number of 0 never matches, so two unset values (0 and 0) are rejected unless
        // the player is creative.
        return creative || (0D != targetFriendNum && Double.compare(targetFriendNum, playerFriendNum) == 0);
    }

    static boolean isEligibleGaruda(boolean garudaEntity, boolean garudaBallEntity, boolean ownerAllowed) {
        return (garudaEntity || garudaBallEntity) && ownerAllowed;
    }

    /**
     * Returns null when no eligible entity lies within reach along the player's look.
     */
    private static Entity findRecallTarget(Player player) {
        double reach = resolveEntityReach(player);
        LookTargeting.EntityHit<Entity> target = LookTargeting.findNearestEntityInReach(
            player.m_9236_(),
            player,
            reach,
            0D,
            entity -> isEligibleGaruda(entity, player)
        );
        return null == target ? null : target.entity();
    }

    private static double resolveEntityReach(Player player) {
        double reach = DEFAULT_ENTITY_REACH;
        AttributeInstance reachInstance = player.m_21051_(ForgeMod.ENTITY_REACH.get());
        // Falls back to 3 blocks only when the player has no entity-reach attribute. Otherwise the
        // attribute's current value, with modifiers, is used.
        if(null != reachInstance) reach = reachInstance.m_22135_();
        return reach;
    }

    private static boolean isEligibleGaruda(Entity entity, Player player) {
        boolean garudaEntity = JjcEntityKinds.is(entity, JjcEntityKind.GarudaEntity);
        boolean garudaBallEntity = JjcEntityKinds.is(entity, JjcEntityKind.GarudaBallEntity);
        boolean ownerAllowed = isOwnerAllowed(
            JjcEntityRelations.friendNumber(entity),
            JjcEntityRelations.friendNumber(player),
            player.m_150110_().f_35937_
        );
        return isEligibleGaruda(garudaEntity, garudaBallEntity, ownerAllowed);
    }

    private static void executeGarudaRecall(Entity target, Player player) {
        if(!player.m_150110_().f_35937_) {
            JjcSummonLogic.recallGaruda(target, player);
            return;
        }

        // Creative players may recall any Garuda: temporarily give both the same friend number, then restore.
        double originalTargetFriendNum = JjcEntityRelations.friendNumber(target);
        double originalPlayerFriendNum = JjcEntityRelations.friendNumber(player);
        // Picks a shared nonzero number. A target at 5 keeps 5; target 0 and player 7 gives 7;
        // both 0 gives 1.
        double recallFriendNum = 0D != originalTargetFriendNum
            ? originalTargetFriendNum
            : (0D != originalPlayerFriendNum ? originalPlayerFriendNum : 1D);

        target.getPersistentData().m_128347_(FRIEND_NUM_KEY, recallFriendNum);
        player.getPersistentData().m_128347_(FRIEND_NUM_KEY, recallFriendNum);

        try {
            JjcSummonLogic.recallGaruda(target, player);
        } finally {
            player.getPersistentData().m_128347_(FRIEND_NUM_KEY, originalPlayerFriendNum);
            // The player is always restored. The target is restored only if it is still present
            // after the recall.
            if(!target.m_213877_()) target.getPersistentData().m_128347_(FRIEND_NUM_KEY, originalTargetFriendNum);
        }
    }

    /**
     * nextSkill and removeTechniqueEffect matter only when handled is true.
     */
    record RecallResolution(boolean handled, double nextSkill, boolean removeTechniqueEffect) {
        static RecallResolution none() {
            return new RecallResolution(false, 0D, false);
        }
    }
}
