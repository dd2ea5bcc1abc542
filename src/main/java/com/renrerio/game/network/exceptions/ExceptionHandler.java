/*
 * Static exception hook whose empty body takes no action on the exception.
 */
package com.renrerio.game.network.exceptions;

public class ExceptionHandler {

	public static void handleException(Exception e) {
	}

}
