package com.telvonex.inapplib.errors;

/**
 * Checked exception for when the CMP cannot be loaded. Callers must catch or declare it, and it
 * can carry a message, a cause, or both.
 */
public class CmpLoadingException extends Exception {

  /**
   * It is thrown in case of cmp is not loaded.
   *
   * @param detailMessage Text with more details.
   */
  public CmpLoadingException(String detailMessage) {
    super(detailMessage);
  }

  /**
   * It is thrown in case of cmp is not loaded with a cause.
   *
   * @param detailMessage Text with more details.
   * @param throwable A throwable cause.
   */
  public CmpLoadingException(String detailMessage, Throwable throwable) {
    super(detailMessage, throwable);
  }

  /**
   * It is thrown in case of cmp is not loaded with a cause.
   *
   * @param throwable A throwable cause.
   */
  public CmpLoadingException(Throwable throwable) {
    super(throwable);
  }
}
