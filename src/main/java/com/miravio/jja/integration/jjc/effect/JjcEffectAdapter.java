/*
 * Translates the project's effect enum into the matching MobEffect registered by the jujutsucraft
 * mod, so callers can name mod effects through the enum and get the live MobEffect only via
 * JjcEffectPort. Every constant maps to the mod field of the same name. The get() lookup runs on
 * each call and its result is not stored.
 */
package com.miravio.jja.integration.jjc.effect;

import com.miravio.jja.world.jjc.content.JjcEffect;
import com.miravio.jja.world.jjc.content.JjcEffectPort;

import net.mcreator.jujutsucraft.init.JujutsucraftModMobEffects;
import net.minecraft.world.effect.MobEffect;

/**
 * Holds no state, so one instance can serve every caller.
 */
public final class JjcEffectAdapter implements JjcEffectPort {
	@Override
	public MobEffect resolve(JjcEffect effect) {
		// The switch expression has no default branch, so the Java compiler requires a case for
		// every JjcEffect constant. Adding a constant without a case here stops the build, and a
		// null effect throws NullPointerException before any case is tried.
		return switch (effect) {
			case ATTACKING -> JujutsucraftModMobEffects.ATTACKING.get();
			case BRAIN_DAMAGE -> JujutsucraftModMobEffects.BRAIN_DAMAGE.get();
			case CANCEL_CURSED_TECHNIQUE -> JujutsucraftModMobEffects.CANCEL_CURSED_TECHNIQUE.get();
			case COMEDIAN -> JujutsucraftModMobEffects.COMEDIAN.get();
			case COOLDOWN_TIME -> JujutsucraftModMobEffects.COOLDOWN_TIME.get();
			case COOLDOWN_TIME_BACK_STEP -> JujutsucraftModMobEffects.COOLDOWN_TIME_BACK_STEP.get();
			case COOLDOWN_TIME_COMBAT -> JujutsucraftModMobEffects.COOLDOWN_TIME_COMBAT.get();
			case COOLDOWN_TIME_GUARD -> JujutsucraftModMobEffects.COOLDOWN_TIME_GUARD.get();
			case CURSED_TECHNIQUE -> JujutsucraftModMobEffects.CURSED_TECHNIQUE.get();
			case DOMAIN_AMPLIFICATION -> JujutsucraftModMobEffects.DOMAIN_AMPLIFICATION.get();
			case DOMAIN_EXPANSION -> JujutsucraftModMobEffects.DOMAIN_EXPANSION.get();
			case DOUBLE_JUMP_EFFECT -> JujutsucraftModMobEffects.DOUBLE_JUMP_EFFECT.get();
			case FALLING_BLOSSOM_EMOTION -> JujutsucraftModMobEffects.FALLING_BLOSSOM_EMOTION.get();
			case FATIGUE -> JujutsucraftModMobEffects.FATIGUE.get();
			case FLY_EFFECT -> JujutsucraftModMobEffects.FLY_EFFECT.get();
			case GUARD -> JujutsucraftModMobEffects.GUARD.get();
			case IGNORE_GUARD -> JujutsucraftModMobEffects.IGNORE_GUARD.get();
			case INFINITY_EFFECT -> JujutsucraftModMobEffects.INFINITY_EFFECT.get();
			case INSECT_ARMOR_TECHNIQUE -> JujutsucraftModMobEffects.INSECT_ARMOR_TECHNIQUE.get();
			// The constant's spelling, including BODYOF, must match the mod's field name exactly.
			case INSTANT_SPIRIT_BODYOF_DISTORTED_KILLING_EFFECT -> JujutsucraftModMobEffects.INSTANT_SPIRIT_BODYOF_DISTORTED_KILLING_EFFECT.get();
			case JACKPOT -> JujutsucraftModMobEffects.JACKPOT.get();
			case NEUTRALIZATION -> JujutsucraftModMobEffects.NEUTRALIZATION.get();
			case PHYSICAL_GIFTED_EFFECT -> JujutsucraftModMobEffects.PHYSICAL_GIFTED_EFFECT.get();
			case PRAYER_SONG -> JujutsucraftModMobEffects.PRAYER_SONG.get();
			case PROJECTION_SORCERY -> JujutsucraftModMobEffects.PROJECTION_SORCERY.get();
			case REVERSE_CURSED_TECHNIQUE -> JujutsucraftModMobEffects.REVERSE_CURSED_TECHNIQUE.get();
			case SIMPLE_DOMAIN -> JujutsucraftModMobEffects.SIMPLE_DOMAIN.get();
			case SIX_EYES -> JujutsucraftModMobEffects.SIX_EYES.get();
			case STAR_RAGE -> JujutsucraftModMobEffects.STAR_RAGE.get();
			case STUN -> JujutsucraftModMobEffects.STUN.get();
			case SUKUNA_EFFECT -> JujutsucraftModMobEffects.SUKUNA_EFFECT.get();
			case UNSTABLE -> JujutsucraftModMobEffects.UNSTABLE.get();
			case ZONE -> JujutsucraftModMobEffects.ZONE.get();
		};
	}
}
