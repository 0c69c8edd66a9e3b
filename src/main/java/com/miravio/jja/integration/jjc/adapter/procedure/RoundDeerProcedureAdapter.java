/*
 * For the key BaseCursePower, returns the value already stored there instead of the new one, e.g.
 * stored 50 and new 40 gives 50; every other key passes through as given.
 */
package com.miravio.jja.integration.jjc.adapter.procedure;

import net.minecraft.nbt.CompoundTag;

public final class RoundDeerProcedureAdapter {
	private RoundDeerProcedureAdapter() {
	}

	public static double suppressRctCost(CompoundTag persistentData, String key, double value) {
		return "BaseCursePower".equals(key) ? persistentData.m_128459_(key) : value;
	}

}
