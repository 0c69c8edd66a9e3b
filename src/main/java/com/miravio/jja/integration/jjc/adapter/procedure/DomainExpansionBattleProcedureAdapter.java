/*
 * Forwards hooks from the native domain-expansion battle script to barrier services. Interior
 * barrier speed, build radius, spatial values, block placements and barrier markers go to the
 * projection runtime. Failed clash repaints go to the clash service. Block-entity snapshots go to
 * the restoration service, where the CompoundTag from captureNativeReplacementBlockEntity is the
 * snapshot parameter later handed to attachNativeReplacementBlockEntity for a position.
 */
package com.miravio.jja.integration.jjc.adapter.procedure;

import com.miravio.jja.jujutsu.barrier.BarrierBlockRestorationService;
import com.miravio.jja.jujutsu.barrier.de.DomainBarrierProjectionRuntime;
import com.miravio.jja.jujutsu.barrier.de.DomainClashService;
import com.miravio.jja.jujutsu.barrier.de.DomainRadius;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.LevelAccessor;

/**
 * Adjacent adapter for DomainExpansionBattleProcedure.
 */
public final class DomainExpansionBattleProcedureAdapter {
	private DomainExpansionBattleProcedureAdapter() {
	}

	public static double scaleInteriorBarrierSpeed(LevelAccessor world, Entity entity, double delta) {
		return DomainBarrierProjectionRuntime.scaleInteriorBarrierSpeed(world, entity, delta);
	}

	public static double resolveCurrentRadius(LevelAccessor world, Entity entity, double radiusValue) {
		// Resolve the current radius first, then let the projection runtime adjust it for the native build.
		double resolvedRadius = DomainRadius.current(entity, radiusValue);
		return DomainBarrierProjectionRuntime.resolveNativeBuildRadius(world, entity, resolvedRadius);
	}

	public static double resolveSpatialValue(LevelAccessor world, Entity entity, String id, double fallback) {
		return DomainBarrierProjectionRuntime.resolveNativeSpatialValue(world, entity, id, fallback);
	}

	public static double replaceFailedClashRandomRepaint(Entity source, String sourceId, double value) {
		// The clash service is consulted on every call. When it reports that it handled the failed
		// repaint trigger, the native random value is forced to 1.0; otherwise the native value
		// passes through unchanged.
		return DomainClashService.handleFailedRepaintTrigger(source, sourceId) ? 1.0D : value;
	}

	public static CompoundTag captureNativeReplacementBlockEntity(LevelAccessor world, BlockPos pos) {
		return BarrierBlockRestorationService.captureNativeReplacementBlockEntity(world, pos);
	}

	public static void attachNativeReplacementBlockEntity(LevelAccessor world, BlockPos pos, CompoundTag snapshot) {
		BarrierBlockRestorationService.attachNativeReplacementBlockEntity(world, pos, snapshot);
	}

	public static void observeNativeBlockPlacement(LevelAccessor world, BlockPos pos) {
		DomainBarrierProjectionRuntime.observeNativeBlockPlacement(world, pos);
	}

	public static void attachNativeBarrierMarker(LevelAccessor world, Entity owner, Entity marker) {
		DomainBarrierProjectionRuntime.attachNativeBarrierMarker(world, owner, marker);
	}
}
