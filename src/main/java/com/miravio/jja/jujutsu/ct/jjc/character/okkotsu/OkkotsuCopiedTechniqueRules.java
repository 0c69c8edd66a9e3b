package com.miravio.jja.jujutsu.ct.jjc.character.okkotsu;

import com.miravio.jja.world.jjc.content.JjcItem;
import com.miravio.jja.world.jjc.content.JjcItems;

import javax.annotation.Nullable;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;

/**
 * Copied techniques held together with Inumaki's loudspeaker: with the loudspeaker in the main
 * hand, the copied technique in the off hand is the one JJC reads; a loudspeaker serves one
 * technique start and is then marked used.
 */
public final class OkkotsuCopiedTechniqueRules {
	static final String USED_KEY = "used";

	private OkkotsuCopiedTechniqueRules() {
	}

	/**
	 * Returns the off-hand copied technique while the main hand holds a loudspeaker; otherwise
	 * the given stack.
	 */
	public static ItemStack resolveHeldTechniqueStack(@Nullable Entity entity, ItemStack mainHandItem) {
		if (!(entity instanceof LivingEntity living) || mainHandItem == null
			|| !mainHandItem.m_150930_(JjcItems.get(JjcItem.LOUDSPEAKER))) {
			return mainHandItem;
		}
		ItemStack offhand = living.m_21206_();
		return offhand.m_150930_(JjcItems.get(JjcItem.COPIED_CURSED_TECHNIQUE)) ? offhand : mainHandItem;
	}

	public static boolean hasUnusedHeldLoudspeaker(@Nullable Entity entity) {
		return findUnusedHeldLoudspeaker(entity) != null;
	}

	/**
	 * Marks the held unused loudspeaker used. False when there was none to mark.
	 */
	public static boolean markHeldLoudspeakerUsed(@Nullable Entity entity) {
		ItemStack loudspeaker = findUnusedHeldLoudspeaker(entity);
		if (loudspeaker == null) {
			return false;
		}
		loudspeaker.m_41784_().m_128379_(USED_KEY, true);
		return true;
	}

	@Nullable
	private static ItemStack findUnusedHeldLoudspeaker(@Nullable Entity entity) {
		if (!(entity instanceof LivingEntity living)) {
			return null;
		}
		for (ItemStack stack : new ItemStack[] {living.m_21205_(), living.m_21206_()}) {
			if (stack.m_150930_(JjcItems.get(JjcItem.LOUDSPEAKER))
				&& !(stack.m_41782_() && stack.m_41783_().m_128471_(USED_KEY))) {
				return stack;
			}
		}
		return null;
	}
}
