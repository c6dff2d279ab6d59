/*
 * Checked subtype of DCMException for space operations; both constructors only forward the message
 * and cause to the parent.
 */
package com.jaltatia.collaboration.datagrid.api.exception;

public class SpaceOperationException extends DCMException {
	private static final long serialVersionUID = 3827202671877777777L;

	public SpaceOperationException(String errorMessage) {
		super(errorMessage);
	}
	
	public SpaceOperationException(String errorMessage, Throwable throwable) {
		super(errorMessage, throwable);
	}
}
