package com.jetbrains.python.gherkin.behave;

import com.jetbrains.python.nameResolver.FQNamesProvider;

import org.jetbrains.annotations.NotNull;

/**
 * Fully qualified names of behave functions that the code looks for.
 */
enum PyBehaveFunctionNames implements FQNamesProvider {
  /** use_step_matcher, as behave exports it and where it is defined. */
  USE_STEP_MATCHER("behave.use_step_matcher", "behave.matchers.use_step_matcher");

  @NotNull
  private final String[] myNames;

  PyBehaveFunctionNames(@NotNull String... names) {
    myNames = names;
  }

  @NotNull
  @Override
  public String[] getNames() {
    return myNames.clone();
  }

  @Override
  public boolean isClass() {
    return false;
  }
}
