// Stand-in for the IDE host: a typed key for user data.
package com.intellij.openapi.util;

public class Key<T> {
  private final String myName;

  public Key(String name) {
    myName = name;
  }

  public static <T> Key<T> create(String name) {
    return new Key<>(name);
  }

  public T get(UserDataHolder holder) {
    return holder == null ? null : holder.getUserData(this);
  }

  /** The holder's value, or [defaultValue] when it has none (or holds no user data). */
  public T get(Object holder, T defaultValue) {
    T value = holder instanceof UserDataHolder ? ((UserDataHolder)holder).getUserData(this) : null;
    return value == null ? defaultValue : value;
  }

  @Override
  public String toString() {
    return myName;
  }
}
