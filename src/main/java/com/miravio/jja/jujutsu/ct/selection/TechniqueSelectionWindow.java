/*
 * Steps a selection id by one in either direction, wrapping between 0 and 21: advancing from 21
 * gives 0, and reversing from 0 gives 21.
 */
package com.miravio.jja.jujutsu.ct.selection;

final class TechniqueSelectionWindow
{
	public static final double MIN_SELECT_ID = 0.0D;
	public static final double MAX_SELECT_ID = 21.0D;

	private TechniqueSelectionWindow()
	{
	}

	public static double advance(double select, boolean reverse)
	{
		double next = select + (reverse ? -1.0D : 1.0D);
		if(next < MIN_SELECT_ID)
		{
			return MAX_SELECT_ID;
		}
		if(next > MAX_SELECT_ID)
		{
			return MIN_SELECT_ID;
		}
		return next;
	}
}
