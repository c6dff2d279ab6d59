package com.jaltatia.collaboration.authorization;

/**
 * An exception thrown when a token request fails.
 * It contains the HTTP status code and the response body returned by the server
 */
public class HttpResponseException extends Exception
{

  /**
   * statusMessage repeats getMessage(). HttpRequestExecutor fills it with the response body, not
   * the HTTP reason phrase.
   */
  private static final long serialVersionUID = -5273952041189673405L;
  private final int statusCode;
  private final String statusMessage;

  public HttpResponseException(int statusCode, String message)
  {
    super(message);
    this.statusCode = statusCode;
    this.statusMessage = message;
  }

  /**
   * @return return the raw HTTP code from response
   */

  public int getStatusCode()
  {
    return statusCode;
  }

  /**
   * @return return the raw HTTP message from the response
   */
  public String getStatusMessage()
  {
    return statusMessage;
  }

}
