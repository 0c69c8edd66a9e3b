package com.miravio.jja.jujutsu.ct.character.nanami;

import com.miravio.jja.jujutsu.ct.activation.cost.TechniquePreviewCostService;
import com.miravio.jja.jujutsu.ct.jjc.JjcCharacterLogic;
import com.miravio.jja.jujutsu.ct.jjc.JjcTechniqueRuntime;
import com.miravio.jja.player.jjc.JjcPlayerState;
import com.miravio.jja.player.jjc.JjcPlayerStates;
import com.miravio.jja.world.command.EntityCommands;
import com.miravio.jja.world.jjc.content.JjcEffect;
import com.miravio.jja.world.jjc.content.JjcEffects;
import com.miravio.jja.world.persistence.EntityPersistentData;

import javax.annotation.Nullable;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.LevelAccessor;

/**
 * Runtime helpers for Nanami's Line Segment technique.
 *
 * <p>The entity variable acts like a toggle. While enabled, eligible attacks
 * cost an extra {@link #LINE_SEGMENT_BASE_COST} and trigger Line Segment at
 * most once per started technique, right before the attack hits.</p>
 */
public final class NanamiLineSegmentService
{
	/** JJC-Craft curse technique id used by Nanami. */
	public static final int CURSE_TECHNIQUE_ID = 13;
	/** Select id of the Line Segment technique. */
	public static final int LINE_SEGMENT_SELECT = 5;
	/** Jump attack select id. */
	public static final int ATTACK_JUMP_SELECT = 6;
	/** Consecutive physical attack select id. */
	public static final int CONSECUTIVE_ATTACKS_SELECT = 7;
	/** Current skill id that toggles Line Segment. */
	public static final int LINE_SEGMENT_SKILL = 1305;
	/** Active jump attack skill id. */
	public static final int ATTACK_JUMP_SKILL = 1306;
	/** Active consecutive physical attack skill id. */
	public static final int CONSECUTIVE_ATTACKS_SKILL = 1307;
	public static final String TOGGLE_MESSAGE_KEY = "options.generic_value";
	public static final String LINE_SEGMENT_NAME_KEY = "jujutsu.technique.nanami1";

	static final String KEY_LINE_SEGMENT_TOGGLE = "jjaNanamiLineSegment";
	static final String KEY_LINE_SEGMENT_USED = "jjaNanamiLineSegmentUsed";
	static final double LINE_SEGMENT_BASE_COST = 25.0D;

	private NanamiLineSegmentService()
	{
	}

	/**
	 * Returns whether the selection is Nanami's Line Segment technique, whose
	 * decision is handled as a passive one.
	 */
	public static boolean shouldUsePassiveLineSegmentDecision(int curseTechniqueId, int selectTechniqueId)
	{
		// Both ids must match; select 5 under any other technique is not Line Segment.
		return curseTechniqueId == CURSE_TECHNIQUE_ID && selectTechniqueId == LINE_SEGMENT_SELECT;
	}

	/**
	 * Resolves the technique cost, adding the Line Segment cost for eligible
	 * attacks while the toggle is enabled.
	 */
	public static double resolveBaseCost(Entity entity, int curseTechniqueId, int selectTechniqueId,
			double originalCost)
	{
		return resolveBaseCost(curseTechniqueId, selectTechniqueId, originalCost, isLineSegmentEnabled(entity),
				hasNanamiTechnique(entity));
	}

	/** Pure cost rule that treats only Nanami's own technique id as owning the technique. */
	static double resolveBaseCost(int curseTechniqueId, int selectTechniqueId, double originalCost,
			boolean lineSegmentEnabled)
	{
		// In this overload, ownership is assumed exactly when the curse id is 13.
		return resolveBaseCost(curseTechniqueId, selectTechniqueId, originalCost, lineSegmentEnabled,
				curseTechniqueId == CURSE_TECHNIQUE_ID);
	}

	/** Pure cost rule; the Line Segment selection itself is free. */
	static double resolveBaseCost(int curseTechniqueId, int selectTechniqueId, double originalCost,
			boolean lineSegmentEnabled, boolean hasNanamiTechnique)
	{
		// This is checked first, so selecting Line Segment itself costs 0 even while the toggle is
		// enabled.
		if (shouldUsePassiveLineSegmentDecision(curseTechniqueId, selectTechniqueId))
		{
			return 0.0D;
		}
		// An eligible attack with original cost 40 costs 65 while enabled and stays 40 otherwise.
		return lineSegmentEnabled && isLineSegmentCostAttack(curseTechniqueId, selectTechniqueId, hasNanamiTechnique)
			? originalCost + LINE_SEGMENT_BASE_COST
			: originalCost;
	}

	/**
	 * Forces the passive branch for a direct Line Segment action.
	 */
	public static boolean resolvePassive(int curseTechniqueId, int selectTechniqueId, boolean originalPassive)
	{
		// Forced true for the Line Segment selection; otherwise the original value passes through
		// unchanged.
		return shouldUsePassiveLineSegmentDecision(curseTechniqueId, selectTechniqueId) || originalPassive;
	}

	/**
	 * Returns whether the activation decision is handled here: either the
	 * Line Segment selection itself, or an eligible attack while the toggle
	 * is enabled.
	 *
	 * @param entity entity that may own the persistent Line Segment toggle
	 * @param curseTechniqueId current curse technique identifier
	 * @param selectTechniqueId selected activation id
	 */
	public static boolean shouldOverrideTechniqueDecision(Entity entity, int curseTechniqueId, int selectTechniqueId)
	{
		return shouldUsePassiveLineSegmentDecision(curseTechniqueId, selectTechniqueId)
			|| (isLineSegmentEnabled(entity)
				&& isLineSegmentCostAttack(curseTechniqueId, selectTechniqueId, hasNanamiTechnique(entity)));
	}

	public static double resolveDisplayedCost(ServerPlayer player, JjcPlayerState playerVariables, double baseCost)
	{
		// The attack is only looked up when the toggle is on and the player owns the technique; a
		// null attack falls back to the plain preview cost.
		AutoLineSegmentAttack attack = isLineSegmentEnabled(player) && hasNanamiTechnique(player)
			? resolveAutoAttack(playerVariables)
			: null;
		if (!canUseLineSegmentWithSelectedAttack(player, attack))
		{
			return TechniquePreviewCostService.resolveDisplayedCost(player, playerVariables, baseCost);
		}
		return resolveDisplayedCostForBase(player, playerVariables, baseCost, attack, true);
	}

	public static void onTechniqueStarted(Entity entity)
	{
		if (entity != null)
		{
			// Clearing the flag at each technique start is what allows one trigger per technique;
			// without it Line Segment would fire only once until toggled again.
			EntityPersistentData.set(entity, NanamiEntityData.LINE_SEGMENT_USED, false);
		}
	}

	/**
	 * Toggles Line Segment when the current skill is {@link #LINE_SEGMENT_SKILL},
	 * then resets the skill, the Z press and the cursed technique effect and
	 * tells the player the new state.
	 */
	public static boolean handleLineSegmentActivation(Entity entity)
	{
		if (shouldHandleLineSegmentActivation(entity))
		{
			// The new state is the inverse of the current one. The used flag is reset so a freshly
			// enabled toggle can fire on the next hit.
			boolean enabled = !isLineSegmentEnabled(entity);
			CompoundTag data = entity.getPersistentData();
			EntityPersistentData.set(data, NanamiEntityData.LINE_SEGMENT, enabled);
			EntityPersistentData.set(data, NanamiEntityData.LINE_SEGMENT_USED, false);
			data.m_128347_("skill", 0.0D);
			data.m_128379_("PRESS_Z", false);
			clearCursedTechniqueEffect(entity);

			// Only players get the message and click sound; the toggle itself applies to any
			// entity that has the skill.
			if (entity instanceof Player player && !player.m_9236_().m_5776_())
			{
				player.m_5661_(Component.m_237110_(
					TOGGLE_MESSAGE_KEY,
					Component.m_237115_(LINE_SEGMENT_NAME_KEY),
					Boolean.toString(enabled)), false);
				EntityCommands.execute(player, "playsound ui.button.click master @s");
			}
			return true;
		}
		return false;
	}

	public static boolean shouldHandleLineSegmentActivation(Entity entity)
	{
		return shouldHandleLineSegmentActivation(currentSkillId(entity), hasNanamiTechnique(entity));
	}

	/** Pure activation rule used by the runtime handler. */
	static boolean shouldHandleLineSegmentActivation(int currentSkillId, boolean hasNanamiTechnique)
	{
		// This requires ownership of technique 13, not that it is the active technique.
		return currentSkillId == LINE_SEGMENT_SKILL && hasNanamiTechnique;
	}

	/**
	 * Runs Line Segment once per started technique before a matching attack
	 * hits.
	 */
	public static void runAutoLineSegmentBeforeHit(LevelAccessor world, Entity entity, AutoLineSegmentAttack attack)
	{
		if (jjaShouldRunAutoLineSegment(entity, attack))
		{
			CompoundTag data = entity.getPersistentData();
			// The flag is set before nanamiWeapon runs, so a later hit in the same technique finds
			// it true and skips the trigger.
			if (!EntityPersistentData.get(data, NanamiEntityData.LINE_SEGMENT_USED))
			{
				EntityPersistentData.set(data, NanamiEntityData.LINE_SEGMENT_USED, true);
				JjcCharacterLogic.nanamiWeapon(world, entity);
			}
		}
	}

	/**
	 * Runs Line Segment before a physical hit of basic attacks, knockback and
	 * barrages; the used flag allows at most one hit.
	 */
	public static void runAutoLineSegmentBeforePhysicalHit(LevelAccessor world, Entity entity)
	{
		// All three calls share one used flag, so at most one of them can fire per started
		// technique, and each also needs its own skill id to match.
		runAutoLineSegmentBeforeHit(world, entity, AutoLineSegmentAttack.ATTACK);
		runAutoLineSegmentBeforeHit(world, entity, AutoLineSegmentAttack.KNOCKBACK);
		runAutoLineSegmentBeforeHit(world, entity, AutoLineSegmentAttack.BARRAGE);
	}

	/**
	 * Runs Line Segment once before the jump attack deals its impact damage.
	 */
	public static void runAutoLineSegmentBeforeJumpAttackDamage(LevelAccessor world, Entity entity)
	{
		if (canRunAutoLineSegmentBeforeJumpAttackDamage(entity))
		{
			CompoundTag data = entity.getPersistentData();
			// This is the same used flag that physical hits set, so the jump damage and a physical
			// hit cannot both trigger Line Segment in one technique.
			if (!EntityPersistentData.get(data, NanamiEntityData.LINE_SEGMENT_USED))
			{
				EntityPersistentData.set(data, NanamiEntityData.LINE_SEGMENT_USED, true);
				JjcCharacterLogic.nanamiWeapon(world, entity);
			}
		}
	}

	public static boolean isLineSegmentEnabled(Entity entity)
	{
		// A null entity counts as disabled.
		return entity != null && EntityPersistentData.get(entity, NanamiEntityData.LINE_SEGMENT);
	}

	/** Whether the selection is one of Nanami's auto Line Segment attacks. */
	static boolean isNanamiLineSegmentAttack(int curseTechniqueId, int selectTechniqueId)
	{
		return curseTechniqueId == CURSE_TECHNIQUE_ID
			&& AutoLineSegmentAttack.fromSelectTechniqueId(selectTechniqueId) != null;
	}

	/**
	 * Whether the selected attack pays the Line Segment cost: any auto attack
	 * for Nanami's own technique, otherwise only basic physical attacks of an
	 * owner of the technique.
	 */
	static boolean isLineSegmentCostAttack(int curseTechniqueId, int selectTechniqueId, boolean hasNanamiTechnique)
	{
		AutoLineSegmentAttack attack = AutoLineSegmentAttack.fromSelectTechniqueId(selectTechniqueId);
		if (attack == null)
		{
			return false;
		}
		// Under Nanami's own technique id, any of the five attacks pays the cost. Under another
		// active technique, only a basic physical attack pays it, and only if the entity owns
		// technique 13.
		return curseTechniqueId == CURSE_TECHNIQUE_ID
			|| (hasNanamiTechnique && attack.isBasicPhysicalAttack());
	}

	private static boolean jjaShouldRunAutoLineSegment(Entity entity, AutoLineSegmentAttack attack)
	{
		if (entity == null)
		{
			return false;
		}
		if (!isLineSegmentEnabled(entity) || !hasNanamiTechnique(entity))
		{
			return false;
		}
		// Line Segment only runs when a passive start is currently allowed, even when timing and
		// skill already match.
		if (!canStartAutoLineSegmentNow(entity))
		{
			return false;
		}
		return attack.canRunAtCurrentTiming(entity) && attack.matchesActiveTechnique(entity);
	}

	/**
	 * The jump attack hits at its impact frame rather than at
	 * {@code cnt5 >= 100}, so it checks the impact marker together with the
	 * usual Line Segment preconditions.
	 */
	static boolean canRunAutoLineSegmentBeforeJumpAttackDamage(Entity entity)
	{
		// The impact check uses cnt3 == 1, not the cnt6 == -1 landing marker that JUMP's timing
		// uses for other hits.
		return entity != null
			&& isJumpAttackImpactPositionReady(entity.getPersistentData().m_128459_("cnt1"),
			entity.getPersistentData().m_128459_("cnt3"))
			&& isLineSegmentEnabled(entity)
			&& hasNanamiTechnique(entity)
			&& canStartAutoLineSegmentNow(entity)
			&& AutoLineSegmentAttack.JUMP.matchesActiveTechnique(entity);
	}

	static boolean canStartAutoLineSegmentNow(Entity entity)
	{
		return entity != null && JjcTechniqueRuntime.canStartPassive(entity);
	}

	/** A positive cnt1 with cnt6 at -1 marks the jump landing attack. */
	static boolean isJumpLandingAttackMarker(double cnt1, double cnt6)
	{
		// Double.compare demands an exact -1.0; any other cnt6, such as -0.5, does not mark the
		// landing.
		return cnt1 > 0.0D && Double.compare(cnt6, -1.0D) == 0;
	}

	static boolean isJumpAttackImpactPositionReady(double cnt1, double cnt3)
	{
		return cnt1 > 0.0D && Double.compare(cnt3, 1.0D) == 0;
	}

	private static double resolveDisplayedCostForBase(ServerPlayer player, JjcPlayerState playerVariables,
			double baseCost, AutoLineSegmentAttack attack, boolean includesAutoLineSegment)
	{
		// With the auto Line Segment included, a basic physical attack is never shown as free.
		boolean freeBasicPhysicalAttack = attack.isBasicPhysicalAttack() && !includesAutoLineSegment;
		return TechniquePreviewCostService.resolveDisplayedCost(player, playerVariables, baseCost,
			attack.selectTechniqueId, freeBasicPhysicalAttack);
	}

	private static AutoLineSegmentAttack resolveAutoAttack(JjcPlayerState playerVariables)
	{
		// The stored selection is a double and is rounded to the nearest id, e.g. 6.4 gives 6; a
		// null state gives no attack.
		return playerVariables == null ? null : AutoLineSegmentAttack.fromSelectTechniqueId(
			(int) Math.round(playerVariables.PlayerSelectCurseTechnique));
	}

	private static boolean canUseLineSegmentWithSelectedAttack(Entity entity, @Nullable AutoLineSegmentAttack attack)
	{
		// Non-basic attacks show the Line Segment cost only while Nanami is the active technique.
		// Basic ones show it for any owner.
		return attack != null && (attack.isBasicPhysicalAttack() || isActiveNanami(entity));
	}

	private static boolean hasNanamiTechnique(Entity entity)
	{
		return JjcPlayerStates.hasTechnique(entity, CURSE_TECHNIQUE_ID);
	}

	private static boolean isActiveNanami(Entity entity)
	{
		return JjcPlayerStates.activeTechniqueId(entity) == CURSE_TECHNIQUE_ID;
	}

	private static boolean isCurrentSkill(Entity entity, int skillId)
	{
		return entity != null && currentSkillId(entity) == skillId;
	}

	private static int currentSkillId(Entity entity)
	{
		// A null entity gives 0, which matches none of the skill ids used here.
		return entity == null ? 0 : (int) Math.round(entity.getPersistentData().m_128459_("skill"));
	}

	private static void clearCursedTechniqueEffect(Entity entity)
	{
		if (entity instanceof LivingEntity livingEntity)
		{
			MobEffect cursedTechnique = JjcEffects.get(JjcEffect.CURSED_TECHNIQUE);
			livingEntity.m_21195_(cursedTechnique);
		}
	}

	/** Attacks that can trigger Line Segment, with their select and skill ids. */
	public enum AutoLineSegmentAttack
	{
		/**
		 * Skill ids are 1300 plus the select id (0 → 1300, 6 → 1306), the same pattern as
		 * LINE_SEGMENT_SKILL 1305 for select 5.
		 */
		ATTACK(0, 1300, HitTiming.ANY),
		KNOCKBACK(1, 1301, HitTiming.ANY),
		BARRAGE(2, 1302, HitTiming.FINAL_OR_FINISHING),
		JUMP(ATTACK_JUMP_SELECT, ATTACK_JUMP_SKILL, HitTiming.JUMP_LANDING_ATTACK),
		CONSECUTIVE(CONSECUTIVE_ATTACKS_SELECT, CONSECUTIVE_ATTACKS_SKILL, HitTiming.EXACT_FINAL_MARKER);

		private final int selectTechniqueId;
		private final int skillId;
		private final HitTiming hitTiming;

		AutoLineSegmentAttack(int selectTechniqueId, int skillId, HitTiming hitTiming)
		{
			this.selectTechniqueId = selectTechniqueId;
			this.skillId = skillId;
			this.hitTiming = hitTiming;
		}

		boolean isBasicPhysicalAttack()
		{
			return TechniquePreviewCostService.isBasicPhysicalAttackSelection(selectTechniqueId);
		}

		boolean canRunAtCurrentTiming(Entity entity)
		{
			return hitTiming.matches(entity);
		}

		boolean matchesActiveTechnique(Entity entity)
		{
			if (entity == null)
			{
				return false;
			}
			int activeSkillId = NanamiLineSegmentService.currentSkillId(entity);
			// A basic physical attack also matches any skill whose last two digits equal its
			// select id, e.g. 1300 or 2300 for ATTACK; floorMod keeps negatives in 0..99, so -100
			// gives 0.
			return activeSkillId == skillId
				|| (isBasicPhysicalAttack() && Math.floorMod(activeSkillId, 100) == selectTechniqueId);
		}

		static AutoLineSegmentAttack fromSelectTechniqueId(int selectTechniqueId)
		{
			// An unknown select id yields null, which every caller treats as not an eligible
			// attack.
			for (AutoLineSegmentAttack attack : values())
			{
				if (attack.selectTechniqueId == selectTechniqueId)
				{
					return attack;
				}
			}
			return null;
		}
	}

	private enum HitTiming
	{
		/** Runs on any hit. */
		ANY
		{
			@Override
			boolean matches(Entity entity)
			{
				return true;
			}
		},
		/** Runs once cnt5 has reached 100. */
		FINAL_OR_FINISHING
		{
			@Override
			boolean matches(Entity entity)
			{
				// This is at or above 100, unlike EXACT_FINAL_MARKER: a cnt5 of 101 still lets
				// BARRAGE fire but not CONSECUTIVE.
				return entity != null && entity.getPersistentData().m_128459_("cnt5") >= 100.0D;
			}
		},
		/** Runs at the jump landing attack marker. */
		JUMP_LANDING_ATTACK
		{
			@Override
			boolean matches(Entity entity)
			{
				return entity != null && isJumpLandingAttackMarker(
					entity.getPersistentData().m_128459_("cnt1"),
					entity.getPersistentData().m_128459_("cnt6"));
			}
		},
		/** Runs only when cnt5 is exactly 100. */
		EXACT_FINAL_MARKER
		{
			@Override
			boolean matches(Entity entity)
			{
				return entity != null && entity.getPersistentData().m_128459_("cnt5") == 100.0D;
			}
		};

		abstract boolean matches(Entity entity);
	}
}
