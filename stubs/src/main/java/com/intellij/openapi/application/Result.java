// Stand-in for the IDE host: the result of a write command.
package com.intellij.openapi.application;

public class Result<T> {
  public T myResult;

  public void setResult(T result) {
    myResult = result;
  }
}
