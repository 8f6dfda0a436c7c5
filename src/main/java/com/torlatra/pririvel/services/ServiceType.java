package com.torlatra.pririvel.services;

public enum ServiceType {
	Update,
	/**
	 * Chooses the service that ServicesMng starts or stops; Update also drives the alarm.
	 */
	Clock
}
