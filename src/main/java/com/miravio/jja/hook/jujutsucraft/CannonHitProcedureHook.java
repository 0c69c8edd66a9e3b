/*
 * Adjusts cannon impact handling for granite projectiles. Impacts of RCT granite projectiles are
 * suppressed, and persistent-data values are resolved by whichever granite service matches the
 * projectile.
 */
package com.miravio.jja.hook.jujutsucraft;

import com.miravio.jja.feature.jja.technique.family.ishigori.IshigoriGraniteBlast3Service;
import com.miravio.jja.feature.jja.technique.family.ishigori.IshigoriGraniteBlastRctOutputService;

import net.minecraft.world.entity.Entity;

public final class CannonHitProcedureHook {
	
	private CannonHitProcedureHook() {
	}
	
	public static boolean suppressRctGraniteImpact(Entity projectile) {
		if (!IshigoriGraniteBlastRctOutputService.isRctGraniteProjectile(projectile)) {
			return false;
		}
		// Only RCT granite projectiles reach this call, and true reports that the impact was
		// suppressed. Any other projectile returns false and is left untouched.
		projectile.m_146870_();
		return true;
	}
	
	/**
	 * Granite Blast 3 projectiles take hit values from their own service, and every other
	 * projectile goes through zone block damage resolution.
	 */
	public static double resolvePersistentDouble(Entity owner, Entity projectile, String key, double value) {
		if (IshigoriGraniteBlast3Service.isGraniteBlast3Projectile(projectile)) {
			return IshigoriGraniteBlast3Service.resolveCannonHitDataValue(owner, projectile, key, value);
		}
		return IshigoriGraniteBlastRctOutputService.resolveZoneEffectiveGraniteBlockDamage(owner, projectile, key, value);
	}
}
