/*
 * Changes what the tag procedure's execute builds. Each getString call on a MutableComponent there
 * returns a translation key or a placeholder token instead of rendered text. The value of the
 * first matched string write into a CompoundTag is replaced by a preset crime component, built
 * from the entity and the place, date and guilt locals.
 */
package com.miravio.jja.mixin.jjc;

import com.miravio.jja.jujutsu.ct.jjc.character.higuruma.HigurumaCrimeComponents;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;
import com.llamalad7.mixinextras.sugar.Local;

import net.mcreator.jujutsucraft.procedures.SetTagProcedure;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.network.chat.contents.TranslatableContents;
import net.minecraft.world.entity.Entity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.ModifyArg;

@Mixin(value = SetTagProcedure.class, remap = false)
public abstract class SetTagProcedureMixin {

	/**
	 * The mixin fails to apply unless at least 32 getString call sites in execute match.
	 */
	@WrapOperation(method = "execute", at = @At(value = "INVOKE",
			target = "Lnet/minecraft/network/chat/MutableComponent;getString()Ljava/lang/String;"), remap = false, require = 32)
	private static String jja$keepCrimeTranslationData(MutableComponent translation, Operation<String> original) {
		// This assumes every wrapped component holds TranslatableContents; the original getString
		// is never called.
		TranslatableContents contents = (TranslatableContents) (Object) translation.m_214077_();
		return switch (contents.m_237508_()) {
			case "jujutsu.message.higuruma_date" -> "{{jja-date|yyyy|MM|dd}}";
			case "jujutsu.message.higuruma14" -> "{{jja-homicide|[entity]}}";
			default -> contents.m_237508_();
		};
	}

	/**
	 * Only argument index 1, the stored value, of the first match changes; execute must have
	 * locals with exactly the names place, date and guilt.
	 */
	@ModifyArg(method = "execute", at = @At(value = "INVOKE",
			target = "Lnet/minecraft/nbt/CompoundTag;m_128359_(Ljava/lang/String;Ljava/lang/String;)V",
			ordinal = 0), index = 1, remap = false, require = 1)
	private static String jja$storePresetCrimeComponent(String original, @Local(argsOnly = true) Entity entity,
			@Local(name = "place") String place, @Local(name = "date") String date,
			@Local(name = "guilt") String guilt) {
		return HigurumaCrimeComponents.preset(entity.m_5446_(), guilt, place, date);
	}
}
