/*
 * Routes the cannon flight steps through the two granite blast services. enterRctGraniteContext
 * and exitRctGraniteContext forward to the RCT output service's projectile-context enter and exit
 * calls, so a caller pairs them around the work that should see that context. The remaining
 * methods resolve particle ids, persistent-data numbers and a domain amplification effect check
 * through those services.
 */
package com.miravio.jja.hook.jujutsucraft;

import com.miravio.jja.feature.jja.technique.family.ishigori.IshigoriGraniteBlast3Service;
import com.miravio.jja.feature.jja.technique.family.ishigori.IshigoriGraniteBlastRctOutputService;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;

public final class CannonFlyingProcedureHook {
	
	private CannonFlyingProcedureHook() {
	}
	
	public static void enterRctGraniteContext(Entity owner, Entity projectile) {
		IshigoriGraniteBlastRctOutputService.enterProjectileContextFromOwner(owner, projectile);
	}
	
	public static void exitRctGraniteContext() {
		IshigoriGraniteBlastRctOutputService.exitProjectileContext();
	}
	
	public static String resolveParticleId(Entity owner, Entity projectile, String key, String original) {
		return IshigoriGraniteBlastRctOutputService.resolveBulletParticleId(owner, projectile, key, original);
	}
	
	/**
	 * The Granite Blast 3 service resolves the value first. Granite Blast 3 projectiles keep that
	 * result. For other projectiles, zone damage adjustment is applied only when persistentData is
	 * the projectile's own tag, compared by identity, so reads from any other tag pass through
	 * unchanged.
	 */
	public static double resolvePersistentDouble(Entity owner, Entity projectile, CompoundTag persistentData, String key, double value) {
		double resolvedValue = IshigoriGraniteBlast3Service.resolveCannonFlyingDataValue(owner, projectile, persistentData, key, value);
		if (IshigoriGraniteBlast3Service.isGraniteBlast3Projectile(projectile)) {
			return resolvedValue;
		}
		if (projectile != null && persistentData == projectile.getPersistentData()) {
			return IshigoriGraniteBlastRctOutputService.resolveZoneEffectiveGraniteProjectileDamage(owner, projectile, key, resolvedValue);
		}
		return resolvedValue;
	}
	
	public static boolean shouldTreatDomainAmplificationAsUnstable(LivingEntity livingEntity, MobEffect effect, boolean originalHasEffect) {
		return IshigoriGraniteBlastRctOutputService.shouldTreatDomainAmplificationAsUnstable(livingEntity, effect, originalHasEffect);
	}
}
