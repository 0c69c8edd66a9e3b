/*
 * Grows a comedian effect the living entity already has, on the server only. Each call rebuilds
 * the effect with 1000 more ticks, up to 6000, and one more amplifier level, up to 4, keeping the
 * effect's ambient, particle and icon flags.
 */
package com.miravio.jja.jujutsu.ct.jjc.character.takaba;

import com.miravio.jja.world.jjc.content.JjcEffect;
import com.miravio.jja.world.jjc.content.JjcEffects;

import java.util.Objects;

import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;

public final class TakabaComedianRecoveryService {
    private static final int RECOVERY_DURATION_TICKS = 20 * 50;

    private static final int MAX_DURATION_TICKS = 5 * 1200;

    private static final int MAX_AMPLIFIER = 4;

    private TakabaComedianRecoveryService() {
    }

    public static void recoverExistingComedian(Entity entity) {
        if(!(entity instanceof LivingEntity living) || living.m_9236_().m_5776_()) return;

        MobEffectInstance current = living.m_21124_(JjcEffects.get(JjcEffect.COMEDIAN));
        if(null == current) return;

        // The stronger copy replaces the current instance. For example, 5500 ticks at amplifier 3
        // becomes 6000 ticks (not 6500) at amplifier 4; a later call keeps amplifier 4.
        living.m_7292_(
            new MobEffectInstance(
                Objects.requireNonNull(current.m_19544_()),
                Math.min(MAX_DURATION_TICKS, current.m_19557_() + RECOVERY_DURATION_TICKS),
                Math.min(MAX_AMPLIFIER, current.m_19564_() + 1),
                current.m_19571_(),
                current.m_19572_(),
                current.m_19575_()
            )
        );
    }
}
