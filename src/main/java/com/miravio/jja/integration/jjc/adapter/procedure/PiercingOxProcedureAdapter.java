/*
 * Runs a summoned entity's straight charge across repeated calls to execute, keeping every piece
 * of state in the entity's persistent data. The counter cnt1 and the phase value cnt2 gate the
 * start: a waiting phase, then a five-call delay, then begin locks a unit horizontal direction
 * toward the resolved target. Each later call goes through tickAcceleration, which adds the real
 * distance moved, raises speed by 0.3, and sweeps the path for an attackable living entity. A hit
 * deals damage scaled by distance travelled; a lost, dead or passed target or a blocked path ends
 * the charge through finish.
 */
package com.miravio.jja.integration.jjc.adapter.procedure;

import com.miravio.jja.combat.targeting.JjcTargeting;
import com.miravio.jja.jujutsu.ct.character.megumi.PiercingOxChargeMath;
import com.miravio.jja.world.jjc.entity.JjcEntityRelations;

import java.util.Comparator;

import javax.annotation.Nullable;

import net.mcreator.jujutsucraft.procedures.RangeAttackProcedure;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public final class PiercingOxProcedureAdapter {
    /**
     * Every key below is written by begin and removed by finish, so they exist only while a charge
     * is running.
     */
    private static final String ACTIVE = "jjaPiercingOxAcceleration";
    private static final String DIRECTION_X = "jjaPiercingOxDirectionX";
    private static final String DIRECTION_Z = "jjaPiercingOxDirectionZ";
    private static final String SPEED = "jjaPiercingOxSpeed";
    private static final String DISTANCE = "jjaPiercingOxDistance";
    private static final String LAST_X = "jjaPiercingOxLastX";
    private static final String LAST_Z = "jjaPiercingOxLastZ";
    private static final String ORIGINAL_STEP = "jjaPiercingOxOriginalStep";

    private PiercingOxProcedureAdapter() {
    }

    public static boolean execute(LevelAccessor world, double x, double y, double z, @Nullable Entity ox) {
        // Every path through execute returns true; this guard returns before cnt1 is touched.
        if (ox == null || ox.m_9236_().m_5776_()) {
            return true;
        }
        CompoundTag data = ox.getPersistentData();
        // cnt1 counts calls and is raised before any check, so both the 200-call limit and the
        // five-call delay include this call.
        data.m_128347_("cnt1", data.m_128459_("cnt1") + 1.0);
        // cnt2 == 0: still falling after being summoned
        if (data.m_128459_("cnt2") == 0.0) {
            if (ox.m_20096_()) {
                // Resetting here makes the delay below count from the phase switch: the next four
                // calls see cnt1 at 1 to 4 and return, and the fifth goes on.
                data.m_128347_("cnt1", 0.0);
                data.m_128347_("cnt2", 1.0);
            } else if (data.m_128459_("cnt1") > 200.0) {
                finish(ox);
            }
            return true;
        }
        if (data.m_128459_("cnt1") < 5.0) {
            return true;
        }
        // begin runs only while ACTIVE is absent; finish clears ACTIVE but leaves cnt1 and cnt2,
        // so a later call with a valid target starts a new charge.
        if (!data.m_128471_(ACTIVE) && !begin(ox)) {
            finish(ox);
            return true;
        }
        // Right after a successful begin, LAST_X and LAST_Z equal the current position, so this
        // first tick adds zero distance.
        tickAcceleration(world, ox);
        return true;
    }

    /**
     * Public wrappers over PiercingOxChargeMath; only damageForDistance is used inside this class.
     */
    public static double speedAfterTicks(int ticks) {
        return PiercingOxChargeMath.speedAfterTicks(ticks);
    }

    public static double distanceAfterTicks(int ticks) {
        return PiercingOxChargeMath.distanceAfterTicks(ticks);
    }

    public static double damageForDistance(double distance) {
        return PiercingOxChargeMath.damageForDistance(distance);
    }

    /**
     * Returns false when there is no living target with m_6084_ true or no usable direction, and
     * execute then calls finish.
     */
    private static boolean begin(Entity ox) {
        Entity target = resolveTarget(ox);
        if (!(target instanceof LivingEntity) || !target.m_6084_()) {
            return false;
        }
        Vec3 horizontal = new Vec3(target.m_20185_() - ox.m_20185_(), 0.0, target.m_20189_() - ox.m_20189_());
        // Fall back to the look direction when standing on top of the target
        if (horizontal.m_82556_() < 1e-08) {
            horizontal = new Vec3(ox.m_20154_().f_82479_, 0.0, ox.m_20154_().f_82481_);
        }
        if (horizontal.m_82556_() < 1e-08) {
            return false;
        }
        // Normalising sets the length to one, e.g. offset (3, 0, 4) becomes (0.6, 0, 0.8), so
        // speed alone sets the distance per tick.
        horizontal = horizontal.m_82541_();
        CompoundTag data = ox.getPersistentData();
        data.m_128379_(ACTIVE, true);
        data.m_128347_(DIRECTION_X, horizontal.f_82479_);
        data.m_128347_(DIRECTION_Z, horizontal.f_82481_);
        data.m_128347_(SPEED, 0.0);
        data.m_128347_(DISTANCE, 0.0);
        data.m_128347_(LAST_X, ox.m_20185_());
        data.m_128347_(LAST_Z, ox.m_20189_());
        // The old value is stored before m_274367_ overwrites it with 1.0, so finish can put it
        // back.
        data.m_128347_(ORIGINAL_STEP, ox.m_274421_());
        ox.m_274367_(1.0F);
        return true;
    }

    private static void tickAcceleration(LevelAccessor world, Entity ox) {
        CompoundTag data = ox.getPersistentData();
        double actualDx = ox.m_20185_() - data.m_128459_(LAST_X);
        double actualDz = ox.m_20189_() - data.m_128459_(LAST_Z);
        // Distance comes from the real position change, not from speed: moving from (0, 0) to (3,
        // 4) adds 5, and a tick whose movement was held back adds less.
        double distance = data.m_128459_(DISTANCE) + Math.hypot(actualDx, actualDz);
        data.m_128347_(DISTANCE, distance);
        data.m_128347_(LAST_X, ox.m_20185_());
        data.m_128347_(LAST_Z, ox.m_20189_());
        Vec3 direction = new Vec3(data.m_128459_(DIRECTION_X), 0.0, data.m_128459_(DIRECTION_Z));
        Entity target = resolveTarget(ox);
        // The target is checked again on every tick, and it must share ox's m_9236_() result.
        if (!(target instanceof LivingEntity livingTarget) || !livingTarget.m_6084_()
                || livingTarget.m_9236_() != ox.m_9236_()) {
            finish(ox);
            return;
        }
        // Stop once the charge has passed the target
        Vec3 toTarget = new Vec3(target.m_20185_() - ox.m_20185_(), 0.0, target.m_20189_() - ox.m_20189_());
        // A zero or negative dot product with the locked direction ends the charge: with direction
        // (1, 0) and the target at offset (-1, 0), the product is -1.
        if (toTarget.m_82526_(direction) <= 0.0) {
            finish(ox);
            return;
        }
        // Speed grows by 0.3 each tick (0.3, 0.6, 0.9, …) and is raised before the sweep, so the
        // hit test covers this tick's move.
        double speed = data.m_128459_(SPEED) + 0.3;
        data.m_128347_(SPEED, speed);
        Vec3 horizontalMove = direction.m_82490_(speed);
        AABB swept = ox.m_20191_().m_82369_(horizontalMove).m_82400_(0.05);
        // Of all candidates in the swept box, the one with the smallest m_20280_ value is hit; ox
        // itself is excluded, and JjcTargeting.canAttack must allow the target.
        Entity hit = world.m_6443_(Entity.class, swept,
                candidate -> candidate != ox && candidate instanceof LivingEntity living && living.m_6084_()
                        && JjcTargeting.canAttack(world, ox, candidate)).stream()
                .min(Comparator.comparingDouble(ox::m_20280_)).orElse(null);
        if (hit != null) {
            // The extra distance is capped at this tick's speed: with 4.5 travelled, speed 1.2 and
            // a square root of 2.0, damage is computed for 5.7.
            double interceptDistance = Math.min(speed, Math.sqrt(ox.m_20280_(hit)));
            applyHit(world, ox, hit, damageForDistance(distance + interceptDistance));
            finish(ox);
            return;
        }
        // Allow stepping up a single block while grounded, otherwise a wall ends the charge
        AABB plannedBox = ox.m_20191_().m_82383_(horizontalMove);
        boolean clearAtCurrentHeight = ox.m_9236_().m_45756_(ox, plannedBox);
        // The raised box is tested only when the box at current height is blocked and m_20096_()
        // is true.
        boolean clearWithOneBlockStep = !clearAtCurrentHeight && ox.m_20096_()
                && ox.m_9236_().m_45756_(ox, plannedBox.m_82386_(0.0, 1.0, 0.0));
        if (!clearAtCurrentHeight && !clearWithOneBlockStep) {
            finish(ox);
            return;
        }
        Vec3 current = ox.m_20184_();
        // Only the horizontal velocity is replaced; the vertical part is kept from the current
        // motion.
        ox.m_20334_(horizontalMove.f_82479_, current.f_82480_, horizontalMove.f_82481_);
        ox.f_19864_ = true;
    }

    private static void applyHit(LevelAccessor world, Entity ox, Entity hit, double damage) {
        CompoundTag data = ox.getPersistentData();
        data.m_128347_("Damage", damage);
        // Range is a quarter of m_20205_() with a floor of 0.1: 0.6 gives 0.15, and 0.2 gives 0.1.
        data.m_128347_("Range", Math.max(0.1, hit.m_20205_() * 0.25));
        data.m_128347_("knockback", 2.0);
        data.m_128379_("attack", true);
        // The attack is aimed at hit's x and z at half its m_20206_() height, with ox as the
        // entity whose data was just written.
        RangeAttackProcedure.execute(world, hit.m_20185_(), hit.m_20186_() + hit.m_20206_() * 0.5, hit.m_20189_(), ox);
    }

    @Nullable
    private static Entity resolveTarget(Entity ox) {
        // A Mob's m_5448_() target wins; otherwise the stored target UUID is looked up, which may
        // yield null.
        if (ox instanceof Mob mob && mob.m_5448_() != null) {
            return mob.m_5448_();
        }
        return JjcEntityRelations.resolve(ox.m_9236_(), JjcEntityRelations.targetUuid(ox));
    }

    private static void finish(Entity ox) {
        CompoundTag data = ox.getPersistentData();
        // The value is restored only if present, so a finish in the waiting phase or after a
        // failed begin leaves it as it is.
        if (data.m_128441_(ORIGINAL_STEP)) {
            ox.m_274367_((float) data.m_128459_(ORIGINAL_STEP));
        }
        data.m_128473_(ACTIVE);
        data.m_128473_(SPEED);
        data.m_128473_(DISTANCE);
        data.m_128473_(DIRECTION_X);
        data.m_128473_(DIRECTION_Z);
        data.m_128473_(LAST_X);
        data.m_128473_(LAST_Z);
        data.m_128473_(ORIGINAL_STEP);
        // skill is zeroed on every finish, while cnt1 and cnt2 are left as they are.
        data.m_128347_("skill", 0.0);
    }

}
