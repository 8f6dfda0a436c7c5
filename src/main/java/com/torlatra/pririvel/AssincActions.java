/*
 * Numbered asynchronous action codes, with a lookup from a number back to its constant.
 */
package com.torlatra.pririvel;

enum AssincActions
{
	None(0),
	AutolocationCancel(1),
	CoordinateFound(3),
	CityNameNotFound(4),
	CityNameFound(5),
	SearchingUpdate(6),
	CitySeachCancel(7),
	CitySeachError(8),
	CitySeachEmptyList(9),
	UpdateCityList(10);
	
	private final int index;

	AssincActions(int operationIndex)
	{
		index = operationIndex;
	} 
	
	public int index()
	{
		return index;
	}
	
	/**
	 * Linear scan over the constants; a number with no constant, such as 2, gives None.
	 */
	public static AssincActions getAssincAction(int value)
	{
		for (AssincActions opAct : AssincActions.values())
		{
			if (opAct.index() == value)
			{
				return opAct;
			}
		}
		
		return AssincActions.None;
	}
}
