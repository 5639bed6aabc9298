// Stand-in for the IDE host: a typed key of the data context.
package com.intellij.openapi.actionSystem;

public final class DataKey<T> implements com.intellij.openapi.util.ValueKey<T> {
  private final String myName;

  private DataKey(String name) {
    myName = name;
  }

  /**
   * Makes a new key on each call, where the platform gives one key per name.
   */
  public static <T> DataKey<T> create(String name) {
    return new DataKey<>(name);
  }

  @Override
  public String getName() {
    return myName;
  }

  @SuppressWarnings("unchecked")
  public T getData(DataContext context) {
    return (T)context.getData(myName);
  }

  public boolean is(String dataId) {
    return myName.equals(dataId);
  }

  @SuppressWarnings("unchecked")
  public T getData(DataProvider provider) {
    return (T)provider.getData(myName);
  }
}
