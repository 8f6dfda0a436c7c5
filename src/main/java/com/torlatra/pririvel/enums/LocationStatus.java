package com.torlatra.pririvel.enums;

/**
 * Each status keeps its own index, so lookups do not depend on declaration order.
 */
public enum LocationStatus {
	PositionFound(0),
	PositionError(1), /* Не удалось получить координаты или название города*/
	CityNameDefine(2), /* Необходимо подтвердить определенное пол названию города*/
	CityNameDefineError(3); /* Не удалось определить погоду по названию города*/
	
	private final int index;

	private LocationStatus(int index) {
	    this.index = index;
	}
	
	public int index() {
	    return index;
	}
	
	public static LocationStatus getLocationStatus(int index) {
		LocationStatus[] locationStatuses = LocationStatus.values();
		for ( LocationStatus locationStatus : locationStatuses) {
			if (locationStatus.index() == index){
				return locationStatus;
			}
		}
		// An index that matches no status gives null, not an exception.
		return null;
	}
};
