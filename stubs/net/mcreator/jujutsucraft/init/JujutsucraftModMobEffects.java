// Stand-in for JujutsuCraft's net.mcreator.jujutsucraft.init.JujutsucraftModMobEffects: only the members this mod calls.
// Its effects are registered under jujutsucraft:<id> (the field name in lower case), as JujutsuCraft does.
package net.mcreator.jujutsucraft.init;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Supplier;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegisterEvent;

@Mod.EventBusSubscriber(modid = "jujutsucraft", bus = Mod.EventBusSubscriber.Bus.MOD)
public class JujutsucraftModMobEffects {
    private static final Map<String, MobEffect> EFFECTS = new LinkedHashMap<>();

    public static final Supplier<MobEffect> ATTACKING = effect("attacking", MobEffectCategory.BENEFICIAL);
    public static final Supplier<MobEffect> BRAIN_DAMAGE = effect("brain_damage", MobEffectCategory.HARMFUL);
    public static final Supplier<MobEffect> CANCEL_CURSED_TECHNIQUE = effect("cancel_cursed_technique", MobEffectCategory.HARMFUL);
    public static final Supplier<MobEffect> COMEDIAN = effect("comedian", MobEffectCategory.BENEFICIAL);
    public static final Supplier<MobEffect> COOLDOWN_TIME = effect("cooldown_time", MobEffectCategory.HARMFUL);
    public static final Supplier<MobEffect> COOLDOWN_TIME_BACK_STEP = effect("cooldown_time_back_step", MobEffectCategory.HARMFUL);
    public static final Supplier<MobEffect> COOLDOWN_TIME_COMBAT = effect("cooldown_time_combat", MobEffectCategory.HARMFUL);
    public static final Supplier<MobEffect> COOLDOWN_TIME_GUARD = effect("cooldown_time_guard", MobEffectCategory.HARMFUL);
    public static final Supplier<MobEffect> CURSED_TECHNIQUE = effect("cursed_technique", MobEffectCategory.BENEFICIAL);
    public static final Supplier<MobEffect> DAMAGE_EFFECT = effect("damage_effect", MobEffectCategory.HARMFUL);
    public static final Supplier<MobEffect> DEEP_CONCENTRATION = effect("deep_concentration", MobEffectCategory.BENEFICIAL);
    public static final Supplier<MobEffect> DOMAIN_AMPLIFICATION = effect("domain_amplification", MobEffectCategory.BENEFICIAL);
    public static final Supplier<MobEffect> DOMAIN_EXPANSION = effect("domain_expansion", MobEffectCategory.BENEFICIAL);
    public static final Supplier<MobEffect> DOUBLE_JUMP_EFFECT = effect("double_jump_effect", MobEffectCategory.BENEFICIAL);
    public static final Supplier<MobEffect> FALLING_BLOSSOM_EMOTION = effect("falling_blossom_emotion", MobEffectCategory.BENEFICIAL);
    public static final Supplier<MobEffect> FATIGUE = effect("fatigue", MobEffectCategory.HARMFUL);
    public static final Supplier<MobEffect> FLY_EFFECT = effect("fly_effect", MobEffectCategory.BENEFICIAL);
    public static final Supplier<MobEffect> GUARD = effect("guard", MobEffectCategory.BENEFICIAL);
    public static final Supplier<MobEffect> IGNORE_GUARD = effect("ignore_guard", MobEffectCategory.BENEFICIAL);
    public static final Supplier<MobEffect> INFINITY_EFFECT = effect("infinity_effect", MobEffectCategory.BENEFICIAL);
    public static final Supplier<MobEffect> INSECT_ARMOR_TECHNIQUE = effect("insect_armor_technique", MobEffectCategory.BENEFICIAL);
    public static final Supplier<MobEffect> INSTANT_SPIRIT_BODYOF_DISTORTED_KILLING_EFFECT = effect("instant_spirit_bodyof_distorted_killing_effect", MobEffectCategory.BENEFICIAL);
    public static final Supplier<MobEffect> JACKPOT = effect("jackpot", MobEffectCategory.BENEFICIAL);
    public static final Supplier<MobEffect> MYTHICAL_BEAST_AMBER_EFFECT = effect("mythical_beast_amber_effect", MobEffectCategory.BENEFICIAL);
    public static final Supplier<MobEffect> NEUTRALIZATION = effect("neutralization", MobEffectCategory.HARMFUL);
    public static final Supplier<MobEffect> PHYSICAL_GIFTED_EFFECT = effect("physical_gifted_effect", MobEffectCategory.BENEFICIAL);
    public static final Supplier<MobEffect> PRAYER_SONG = effect("prayer_song", MobEffectCategory.BENEFICIAL);
    public static final Supplier<MobEffect> PROJECTION_SORCERY = effect("projection_sorcery", MobEffectCategory.BENEFICIAL);
    public static final Supplier<MobEffect> REVERSE_CURSED_TECHNIQUE = effect("reverse_cursed_technique", MobEffectCategory.BENEFICIAL);
    public static final Supplier<MobEffect> SIMPLE_DOMAIN = effect("simple_domain", MobEffectCategory.BENEFICIAL);
    public static final Supplier<MobEffect> SIX_EYES = effect("six_eyes", MobEffectCategory.BENEFICIAL);
    public static final Supplier<MobEffect> SPECIAL = effect("special", MobEffectCategory.BENEFICIAL);
    public static final Supplier<MobEffect> STAR_RAGE = effect("star_rage", MobEffectCategory.BENEFICIAL);
    public static final Supplier<MobEffect> STUN = effect("stun", MobEffectCategory.HARMFUL);
    public static final Supplier<MobEffect> SUKUNA_EFFECT = effect("sukuna_effect", MobEffectCategory.BENEFICIAL);
    public static final Supplier<MobEffect> UNSTABLE = effect("unstable", MobEffectCategory.HARMFUL);
    public static final Supplier<MobEffect> ZONE = effect("zone", MobEffectCategory.BENEFICIAL);

    private static Supplier<MobEffect> effect(String id, MobEffectCategory category) {
        MobEffect effect = new MobEffect(category, 0) {
        };
        EFFECTS.put(id, effect);
        return () -> effect;
    }

    @SubscribeEvent
    public static void register(RegisterEvent event) {
        event.register(ForgeRegistries.Keys.MOB_EFFECTS,
                helper -> EFFECTS.forEach((id, effect) -> helper.register(ResourceLocation.fromNamespaceAndPath("jujutsucraft", id), effect)));
    }
}
