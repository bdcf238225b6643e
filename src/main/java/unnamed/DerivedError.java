package unnamed;

/**
 * Final error type derived from {@link BaseError}.
 */
public final class DerivedError extends BaseError {

  /**
   * Creates an error without a detail message.
   */
  public DerivedError() {

  }

  /**
   * Creates an error with the given detail message.
   *
   * @param args the detail message, passed to the base class constructor
   */
  public DerivedError(String args) {
    // The text is returned by getMessage(); the no-argument constructor leaves the message null.
    super(args);
  }
}
