package com.miravio.jja.jujutsu.ct.jjc.character.kugisaki;

import com.miravio.jja.jujutsu.ct.jjc.JjcTechniqueState;
import com.miravio.jja.world.jjc.content.JjcEffect;
import com.miravio.jja.world.jjc.content.JjcEffects;
import com.miravio.jja.world.jjc.content.JjcItem;
import com.miravio.jja.world.jjc.content.JjcItems;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.LevelAccessor;
import net.minecraftforge.items.ItemHandlerHelper;

/**
 * Kugisaki's nail refill (skill 3410): tops the player's nails up to one full stack. The skill is
 * consumed whether or not nails were missing.
 */
public final class KugisakiNailRefillService {
	private KugisakiNailRefillService() {
	}

	/**
	 * The caller has already routed skill 3410 here, so the stored skill is not checked again: JJC
	 * may have reset it by now. On the client nothing changes.
	 */
	public static boolean tryHandle(LevelAccessor world, double x, double y, double z, Entity entity) {
		if (entity == null) {
			return false;
		}
		if (entity.m_9236_().m_5776_()) {
			return true;
		}
		JjcTechniqueState.setCurrentSkill(entity, 0.0D);
		if (entity instanceof Player player) {
			Item nail = JjcItems.get(JjcItem.NAIL);
			int missing = missingNails(countNails(player, nail), new ItemStack(nail).m_41741_());
			if (missing > 0) {
				ItemHandlerHelper.giveItemToPlayer(player, new ItemStack(nail, missing));
			}
		}
		if (entity instanceof LivingEntity living) {
			living.m_21195_(JjcEffects.get(JjcEffect.CURSED_TECHNIQUE));
		}
		return true;
	}

	static int missingNails(int held, int stackSize) {
		return Math.max(0, stackSize - held);
	}

	private static int countNails(Player player, Item nail) {
		int count = 0;
		for (ItemStack stack : player.m_150109_().f_35974_) {
			if (stack.m_150930_(nail)) {
				count += stack.m_41613_();
			}
		}
		for (ItemStack stack : player.m_150109_().f_35976_) {
			if (stack.m_150930_(nail)) {
				count += stack.m_41613_();
			}
		}
		return count;
	}
}
