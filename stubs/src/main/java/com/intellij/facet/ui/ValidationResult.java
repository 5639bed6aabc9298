// Stand-in for the IDE host: the result of checking a settings field.
package com.intellij.facet.ui;

public class ValidationResult {
  public static final ValidationResult OK = new ValidationResult(null);
  private final String myErrorMessage;

  public ValidationResult(String errorMessage) {
    myErrorMessage = errorMessage;
  }

  public boolean isOk() {
    return myErrorMessage == null;
  }

  public String getErrorMessage() {
    return myErrorMessage;
  }

  @Override
  public String toString() {
    return isOk() ? "OK" : myErrorMessage;
  }
}
