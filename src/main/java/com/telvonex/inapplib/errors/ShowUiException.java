package com.telvonex.inapplib.errors;

/**
 * Checked exception for when the CMP view cannot be shown. Callers must handle it, and it can
 * carry a message, a cause, or both.
 */
public class ShowUiException extends Exception {

  /**
   * It is thrown in case of cmp view not able to be shown.
   *
   * @param detailMessage Text with more details.
   */
  public ShowUiException(String detailMessage) {
    super(detailMessage);
  }

  /**
   * It is thrown in case of cmp view not able to be shown with a cause.
   *
   * @param detailMessage Text with more details.
   * @param throwable A throwable cause.
   */
  public ShowUiException(String detailMessage, Throwable throwable) {
    super(detailMessage, throwable);
  }

  /**
   * It is thrown in case of cmp view not able to be shown with a cause.
   *
   * @param throwable A throwable cause.
   */
  public ShowUiException(Throwable throwable) {
    super(throwable);
  }
}
