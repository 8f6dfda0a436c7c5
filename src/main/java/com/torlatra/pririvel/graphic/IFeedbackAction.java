/*
 * Callbacks that the graphic processor invokes for button taps, panel clicks and startup fetches.
 */
package com.torlatra.pririvel.graphic;

public interface IFeedbackAction {
	void sendFeedback();
	void updateWeather();
	void goToSearch();
	void goToWebPage();
	void buyOnMarket();
	void buyOnWeb();
}
