package com.miravio.jja.feature.player.revive;

import com.miravio.jja.feature.combat.damage.JjaDamageSourceFactory;
import com.miravio.jja.feature.combat.damage.JjaDamageTypes;

import javax.annotation.Nullable;

import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;

public final class ReviveForcedDeathDamageService {
	private ReviveForcedDeathDamageService() {
	}

	/**
	 * 对目标发起 JJA Revive 的强制死亡伤害。
	 * <p>
	 * 是否允许强制死亡由调用方决定；本服务只负责用统一伤害类型标记来源。
	 */
	public static boolean hurt(@Nullable Entity entity) {
		// Float.MAX_VALUE is the damage amount. Returns false for a null entity or when the entity
		// rejects the damage.
		return entity != null && entity.m_6469_(create(entity), Float.MAX_VALUE);
	}

	/**
	 * 创建 Revive 强制死亡专用 DamageSource。
	 * <p>
	 * 该来源使用 {@link JjaDamageTypes#REVIVE_FORCED_DEATH} 伤害类型。
	 */
	public static DamageSource create(Entity entity) {
		return JjaDamageSourceFactory.create(entity.m_9236_(), JjaDamageTypes.REVIVE_FORCED_DEATH, null, null);
	}

	// Detect the Revive forced-death damage type.
	static boolean isForcedDeath(@Nullable DamageSource damageSource) {
		// Matching on the damage type recognises any source built by create, whose two extra
		// arguments are null.
		return damageSource != null && damageSource.m_276093_(JjaDamageTypes.REVIVE_FORCED_DEATH);
	}
}
