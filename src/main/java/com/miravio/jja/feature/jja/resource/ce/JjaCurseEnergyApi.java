/*
 * Static facade over two curse-energy services. Particle-context calls forward to
 * CEParticleContextService, and power and player-variable accounting calls forward to
 * JjaCursePowerAccountingService. It has no state or logic of its own: every result and side
 * effect comes from those services, so callers can depend on this one entry point. Enter and exit
 * are forwarded as separate calls, so any pairing the context service expects is left to the
 * caller.
 */
package com.miravio.jja.feature.jja.resource.ce;

import javax.annotation.Nullable;

import net.mcreator.jujutsucraft.network.JujutsucraftModVariables;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;

/**
 * Final with a private constructor, so it is never instantiated and every member is static.
 */
public final class JjaCurseEnergyApi {
    private JjaCurseEnergyApi() {
    }

    /**
     * Forwards only the source entity. The two-argument overload below also passes an explicit
     * owner, which may be null.
     */
    public static void enterParticleContext(@Nullable Entity sourceEntity) {
        CEParticleContextService.enter(sourceEntity);
    }

    public static void enterParticleContext(@Nullable Entity sourceEntity, @Nullable Entity explicitOwner) {
        CEParticleContextService.enter(sourceEntity, explicitOwner);
    }

    /**
     * Takes no argument, so it acts on whatever context the service currently holds, not on a
     * particular earlier enter call.
     */
    public static void exitParticleContext() {
        CEParticleContextService.exit();
    }

    public static boolean hasParticleContext() {
        return CEParticleContextService.hasContext();
    }

    @Nullable
    public static Entity currentParticleSourceEntity() {
        return CEParticleContextService.currentSourceEntity();
    }

    /**
     * May return null, as annotated, for example when no context is active.
     */
    @Nullable
    public static Entity currentResolvedParticleOwner() {
        return CEParticleContextService.currentResolvedOwner();
    }

    /**
     * The entity and fallback are passed through unchanged; this facade does not check the entity
     * for null.
     */
    public static double resolveEffectivePower(Entity entity, double fallback) {
        return JjaCursePowerAccountingService.resolveEffectivePower(entity, fallback);
    }

    public static boolean hasEffectivePower(@Nullable Entity entity) {
        return JjaCursePowerAccountingService.hasEffectivePower(entity);
    }

    @Nullable
    public static JujutsucraftModVariables.PlayerVariables resolvePlayerVariables(Entity entity) {
        return JjaCursePowerAccountingService.resolvePlayerVariables(entity);
    }

    /**
     * Player variables may be null here, unlike resolvePlayerVariables, which requires an entity
     * and may itself return null.
     */
    public static boolean hasFormerPowerAtLeast(@Nullable JujutsucraftModVariables.PlayerVariables playerVariables, double minimum) {
        return JjaCursePowerAccountingService.hasFormerPowerAtLeast(playerVariables, minimum);
    }

    public static void refreshPlayerCursePowerFormer(Entity entity) {
        JjaCursePowerAccountingService.refreshPlayerCursePowerFormer(entity);
    }

    public static void queueRawSpend(@Nullable JujutsucraftModVariables.PlayerVariables playerVariables, double spentAmount) {
        JjaCursePowerAccountingService.queueRawSpend(playerVariables, spentAmount);
    }

    /**
     * Pure numeric pass-through that takes before and after power values and needs no entity or
     * world state.
     */
    public static double resolveSpentPower(double powerBefore, double powerAfter) {
        return JjaCursePowerAccountingService.resolveSpentPower(powerBefore, powerAfter);
    }

    public static double resolveAdjustedSpendCost(Entity entity, @Nullable JujutsucraftModVariables.PlayerVariables playerVariables, double rawCost) {
        return JjaCursePowerAccountingService.resolveAdjustedSpendCost(entity, playerVariables, rawCost);
    }

    public static double resolveFinalTechniqueEfficiencyValue(@Nullable Entity entity) {
        return JjaCursePowerAccountingService.resolveFinalTechniqueEfficiencyValue(entity);
    }

    public static double resolveAdjustedQueuedChange(Entity entity, @Nullable JujutsucraftModVariables.PlayerVariables playerVariables, double queuedChange) {
        return JjaCursePowerAccountingService.resolveAdjustedQueuedChange(entity, playerVariables, queuedChange);
    }

    public static void recoverPowerAndSync(@Nullable Entity entity, @Nullable JujutsucraftModVariables.PlayerVariables playerVariables, double restoredAmount) {
        JjaCursePowerAccountingService.recoverPowerAndSync(entity, playerVariables, restoredAmount);
    }

    /**
     * Entity and variables are both nullable, so callers may forward a missing player without
     * checking first.
     */
    public static void recoverPositiveQueuedChangeAssignment(@Nullable Entity entity, @Nullable JujutsucraftModVariables.PlayerVariables playerVariables, double assignedQueuedChange) {
        JjaCursePowerAccountingService.recoverPositiveQueuedChangeAssignment(entity, playerVariables, assignedQueuedChange);
    }

    /**
     * A null id is accepted and passed straight to the service.
     */
    public static boolean isTrackedCursedSpiritBodyItem(@Nullable ResourceLocation bodyItemId) {
        return JjaCursePowerAccountingService.isTrackedCursedSpiritBodyItem(bodyItemId);
    }
}
