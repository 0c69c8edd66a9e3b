/*
 * Hooks the native domain-barrier collision script. It skips the native Infinity removal on every
 * call and routes equipment reads and adaptation progress to Mahoraga services. It gates Rozetsu
 * snatch registration on the domain's Failed and Cover flags and suppresses domain contact with
 * Rozetsu shikigami that share an owner or friend number. Domain attack damage is bracketed by a
 * DamageScope, which is either the sure-hit context or a no-op.
 */
package com.miravio.jja.integration.jjc.adapter.procedure;

import com.miravio.jja.combat.damage.AttackExecution;
import com.miravio.jja.combat.damage.DamageExecutionContext;
import com.miravio.jja.jujutsu.barrier.de.DomainSureHitDamageSourceService;
import com.miravio.jja.jujutsu.ct.character.mahoraga.MahoragaAdaptationDisplay;
import com.miravio.jja.jujutsu.ct.character.mahoraga.MahoragaAdaptationRegistration;
import com.miravio.jja.jujutsu.ct.character.mahoraga.MahoragaWheelEquipment;
import com.miravio.jja.jujutsu.ct.character.rozetsu.RozetsuSnatchAcquisition;
import com.miravio.jja.jujutsu.ct.jjc.character.rozetsu.RozetsuShikigamiLifetimeRules;
import com.miravio.jja.world.jjc.entity.JjcEntityRelations;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.LevelAccessor;

/**
 * Adjacent recovery adapter for the native domain-barrier entity collision execution unit.
 */
public final class DomainEntityCollidesInTheBlockProcedureAdapter {
	private DomainEntityCollidesInTheBlockProcedureAdapter() {
	}

	/**
	 * Intercepts the native entity-removal instruction for affected entities.
	 */
	public static boolean shouldSkipInfinityRemoval() {
		// Unconditional: every call reports true, so the native removal is skipped for every
		// entity that reaches this hook.
		return true;
	}

	public static ItemStack resolveEquipmentRead(LivingEntity livingEntity, EquipmentSlot equipmentSlot, ItemStack original) {
		return MahoragaWheelEquipment.resolveEquipmentRead(livingEntity, equipmentSlot, original);
	}

	public static double resolveAdaptationProgress(Entity sourceEntity, Entity attacker, String trainingKey, double progress) {
		// Argument order differs from this method's own: the attacker moves after progress, and
		// true is passed as the final argument.
		return MahoragaAdaptationRegistration.resolveProgress(sourceEntity, trainingKey, progress, attacker, true);
	}

	public static Component consumeAdaptationStartMessage(Entity sourceEntity) {
		return MahoragaAdaptationDisplay.consumeStartMessage(sourceEntity);
	}


	public static void tryRegisterRozetsuDomainSnatch(Entity sourceEntity, Entity taggedEntity) {
		if (sourceEntity == null || taggedEntity == null) {
			return;
		}

		CompoundTag persistent = sourceEntity.getPersistentData();
		// Registration proceeds only when the source's persistent Failed and Cover flags are both
		// false. Either flag being set returns early without touching the snatch service.
		if (!isNonClashingDomainState(persistent.m_128471_("Failed"), persistent.m_128471_("Cover"))) {
			return;
		}

		RozetsuSnatchAcquisition.tryRegisterDomainSnatch(sourceEntity, taggedEntity);
	}

	/**
	 * Suppresses native domain-source contact against Rozetsu Shikigami that share the
	 * domain owner's known owner or worker friend number.
	 */
	public static boolean shouldSkipRozetsuOwnedSummonDomainAttack(Entity sourceEntity, Entity taggedEntity) {
		// A null on either side yields false before the shikigami check. The owner test runs
		// before the friend test and short-circuits it.
		return sourceEntity != null
			&& taggedEntity != null
			&& RozetsuShikigamiLifetimeRules.isRozetsuShikigami(taggedEntity)
			&& (hasSameKnownOwner(sourceEntity, taggedEntity)
				|| hasSameWorkerFriend(sourceEntity, taggedEntity));
	}

	public static void enterDomainAttackScope(Entity owner) {
		AttackExecution.enterDomain(owner);
	}

	public static void exitDomainAttackScope(Entity owner) {
		AttackExecution.exitDomain(owner);
	}

	@FunctionalInterface
	public interface DamageScope extends AutoCloseable {
		@Override
		void close();
	}

	public static DamageScope enterDomainAttackDamageContext(
		LevelAccessor world,
		DamageSource source,
		Entity owner,
		Entity target
	) {
		DamageExecutionContext.Scope scope = DomainSureHitDamageSourceService.enterSureHitContext(world, source, owner, target);
		// The method reference adapts DamageExecutionContext.Scope to DamageScope, so closing the
		// returned scope closes the sure-hit context.
		return scope::close;
	}

	public static DamageScope noopDamageScope() {
		// Gives paths without a sure-hit context a scope to close, so callers keep the same
		// try-with-resources shape.
		return () -> {
		};
	}

	private static boolean hasSameKnownOwner(Entity source, Entity target) {
		String targetOwnerUuid = JjcEntityRelations.ownerUuid(target);
		// First case: the target's recorded owner UUID equals the source's own UUID string, as for
		// a summon owned directly by the domain source.
		if (source.m_20149_().equals(targetOwnerUuid)) {
			return true;
		}
		String sourceOwnerUuid = JjcEntityRelations.ownerUuid(source);
		// Second case: both carry the same owner UUID. A blank source owner UUID never counts as a
		// match, even when the target's is blank as well.
		return !sourceOwnerUuid.isBlank() && sourceOwnerUuid.equals(targetOwnerUuid);
	}

	private static boolean hasSameWorkerFriend(Entity source, Entity target) {
		double sourceFriend = JjcEntityRelations.friendNumber(source);
		// A source friend number of 0.0 never matches. Otherwise the target matches through either
		// its friend number or its worker friend number, compared by exact double equality.
		return sourceFriend != 0.0D
			&& (sourceFriend == JjcEntityRelations.friendNumber(target)
				|| sourceFriend == JjcEntityRelations.friendWorkerNumber(target));
	}

	/**
	 * Example: failed=false and cover=false give true, and any true input gives false.
	 */
	static boolean isNonClashingDomainState(boolean failed, boolean cover) {
		return !failed && !cover;
	}

}
