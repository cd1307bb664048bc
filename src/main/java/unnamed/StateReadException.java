/*
 * Checked exception for saved state text that breaks the expected token layout, with or without a
 * message.
 */
package unnamed;

public final class StateReadException extends Exception {
  public StateReadException() {}

  public StateReadException(String message) {
    super(message);
  }
}
