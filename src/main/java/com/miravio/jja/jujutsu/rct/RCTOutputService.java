package com.miravio.jja.jujutsu.rct;

import com.miravio.jja.jujutsu.body.BodyHealthHealContext;
import com.miravio.jja.jujutsu.rct.state.RCTStateRepository;

import java.util.List;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;

/**
 * RCT output: positive energy sent out heals the living around the caster and burns cursed
 * spirits.
 */
public final class RCTOutputService {
    private static final double OUTPUT_RANGE = 4.0D;

    private RCTOutputService() {
    }

    /**
     * One output pulse from a player to every valid target in range. Returns how many targets it
     * reached; each counts as one applied output tick for cost and fatigue.
     */
    public static int applyPlayerOutput(Level level, ServerPlayer player) {
        if (level == null || player == null || level.m_5776_()) {
            return 0;
        }
        List<LivingEntity> candidates = level.m_6443_(
                LivingEntity.class,
                player.m_20191_().m_82400_(OUTPUT_RANGE),
                candidate -> candidate != player && candidate.m_6084_());
        int applied = 0;
        for (LivingEntity target : candidates) {
            if (isTarget(player, target) && applyOutputFromCaster(player, target)) {
                applied++;
            }
        }
        return applied;
    }

    /**
     * Cursed spirits take damage; everyone else is healed, if hurt. Returns whether anything was
     * applied.
     */
    public static boolean applyOutputFromCaster(LivingEntity caster, LivingEntity target) {
        if (caster == null || !RCTContextService.canReceiveRctOutput(target) || caster.m_9236_().m_5776_()) {
            return false;
        }
        if (RCTMath.isCursedSpirit(target)) {
            double damage = RCTOutputContextService.resolveCursedSpiritOutputDamageAmount(caster, target);
            return damage > 0.0D && target.m_6469_(caster instanceof Player player
                    ? caster.m_269291_().m_269075_(player)
                    : caster.m_269291_().m_269333_(caster), (float) damage);
        }
        if (RCTHealGate.isRctFullyHealed(target)) {
            return false;
        }
        double heal = RCTOutputContextService.resolveOutputDamageAmount(caster, target);
        return heal > 0.0D && RCTEffectSupport.applyJjcHealthDelta(target, heal,
                BodyHealthHealContext.genericJjcHeal(RCTEffectSupport.canOutputRctRestoreZeroParts(caster)));
    }

    private static boolean isTarget(ServerPlayer caster, LivingEntity target) {
        boolean cursedSpirit = RCTMath.isCursedSpirit(target);
        if (target instanceof Player) {
            return RCTOutputTargetPolicy.shouldTargetPlayer(
                    RCTStateRepository.hasAttackTarget(caster, target.m_20148_()), cursedSpirit);
        }
        boolean hostile = target instanceof Mob mob && mob.m_5448_() == caster;
        return RCTOutputTargetPolicy.shouldTargetEntity(cursedSpirit, hostile);
    }
}
