/*
 * Checked exception carrying only a message, thrown by CreateACH when the effective entry date
 * fails to parse.
 */
package com.pelterix.guiproj.delegate.create;

public class CreateACHException extends Exception {

  private static final long serialVersionUID = 1L;

  public CreateACHException(String message) {
    super(message);
  }
}
