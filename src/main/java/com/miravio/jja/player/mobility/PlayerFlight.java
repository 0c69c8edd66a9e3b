package com.miravio.jja.player.mobility;

import com.miravio.jja.player.mobility.fly.FlyChestplateCharacterGate;
import com.miravio.jja.player.mobility.fly.FlyEffectGrantRules;
import com.miravio.jja.player.mobility.fly.FlySpaceControlService;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;

/**
 * Facade for flight input and passive fly-effect supplements.
 */
public final class PlayerFlight {
	private PlayerFlight() {
	}

	/**
	 * Records that the player pressed the vertical control key.
	 *
	 * @param player the player whose space key was pressed
	 */
	public static void onSpacePressed(Player player) {
		FlySpaceControlService.onSpacePressed(player);
	}

	/**
	 * Records that the player released the vertical control key.
	 *
	 * @param player the player whose space key was released
	 */
	public static void onSpaceReleased(Player player) {
		FlySpaceControlService.onSpaceReleased(player);
	}

	/**
	 * Removes jump-boost velocity from a backstep.
	 *
	 * @param player the player
	 * @param velocity the current player velocity
	 * @return the adjusted velocity
	 */
	public static Vec3 removeJumpBoostFromBackstep(Player player, Vec3 velocity) {
		return FlySpaceControlService.removeJumpBoostFromBackstep(player, velocity);
	}

	/**
	 * Describes whether chestplate handling should be hidden from the native
	 * tick path.
	 *
	 * @param entity the entity being considered
	 * @return {@code true} when native chestplate logic must be blocked
	 */
	public static boolean shouldHideChestplateFromNativeTick(LivingEntity entity) {
		return FlyChestplateCharacterGate.shouldBlockTick(entity);
	}

	/**
	 * Applies passive fly-effect supplements.
	 *
	 * <p>This covers 飛虎乱破 Hiten, kurourushi chestplate passives, and curios
	 * chestplate supplements.</p>
	 *
	 * @param entity the entity
	 */
	public static void applyChestplateSupplements(Entity entity) {
		// All three rules run on every call, and none of them stops the others from applying.
		FlyEffectGrantRules.applyHitenGroundedFlyEffect(entity);
		FlyEffectGrantRules.applyKurourushiChestplateFlyEffect(entity);
		FlyEffectGrantRules.applyCuriosFlyChestplateSupplement(entity);
	}

	/**
	 * Applies the physical-technique and passive kaori fly emulation every other
	 * tick, resetting fall distance while it applies.
	 *
	 * @param entity the entity
	 * @param passiveActive whether the passive is currently active
	 */
	public static void applyPhysicalAbilitySupplement(Entity entity, boolean passiveActive) {
		// Entities that are not living are skipped, and so are ticks with an odd remainder. The
		// supplement therefore runs at most every second tick.
		if (!(entity instanceof LivingEntity livingEntity) || entity.f_19797_ % 2 != 0) {
			return;
		}

		// The raw technique check is computed once and passed into the owned-supplement rule.
		boolean hasOwnedAoatsuki = FlyEffectGrantRules.hasRawPhysicalFlyTechnique(entity);
		// Either rule is enough to apply. The kaori passive is only evaluated when the owned
		// physical supplement is false.
		if (FlyEffectGrantRules.shouldApplyOwnedPhysicalFlySupplement(entity, passiveActive, hasOwnedAoatsuki)
				|| FlyEffectGrantRules.shouldApplyKaoriPassiveFlySupplement(entity, passiveActive)) {
			// Zeroed on every applying tick, which is the fall-distance reset this method
			// promises.
			entity.f_19789_ = 0;
			// Passes an increment of 10 on each applying tick, and those ticks come at most every
			// other tick.
			FlyEffectGrantRules.applyGroundedFlyEffect(livingEntity, 10);
		}
	}

	/**
	 * Grants or extends the grounded fly effect on a living entity.
	 *
	 * @param entity living entity
	 * @param increment amount by which the effect is extended
	 */
	public static void applyGroundedFlyEffect(LivingEntity entity, int increment) {
		FlyEffectGrantRules.applyGroundedFlyEffect(entity, increment);
	}

	/**
	 * Returns whether the controlled-flight marker is active.
	 *
	 * @param entity the entity being considered
	 * @return {@code true} when the controlled-flight state is present
	 */
	public static boolean isControlledFlightActive(Entity entity) {
		return FlySpaceControlService.isControlledFlightActive(entity);
	}
}
