/*
 * Links Megumi's shikigami command skills to the host procedures. Each query turns a select id
 * into a command skill id, then scans the server level for live entities owned by the caller whose
 * kind matches that id. When such summons exist, the skill stays visible, costs nothing and counts
 * as passive. issueNativeAiCommand then casts a ray from the player's eyes to pick a target and
 * hands it to every matching summon. With no summons it records a summon intent instead. The skill
 * list in isCommandSkill and the id table in matches must name the same ids, or the scan finds
 * nothing.
 */
package com.miravio.jja.integration.jjc.adapter.procedure;

import com.miravio.jja.combat.targeting.JjcTargeting;
import com.miravio.jja.jujutsu.ct.character.megumi.IncompleteDivineDogService;
import com.miravio.jja.world.jjc.entity.JjcEntityKind;
import com.miravio.jja.world.jjc.entity.JjcEntityKinds;
import com.miravio.jja.world.jjc.entity.JjcEntityRelations;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import javax.annotation.Nullable;

import net.mcreator.jujutsucraft.init.JujutsucraftModMobEffects;
import net.minecraft.ChatFormatting;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.projectile.ProjectileUtil;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

public final class MegumiShikigamiCommandAdapter {
	/**
	 * Technique number that every Megumi-specific branch here compares against; any other
	 * technique gets the fallback values.
	 */
	private static final int MEGUMI_TECHNIQUE = 6;
	/**
	 * Reach in blocks of both the block clip and the entity search. It is squared (2304) where the
	 * entity search takes a squared distance.
	 */
	private static final double MAX_TARGET_DISTANCE = 48.0D;

	private MegumiShikigamiCommandAdapter() {
	}

	/**
	 * True only for Megumi and only while at least one live summon of that select id exists. Each
	 * call scans every entity in the level.
	 */
	public static boolean shouldKeepVisible(Entity owner, int ownerTechnique, int selectId) {
		return ownerTechnique == MEGUMI_TECHNIQUE && !matchingSummons(owner, selectId).isEmpty();
	}

	/**
	 * Makes the command free while its summons are out. Otherwise the caller's own cost is kept.
	 */
	public static double resolveCost(Entity owner, int ownerTechnique, int selectId, double fallback) {
		return shouldKeepVisible(owner, ownerTechnique, selectId) ? 0.0D : fallback;
	}

	/**
	 * OR-ed with the fallback, so this can only turn passive on, never off.
	 */
	public static boolean resolvePassive(Entity owner, int ownerTechnique, int selectId, boolean fallback) {
		return shouldKeepVisible(owner, ownerTechnique, selectId) || fallback;
	}

	/**
	 * Bolds the name only for select ids 5 and 6, and only when at least one matching summon is
	 * reported incomplete. Every other case returns the fallback text untouched.
	 */
	public static String resolveName(Entity owner, int ownerTechnique, int selectId, String fallback) {
		return ownerTechnique == MEGUMI_TECHNIQUE
				&& (selectId == 5 || selectId == 6)
				&& matchingSummons(owner, selectId).stream().anyMatch(IncompleteDivineDogService::isIncomplete)
						? ChatFormatting.BOLD + fallback + ChatFormatting.RESET
						: fallback;
	}

	/**
	 * Runs only for server players. The rounded "skill" value from persistent data is checked
	 * again after the offset is removed, so non-command skills end here.
	 */
	public static void issueNativeAiCommand(Entity owner) {
		if (!(owner instanceof ServerPlayer player)) {
			return;
		}
		// Command skill ids are the shikigami select id offset by 600.
		int selectId = (int) Math.round(owner.getPersistentData().m_128459_("skill")) - 600;
		if (!isCommandSkill(selectId + 600)) {
			return;
		}
		List<Entity> summons = matchingSummons(player, selectId);
		// No live summon of this kind means the command cannot steer anything, so the press is
		// recorded as a summon intent instead.
		if (summons.isEmpty()) {
			IncompleteDivineDogService.captureSummonIntent(player, selectId);
			return;
		}
		LivingEntity target = resolveTarget(player);
		// A command with no resolved target leaves the summons' current targets alone.
		if (target == null) {
			return;
		}
		// Each summon gets the target both through JjcEntityRelations, with a target count of 7.0,
		// and, for Mob instances, through the native AI target setter, so either targeting path
		// sees it.
		for (Entity summon : summons) {
			JjcEntityRelations.setTarget(summon, target);
			JjcEntityRelations.setTargetCount(summon, 7.0D);
			if (summon instanceof Mob mob) {
				mob.m_6710_(target);
			}
		}
	}

	/**
	 * All four conditions are needed: an owner, a command skill id, a live matching summon, and an
	 * effect instance whose effect is the CURSED_TECHNIQUE mob effect. A null instance returns
	 * false.
	 */
	public static boolean shouldFinishAsCommand(Entity owner, @Nullable MobEffectInstance effectInstance) {
		if (owner == null) {
			return false;
		}
		int skillId = (int) Math.round(owner.getPersistentData().m_128459_("skill"));
		return isCommandSkill(skillId)
				&& !matchingSummons(owner, skillId - 600).isEmpty()
				&& effectInstance != null
				&& effectInstance.m_19544_() == JujutsucraftModMobEffects.CURSED_TECHNIQUE.get();
	}

	/**
	 * Accepts 605–609, 611 and 614. Subtracting 600 gives the select ids handled by matches.
	 */
	static boolean isCommandSkill(int skillId) {
		return switch (skillId) {
		case 605, 606, 607, 608, 609, 611, 614 -> true;
		default -> false;
		};
	}

	/**
	 * Returns an empty list on the client side or for a non-command id. Ownership is a string
	 * match of the owner's UUID against JjcEntityRelations.ownerUuid, so a candidate with no
	 * recorded owner never matches. For example, select 11 (skill 611) collects the owner's live
	 * MaxElephantEntity instances.
	 */
	private static List<Entity> matchingSummons(Entity owner, int selectId) {
		int skillId = selectId + 600;
		if (!isCommandSkill(skillId)
				|| !(owner.m_9236_() instanceof ServerLevel level)) {
			return List.of();
		}
		List<Entity> result = new ArrayList<>();
		for (Entity candidate : level.m_8583_()) {
			if (candidate.m_6084_()
					&& owner.m_20149_().equals(JjcEntityRelations.ownerUuid(candidate))
					&& matches(candidate, selectId)) {
				result.add(candidate);
			}
		}
		return result;
	}

	private static boolean matches(Entity entity, int selectId) {
		return switch (selectId) {
		case 11 -> JjcEntityKinds.is(entity,
				JjcEntityKind.MaxElephantEntity);
		case 14 -> JjcEntityKinds.is(entity,
				JjcEntityKind.PiercingOxEntity);
		case 5 ->
			JjcEntityKinds.is(entity, JjcEntityKind.DivineDogWhiteEntity);
		case 6 ->
				JjcEntityKinds.is(entity, JjcEntityKind.DivineDogBlackEntity);
		case 7 ->
				JjcEntityKinds.is(entity, JjcEntityKind.DivineDogTotalityEntity);
		case 9 ->
				JjcEntityKinds.is(entity, JjcEntityKind.GreatSerpentEntity);
		case 8 -> JjcEntityKinds.is(entity, JjcEntityKind.NueEntity);
		default -> false;
		};
	}

	@Nullable
	private static LivingEntity resolveTarget(ServerPlayer owner) {
		ServerLevel level = owner.m_284548_();
		Vec3 eye = owner.m_146892_();
		Vec3 end = eye.m_82549_(owner.m_20154_().m_82490_(MAX_TARGET_DISTANCE));
		BlockHitResult blockHit = level.m_45547_(new ClipContext(eye, end,
				ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, owner));
		// The entity search is cut at the first colliding block, so entities behind a wall are not
		// hit directly. Fluids are ignored by the clip.
		Vec3 visibleEnd = blockHit.m_6662_() == HitResult.Type.BLOCK
				? blockHit.m_82450_() : end;
		// The search box is the player's bounding box swept along the visible ray and grown by one
		// block, so targets slightly off the ray still count.
		EntityHitResult entityHit = ProjectileUtil.m_37287_(owner, eye, visibleEnd,
				owner.m_20191_().m_82369_(visibleEnd.m_82546_(eye)).m_82400_(1.0D),
				candidate -> isAttackable(level, owner, candidate), MAX_TARGET_DISTANCE * MAX_TARGET_DISTANCE);
		if (entityHit != null && entityHit.m_82443_() instanceof LivingEntity direct) {
			return direct;
		}
		if (blockHit.m_6662_() != HitResult.Type.BLOCK) {
			return null;
		}
		Vec3 hit = blockHit.m_82450_();
		// Search radius grows with distance to the struck block. A block 30 blocks away gives
		// radius 6, a 12-block cube around the hit point, and the candidate nearest that point
		// wins.
		double radius = eye.m_82554_(hit) / 5.0D;
		return level.m_6443_(LivingEntity.class, new AABB(hit, hit).m_82400_(radius),
						candidate -> isAttackable(level, owner, candidate)
								&& hasNoAdditionalWall(level, owner, hit, candidate))
				.stream()
				.min(Comparator.comparingDouble(candidate -> candidate.m_20238_(hit)))
				.orElse(null);
	}

	/**
	 * Excludes dead entities, non-living entities and the owner, then defers to
	 * JjcTargeting.canAttack for team and other rules.
	 */
	private static boolean isAttackable(ServerLevel level, Entity owner, Entity candidate) {
		return candidate instanceof LivingEntity living
				&& living.m_6084_()
				&& candidate != owner
				&& JjcTargeting.canAttack(level, owner, candidate);
	}

	/**
	 * Checks that nothing solid lies between the struck point and the candidate's bounding-box
	 * centre, so the fallback never picks an entity behind a second wall.
	 */
	private static boolean hasNoAdditionalWall(ServerLevel level, Entity owner, Vec3 hit,
			LivingEntity candidate) {
		Vec3 destination = candidate.m_20191_().m_82399_();
		Vec3 direction = destination.m_82546_(hit);
		// A centre within 0.001 of the hit point counts as visible. This also avoids normalizing a
		// near-zero vector.
		if (direction.m_82556_() < 1.0E-6D) {
			return true;
		}
		// The start point is moved 0.05 toward the candidate so the clip does not collide with the
		// block surface it begins on.
		Vec3 start = hit.m_82549_(direction.m_82541_().m_82490_(0.05D));
		return level.m_45547_(new ClipContext(start, destination,
				ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, owner)).m_6662_() == HitResult.Type.MISS;
	}
}
