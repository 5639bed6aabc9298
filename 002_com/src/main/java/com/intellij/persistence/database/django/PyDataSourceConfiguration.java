package com.intellij.persistence.database.django;

import com.intellij.psi.PsiDirectory;

import java.util.function.Function;

import org.jetbrains.annotations.Nullable;

/**
 * The options of a data source a Python project's settings describe ("NAME", "HOST", "PORT", "USER", ...), read by the JDBC
 * mapping that makes the data source; the root is the project folder the settings belong to.
 */
public abstract class PyDataSourceConfiguration implements Function<String, String> {
  @Nullable private final PsiDirectory myRoot;

  protected PyDataSourceConfiguration(@Nullable PsiDirectory root) {
    myRoot = root;
  }

  @Nullable
  public PsiDirectory getRoot() {
    return myRoot;
  }

  /**
   * The option's value, or null when the settings do not give it.
   */
  @Nullable
  public abstract String getOption(String name);

  @Override
  public String apply(String name) {
    return getOption(name);
  }
}
