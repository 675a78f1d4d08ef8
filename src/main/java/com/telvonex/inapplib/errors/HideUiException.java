package com.telvonex.inapplib.errors;

/**
 * Checked exception for when the CMP view cannot be hidden. Like its siblings, it can carry a
 * message, a cause, or both.
 */
public class HideUiException extends Exception {

  /**
   * It is thrown in case of cmp view not able to be hidden.
   *
   * @param detailMessage Text with more details.
   */
  public HideUiException(String detailMessage) {
    super(detailMessage);
  }

  /**
   * It is thrown in case of cmp view not able to be hidden with a cause.
   *
   * @param detailMessage Text with more details.
   * @param throwable A throwable cause.
   */
  public HideUiException(String detailMessage, Throwable throwable) {
    super(detailMessage, throwable);
  }

  /**
   * It is thrown in case of cmp view not able to be hidden with a cause.
   *
   * @param throwable A throwable cause.
   */
  public HideUiException(Throwable throwable) {
    super(throwable);
  }
}
