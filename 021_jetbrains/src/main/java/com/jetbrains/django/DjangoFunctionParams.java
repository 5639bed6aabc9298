package com.jetbrains.django;

import com.jetbrains.python.FunctionParameter;

import org.jetbrains.annotations.NotNull;

/**
 * Parameters of Django functions that the code reads arguments of: position (or POSITION_NOT_SUPPORTED) and keyword.
 */
public enum DjangoFunctionParams implements FunctionParameter {
  FOREIGN_KEY_TO(0, "to"),
  MANY_TO_MANY_THROUGH(POSITION_NOT_SUPPORTED, "through");

  private final int myPosition;
  @NotNull
  private final String myName;

  DjangoFunctionParams(int position, @NotNull String name) {
    myPosition = position;
    myName = name;
  }

  @Override
  public int getPosition() {
    return myPosition;
  }

  @NotNull
  @Override
  public String getName() {
    return myName;
  }
}
