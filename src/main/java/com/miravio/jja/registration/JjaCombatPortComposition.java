/*
 * Fills each combat-side port (attack origin, attack classification, cursed energy damage, logical
 * hit pass, guard runtime and targeting) with an adapter that forwards to JJC technique, player,
 * effect and entity-relation state. install first registers the two Forge persistence
 * implementations, then builds each Access object in turn. Every adapter is an anonymous class or
 * lambda with no fields of its own, so all shared state lives in the services it calls. Most
 * methods delegate in one line; the others classify entities by kind, read effect levels with -1
 * for absence, or combine a target update with a timer update.
 */
package com.miravio.jja.registration;

import com.miravio.jja.combat.damage.AttackClassificationContext;
import com.miravio.jja.combat.damage.AttackOriginContext;
import com.miravio.jja.combat.damage.AttackOriginPersistence;
import com.miravio.jja.combat.damage.CursedEnergyDamageContext;
import com.miravio.jja.combat.damage.LogicalHitPassContext;
import com.miravio.jja.combat.damage.LogicalHitPersistence;
import com.miravio.jja.combat.guard.GuardRuntimeContext;
import com.miravio.jja.combat.hand.PlayerHandStateRules;
import com.miravio.jja.combat.jjc.JjcCombatState;
import com.miravio.jja.combat.targeting.CombatTargetingRelations;
import com.miravio.jja.integration.forge.entitydata.combat.ForgeAttackOriginPersistence;
import com.miravio.jja.integration.forge.entitydata.combat.ForgeLogicalHitPersistence;
import com.miravio.jja.jujutsu.body.BodyHealthArmRouteResolver;
import com.miravio.jja.jujutsu.body.BodyPartDropEntity;
import com.miravio.jja.jujutsu.ce.JjaCEAccountingService;
import com.miravio.jja.jujutsu.ct.character.kenjaku.KenjakuBodyDisguiseTargetingService;
import com.miravio.jja.jujutsu.ct.jjc.JjcTechniqueState;
import com.miravio.jja.jujutsu.ct.jjc.JjcTechniqueVisuals;
import com.miravio.jja.jujutsu.trait.twinnedbody.TwinnedBodyCombatPassContext;
import com.miravio.jja.jujutsu.trait.twinnedbody.TwinnedBodyEffectiveMainHandService;
import com.miravio.jja.player.jjc.JjcPlayerState;
import com.miravio.jja.player.jjc.JjcPlayerStates;
import com.miravio.jja.world.jjc.JjcGameRules;
import com.miravio.jja.world.jjc.content.JjcEffect;
import com.miravio.jja.world.jjc.content.JjcEffects;
import com.miravio.jja.world.jjc.entity.JjcEntityKind;
import com.miravio.jja.world.jjc.entity.JjcEntityKinds;
import com.miravio.jja.world.jjc.entity.JjcEntityRelations;
import com.miravio.jja.world.jjc.entity.JjcEntityType;
import com.miravio.jja.world.jjc.entity.JjcEntityTypes;

import javax.annotation.Nullable;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.LevelAccessor;

final class JjaCombatPortComposition {
	private JjaCombatPortComposition() {
	}

	static void install() {
		AttackOriginPersistence.install(new ForgeAttackOriginPersistence());
		LogicalHitPersistence.install(new ForgeLogicalHitPersistence());
		installAttackOriginContext();
		installAttackClassificationContext();
		installCursedEnergyDamageContext();
		installLogicalHitPassContext();
		installGuardRuntimeContext();
		installTargetingRelations();
	}

	private static void installAttackOriginContext() {
		AttackOriginContext.install(new AttackOriginContext.Access() {
			@Override
			public int currentSkillId(@Nullable Entity entity) {
				return JjcTechniqueState.currentSkillId(entity);
			}

			@Override
			public double currentSkill(@Nullable Entity entity) {
				return JjcTechniqueState.currentSkill(entity);
			}

			@Override
			public boolean isPhysicalAttack(@Nullable Entity entity) {
				// When JjcPlayerStates.find returns null, the entity counts as not attacking
				// physically instead of failing.
				JjcPlayerState state = JjcPlayerStates.find(entity);
				return state != null && state.PhysicalAttack;
			}

			@Override
			@Nullable
			public Entity rootLivingOwner(@Nullable Entity entity) {
				// Returns null when the entity is null or entity.m_9236_() returns null, so
				// JjcEntityRelations.rootLivingOwner is only called with a non-null first
				// argument.
				return entity == null || entity.m_9236_() == null
						? null
						: JjcEntityRelations.rootLivingOwner(entity.m_9236_(), entity);
			}

			@Override
			public String ownerUuid(Entity entity) {
				return JjcEntityRelations.ownerUuid(entity);
			}
		});
	}

	private static void installAttackClassificationContext() {
		AttackClassificationContext.install(new AttackClassificationContext.Access() {
			@Override
			public boolean isSlashEntity(@Nullable Entity entity) {
				// Eight entity kinds count as slash sources: the three slash entities, the three
				// Divine Dog variants and both bullet knife kinds. Every other kind yields false.
				return JjcEntityKinds.is(entity, JjcEntityKind.ProjectileSlashEntity)
						|| JjcEntityKinds.is(entity, JjcEntityKind.EntitySlashEntity)
						|| JjcEntityKinds.is(entity, JjcEntityKind.EntityAttackSlashEntity)
						|| JjcEntityKinds.is(entity, JjcEntityKind.DivineDogWhiteEntity)
						|| JjcEntityKinds.is(entity, JjcEntityKind.DivineDogBlackEntity)
						|| JjcEntityKinds.is(entity, JjcEntityKind.DivineDogTotalityEntity)
						|| JjcEntityKinds.is(entity, JjcEntityKind.BulletKnifeEntity)
						|| JjcEntityKinds.is(entity, JjcEntityKind.BulletKitchenKnifeEntity);
			}

			@Override
			public boolean hasSlashWeapon(LivingEntity entity) {
				// Tests the main hand that TwinnedBodyEffectiveMainHandService treats as effective
				// against PlayerHandStateRules.isSlashWeapon.
				return TwinnedBodyEffectiveMainHandService.hasMatching(
						entity, PlayerHandStateRules::isSlashWeapon);
			}

			@Override
			public boolean isNonTechniqueEnergyWaveSource(Entity entity, int skillId) {
				// The skill id narrows the match by source. A CursedSpiritGrade01Entity qualifies
				// with skill 1 or 2, but a MechamaruEntity only with skill 1, so a Mechamaru using
				// skill 2 returns false.
				return (JjcEntityKinds.is(entity, JjcEntityKind.CursedSpiritGrade01Entity)
						&& (skillId == 1 || skillId == 2))
						|| (JjcEntityKinds.is(entity, JjcEntityKind.MechamaruEntity) && skillId == 1);
			}

			@Override
			public boolean isRikaPureLoveSource(Entity entity) {
				// There are three ways to count as a Rika pure love source, checked in order: the
				// entity is Rika itself, it is a PURE_LOVE_CANNON, or its root living owner is
				// Rika.
				if (isRika(entity)) {
					return true;
				}
				if (entity.m_6095_() == JjcEntityTypes.get(JjcEntityType.PURE_LOVE_CANNON)) {
					return true;
				}
				// The owner lookup is skipped when entity.m_9236_() is null. The resulting null
				// owner goes to isRika, whose parameter accepts null.
				Entity owner = entity.m_9236_() == null
						? null
						: JjcEntityRelations.rootLivingOwner(entity.m_9236_(), entity);
				return isRika(owner);
			}

			@Override
			public boolean isHanamiWoodSource(@Nullable Entity entity) {
				return JjcEntityKinds.is(entity, JjcEntityKind.WoodenSpear1Entity)
						|| JjcEntityKinds.is(entity, JjcEntityKind.WoodenSpear2Entity)
						|| JjcEntityKinds.is(entity, JjcEntityKind.WoodenBall1Entity);
			}

			@Override
			public int projectileSlashMode(Entity entity) {
				return JjcTechniqueVisuals.projectileSlashMode(entity);
			}

			@Override
			public int physicalGiftedAmplifier(LivingEntity entity) {
				MobEffectInstance effect = entity.m_21124_(
						JjcEffects.get(JjcEffect.PHYSICAL_GIFTED_EFFECT));
				// -1 marks an entity without PHYSICAL_GIFTED_EFFECT; otherwise the value comes
				// from the instance's m_19564_().
				return effect == null ? -1 : effect.m_19564_();
			}
		});
	}

	private static void installCursedEnergyDamageContext() {
		CursedEnergyDamageContext.install(new CursedEnergyDamageContext.Access() {
			@Override
			public boolean hasEffectiveCePower(Entity entity) {
				return JjaCEAccountingService.hasEffectivePower(entity);
			}

			@Override
			public boolean hasPoweredCursedTool(Entity entity) {
				// The effective main-hand stack must meet all four conditions: not m_41619_(),
				// tagged forge:cursed_tool, passing m_41782_(), and a CursePower value strictly
				// above 0.0. A tool with CursePower 0 therefore does not count.
				return TwinnedBodyEffectiveMainHandService.hasMatching(entity, stack -> !stack.m_41619_()
						&& stack.m_204117_(TagKey.m_203882_(
								Registries.f_256913_,
								ResourceLocation.fromNamespaceAndPath("forge", "cursed_tool")))
						&& stack.m_41782_()
						&& stack.m_41784_().m_128459_("CursePower") > 0.0);
			}
		});
	}

	private static void installLogicalHitPassContext() {
		LogicalHitPassContext.install(() -> {
			TwinnedBodyCombatPassContext.PassKind passKind
					= TwinnedBodyCombatPassContext.currentPassKind();
			// Reports the active twinned-body pass by its enum constant name. When currentPassKind
			// returns null it reports "default", so the result is never null.
			return passKind == null ? "default" : passKind.name();
		});
	}

	private static void installGuardRuntimeContext() {
		GuardRuntimeContext.install(new GuardRuntimeContext.Access() {
			@Override
			public int guardAmplifier(@Nullable Entity entity) {
				// Null and non-living entities get -1, the same value as a living entity without
				// GUARD, so callers cannot tell these cases apart.
				if (entity instanceof LivingEntity living) {
					MobEffectInstance guard = living.m_21124_(
							JjcEffects.get(JjcEffect.GUARD));
					return guard == null ? -1 : guard.m_19564_();
				}
				return -1;
			}

			@Override
			public double damage(@Nullable Entity entity) {
				return JjcCombatState.damage(entity);
			}

			@Override
			public boolean isGuarding(@Nullable Entity entity) {
				return JjcCombatState.isGuarding(entity);
			}

			@Override
			public boolean isGuardingOrAttacking(LivingEntity entity) {
				return BodyHealthArmRouteResolver.isGuardingOrAttacking(entity);
			}

			@Override
			public boolean hasGuardEligibleWeapon(LivingEntity entity) {
				return BodyHealthArmRouteResolver.hasGuardEligibleWeapon(entity);
			}

			@Override
			public boolean hasUsableArms(@Nullable LivingEntity entity) {
				// Arms count as usable when the resolver finds at least one arm part for guarding
				// or attacking. An empty result means false.
				return !BodyHealthArmRouteResolver
						.resolveGuardOrAttackArmParts(entity)
						.isEmpty();
			}
		});
	}

	private static void installTargetingRelations() {
		CombatTargetingRelations.install(new CombatTargetingRelations.Access() {
			@Override
			@Nullable
			public Entity rootOwner(LevelAccessor world, @Nullable Entity entity) {
				return JjcEntityRelations.rootOwner(world, entity);
			}

			@Override
			@Nullable
			public Entity rootLivingOwner(LevelAccessor world, @Nullable Entity entity) {
				return JjcEntityRelations.rootLivingOwner(world, entity);
			}

			@Override
			public String ownerUuid(@Nullable Entity entity) {
				return JjcEntityRelations.ownerUuid(entity);
			}

			@Override
			public double friendNumber(@Nullable Entity entity) {
				return JjcEntityRelations.friendNumber(entity);
			}

			@Override
			public double friendWorkerNumber(@Nullable Entity entity) {
				return JjcEntityRelations.friendWorkerNumber(entity);
			}

			@Override
			public String targetUuid(@Nullable Entity entity) {
				return JjcEntityRelations.targetUuid(entity);
			}

			@Override
			public double targetCount(@Nullable Entity entity) {
				return JjcEntityRelations.targetCount(entity);
			}

			@Override
			public void assignTarget(Entity entity, LivingEntity target, double minimumTicks) {
				// Sets the target first, then raises the target count to at least minimumTicks
				// without ever lowering it. A count of 40 with minimumTicks 20 stays 40, while a
				// count of 5 becomes 20.
				JjcEntityRelations.setTarget(entity, target);
				JjcEntityRelations.setTargetCount(
						entity,
						Math.max(JjcEntityRelations.targetCount(entity), minimumTicks));
			}

			@Override
			@Nullable
			public Entity resolve(LevelAccessor world, String uuid) {
				return JjcEntityRelations.resolve(world, uuid);
			}

			@Override
			public boolean supportsOwnedSummonRecovery(Entity entity) {
				// Only RoundDeerEntity and MergedBeastAgitoEntity support owned-summon recovery;
				// every other kind returns false.
				return JjcEntityKinds.is(entity, JjcEntityKind.RoundDeerEntity)
						|| JjcEntityKinds.is(entity, JjcEntityKind.MergedBeastAgitoEntity);
			}

			@Override
			public boolean shouldBlockDisguisedNaturalTarget(
					LevelAccessor world,
					Entity attacker,
					@Nullable Entity target) {
				return KenjakuBodyDisguiseTargetingService.shouldBlockNaturalTarget(
						world, attacker, target);
			}

			@Override
			public boolean isPvpEnabled(LevelAccessor world) {
				return JjcGameRules.pvpEnabled(world);
			}

			@Override
			public boolean isBodyPartDrop(@Nullable Entity entity) {
				// instanceof is false for null, so a null entity is never treated as a dropped
				// body part.
				return entity instanceof BodyPartDropEntity;
			}

			@Override
			public boolean isJujutsuCraftCombatMob(@Nullable Entity entity) {
				// The Mob check runs first and rejects null, so the later calls on entity never
				// see null. Players are excluded, the m_5776_() result on entity.m_9236_() must be
				// false, and the id read through EntityType.m_20613_ and m_135827_ must equal
				// "jujutsucraft".
				return entity instanceof Mob
						&& !(entity instanceof Player)
						&& !entity.m_9236_().m_5776_()
						&& "jujutsucraft".equals(EntityType.m_20613_(entity.m_6095_()).m_135827_());
			}
		});
	}

	/**
	 * Both RikaEntity and Rika2Entity count as Rika. isRikaPureLoveSource uses this check for the
	 * entity and again for its root living owner.
	 */
	private static boolean isRika(@Nullable Entity entity) {
		return JjcEntityKinds.is(entity, JjcEntityKind.RikaEntity)
				|| JjcEntityKinds.is(entity, JjcEntityKind.Rika2Entity);
	}
}
