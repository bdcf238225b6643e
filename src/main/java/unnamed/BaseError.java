package unnamed;

/**
 * Base error type.
 */
public class BaseError extends Error {

  /**
   * Creates an error without a detail message.
   */
  public BaseError() {

  }

  /**
   * Creates an error with the given detail message.
   *
   * @param message the detail message
   */
  public BaseError(String message) {
    // Error is unchecked, so methods throwing this need no throws clause.
    super(message);
  }
}
