/*
 * Checked exception with a message and an optional cause, used as the failure type for grid
 * operations.
 */
package com.jaltatia.collaboration.datagrid.api.exception;

public class DCMException extends Exception {
	private static final long serialVersionUID = 8011729814741858934L;

	public DCMException(String errorMessage) {
		super(errorMessage);
	}

	public DCMException(String errorMessage, Throwable throwable) {
		super(errorMessage, throwable);
	}
	
}
