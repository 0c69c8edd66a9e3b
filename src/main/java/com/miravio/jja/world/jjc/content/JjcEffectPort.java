package com.miravio.jja.world.jjc.content;

import net.minecraft.world.effect.MobEffect;

/**
 * Resolves JJA effect identities to JJC effects.
 */
public interface JjcEffectPort {
    /**
     * Returning null here makes JjcEffects.get throw a message that names the effect.
     */
    MobEffect resolve(JjcEffect effect);
}
