/*
 * Exposes enter and exit of TechniqueTargetSelectionScope as public calls; nesting and pairing
 * behavior is whatever that scope does.
 */
package com.miravio.jja.combat.targeting;

/**
 * 技术目标选择作用域的进出入口，委托给 TechniqueTargetSelectionScope；调用方应成对调用 enter 与 exit。
 */
public final class TechniqueTargetSelection
{
	private TechniqueTargetSelection()
	{
	}

	public static void enter()
	{
		TechniqueTargetSelectionScope.enter();
	}

	public static void exit()
	{
		TechniqueTargetSelectionScope.exit();
	}
}
