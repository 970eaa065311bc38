package com.prilanor.fancykey.iap.util;

/**
 * Represents the result of an in-app billing operation.
 * A result is composed of a response code (an integer) and possibly a
 * message (String). You can get those by calling
 * {@link #getResponse()} and {@link #getMessage()}, respectively. You
 * can also inquire whether a result is a success by
 * calling {@link #isSuccess()}.
 */
public class IabResult {
  int responseCode;
  String message;

  /**
   * An empty or blank message becomes the code's description. Otherwise the description is
   * appended, as in "Timeout (response: <description>)".
   */
  public IabResult(int response, String message) {
    this.responseCode = response;
    if (message == null || message.trim().length() == 0) {
      this.message = IabHelper.getResponseDescription(response);
    } else {
      this.message = message + " (response: " + IabHelper.getResponseDescription(response) + ")";
    }
  }
  public int getResponse() { return responseCode; }
  public String getMessage() { return message; }
  /**
   * Only response code 0 counts as success. Every other code is an error.
   */
  public boolean isSuccess() { return responseCode == 0; }
  @Override
  public String toString() { return "IabResult: " + getMessage(); }
}
