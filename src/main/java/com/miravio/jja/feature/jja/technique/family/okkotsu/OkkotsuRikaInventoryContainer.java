/*
 * Exposes one owner's Rika inventory as a 27-slot Container. Every read and write is delegated to
 * the shared data object under the owner's UUID, so the container holds no items itself.
 */
package com.miravio.jja.feature.jja.technique.family.okkotsu;

import java.util.UUID;

import net.minecraft.world.Container;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

final class OkkotsuRikaInventoryContainer implements Container {
	private final OkkotsuRikaInventoryData data;
	private final UUID ownerId;

	OkkotsuRikaInventoryContainer(OkkotsuRikaInventoryData data, UUID ownerId) {
		this.data = data;
		this.ownerId = ownerId;
	}

	@Override
	public int m_6643_() {
		return 27;
	}

	@Override
	public boolean m_7983_() {
		for (int slot = 0; slot < this.m_6643_(); slot++) {
			if (!this.m_8020_(slot).m_41619_())
				return false;
		}
		return true;
	}

	@Override
	public ItemStack m_8020_(int slot) {
		return data.getSlot(ownerId, slot);
	}

	@Override
	public ItemStack m_7407_(int slot, int amount) {
		return data.removeItem(ownerId, slot, amount);
	}

	@Override
	public ItemStack m_8016_(int slot) {
		return data.removeItemNoUpdate(ownerId, slot);
	}

	/**
	 * Oversized stacks are trimmed in place to m_6893_ before storing, which also changes the
	 * caller's stack.
	 */
	@Override
	public void m_6836_(int slot, ItemStack stack) {
		if (!stack.m_41619_() && stack.m_41613_() > this.m_6893_())
			stack.m_41764_(this.m_6893_());
		data.setSlot(ownerId, slot, stack);
	}

	@Override
	public void m_6596_() {
		data.m_77762_();
	}

	/**
	 * Only the player whose UUID equals the owner's passes, and null fails.
	 */
	@Override
	public boolean m_6542_(Player player) {
		return player != null && ownerId.equals(player.m_20148_());
	}

	/**
	 * Writes ItemStack.f_41583_ into each slot directly, without calling m_6596_.
	 */
	@Override
	public void m_6211_() {
		for (int slot = 0; slot < this.m_6643_(); slot++) {
			data.setSlot(ownerId, slot, ItemStack.f_41583_);
		}
	}
}
