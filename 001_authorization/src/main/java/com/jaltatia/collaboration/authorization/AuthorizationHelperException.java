package com.jaltatia.collaboration.authorization;

/**
 * An exception thrown when the helper cannot build, send or process a token request.
 */
public class AuthorizationHelperException extends Exception
{

  private static final long serialVersionUID = 4121512394741958311L;

  public AuthorizationHelperException(String message)
  {
    super(message);
  }

  public AuthorizationHelperException(String message, Throwable cause)
  {
    super(message, cause);
  }

}
