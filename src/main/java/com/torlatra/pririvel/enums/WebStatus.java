package com.torlatra.pririvel.enums;

/**
 * City and weather updates each have an in-progress, done, error and progress-change state.
 */
public enum WebStatus {
	UPDATE_NONE,
	UPDATING_CITY, /* Обновление списка городов*/
	UPDATED_CITY, /* Обновлен список городов*/
	UPDATED_CITY_ERROR, /* Не удалось обновить список городов*/
	UPDATING_CITY_PROGRESS_CHANGE,
	UPDATED_CITY_NOT_FOUND,
	UPDATING_WEATHER, /* Производится обновление погоды */
	UPDATED_WEATHER, /* Обновлена погода */
	UPDATED_WEATHER_ERROR, /* Не удалось обновить погоду */
	UPDATING_WEATHER_PROGRESS_CHANGE
};
