package com.prilanor.fancykey.iap.util;

/**
 * Exception thrown when something went wrong with in-app billing.
 * An IabException has an associated IabResult (an error).
 */
public class IabException extends Exception {
  /**
   * The error result this exception carries. Its message is also the exception message.
   */
  IabResult mResult;

  public IabException(IabResult r) {
    this(r, null);
  }
  public IabException(int response, String message) {
    this(new IabResult(response, message));
  }
  public IabException(IabResult r, Exception cause) {
    super(r.getMessage(), cause);
    mResult = r;
  }
  public IabException(int response, String message, Exception cause) {
    this(new IabResult(response, message), cause);
  }

  /** Returns the IabResult (error) that this exception signals. */
  public IabResult getResult() { return mResult; }
}
