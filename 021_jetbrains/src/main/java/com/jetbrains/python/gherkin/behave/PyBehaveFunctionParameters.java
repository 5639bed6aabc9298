package com.jetbrains.python.gherkin.behave;

import com.jetbrains.python.FunctionParameter;

import org.jetbrains.annotations.NotNull;

/**
 * Parameters of behave functions that the code reads arguments of: position and keyword.
 */
enum PyBehaveFunctionParameters implements FunctionParameter {
  /** use_step_matcher(name): the name of the step matcher ("parse", "cfparse", "re"). */
  MATCHER_NAME(0, "name");

  private final int myPosition;
  @NotNull
  private final String myName;

  PyBehaveFunctionParameters(int position, @NotNull String name) {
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
