// Stand-in for JujutsuCraft's net.mcreator.jujutsucraft.init.JujutsucraftModMobEffects: only the members this mod calls.
package net.mcreator.jujutsucraft.init;

import java.util.function.Supplier;

import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;

public class JujutsucraftModMobEffects {
    public static final Supplier<MobEffect> ATTACKING = effect(MobEffectCategory.BENEFICIAL);
    public static final Supplier<MobEffect> BRAIN_DAMAGE = effect(MobEffectCategory.HARMFUL);
    public static final Supplier<MobEffect> CANCEL_CURSED_TECHNIQUE = effect(MobEffectCategory.HARMFUL);
    public static final Supplier<MobEffect> COMEDIAN = effect(MobEffectCategory.BENEFICIAL);
    public static final Supplier<MobEffect> COOLDOWN_TIME = effect(MobEffectCategory.HARMFUL);
    public static final Supplier<MobEffect> COOLDOWN_TIME_BACK_STEP = effect(MobEffectCategory.HARMFUL);
    public static final Supplier<MobEffect> COOLDOWN_TIME_COMBAT = effect(MobEffectCategory.HARMFUL);
    public static final Supplier<MobEffect> COOLDOWN_TIME_GUARD = effect(MobEffectCategory.HARMFUL);
    public static final Supplier<MobEffect> CURSED_TECHNIQUE = effect(MobEffectCategory.BENEFICIAL);
    public static final Supplier<MobEffect> DAMAGE_EFFECT = effect(MobEffectCategory.HARMFUL);
    public static final Supplier<MobEffect> DEEP_CONCENTRATION = effect(MobEffectCategory.BENEFICIAL);
    public static final Supplier<MobEffect> DOMAIN_AMPLIFICATION = effect(MobEffectCategory.BENEFICIAL);
    public static final Supplier<MobEffect> DOMAIN_EXPANSION = effect(MobEffectCategory.BENEFICIAL);
    public static final Supplier<MobEffect> DOUBLE_JUMP_EFFECT = effect(MobEffectCategory.BENEFICIAL);
    public static final Supplier<MobEffect> FALLING_BLOSSOM_EMOTION = effect(MobEffectCategory.BENEFICIAL);
    public static final Supplier<MobEffect> FATIGUE = effect(MobEffectCategory.HARMFUL);
    public static final Supplier<MobEffect> FLY_EFFECT = effect(MobEffectCategory.BENEFICIAL);
    public static final Supplier<MobEffect> GUARD = effect(MobEffectCategory.BENEFICIAL);
    public static final Supplier<MobEffect> IGNORE_GUARD = effect(MobEffectCategory.BENEFICIAL);
    public static final Supplier<MobEffect> INFINITY_EFFECT = effect(MobEffectCategory.BENEFICIAL);
    public static final Supplier<MobEffect> INSECT_ARMOR_TECHNIQUE = effect(MobEffectCategory.BENEFICIAL);
    public static final Supplier<MobEffect> INSTANT_SPIRIT_BODYOF_DISTORTED_KILLING_EFFECT = effect(MobEffectCategory.BENEFICIAL);
    public static final Supplier<MobEffect> JACKPOT = effect(MobEffectCategory.BENEFICIAL);
    public static final Supplier<MobEffect> MYTHICAL_BEAST_AMBER_EFFECT = effect(MobEffectCategory.BENEFICIAL);
    public static final Supplier<MobEffect> NEUTRALIZATION = effect(MobEffectCategory.HARMFUL);
    public static final Supplier<MobEffect> PHYSICAL_GIFTED_EFFECT = effect(MobEffectCategory.BENEFICIAL);
    public static final Supplier<MobEffect> PRAYER_SONG = effect(MobEffectCategory.BENEFICIAL);
    public static final Supplier<MobEffect> PROJECTION_SORCERY = effect(MobEffectCategory.BENEFICIAL);
    public static final Supplier<MobEffect> REVERSE_CURSED_TECHNIQUE = effect(MobEffectCategory.BENEFICIAL);
    public static final Supplier<MobEffect> SIMPLE_DOMAIN = effect(MobEffectCategory.BENEFICIAL);
    public static final Supplier<MobEffect> SIX_EYES = effect(MobEffectCategory.BENEFICIAL);
    public static final Supplier<MobEffect> SPECIAL = effect(MobEffectCategory.BENEFICIAL);
    public static final Supplier<MobEffect> STAR_RAGE = effect(MobEffectCategory.BENEFICIAL);
    public static final Supplier<MobEffect> STUN = effect(MobEffectCategory.HARMFUL);
    public static final Supplier<MobEffect> SUKUNA_EFFECT = effect(MobEffectCategory.BENEFICIAL);
    public static final Supplier<MobEffect> UNSTABLE = effect(MobEffectCategory.HARMFUL);
    public static final Supplier<MobEffect> ZONE = effect(MobEffectCategory.BENEFICIAL);

    private static Supplier<MobEffect> effect(MobEffectCategory category) {
        MobEffect effect = new MobEffect(category, 0) {
        };
        return () -> effect;
    }
}
