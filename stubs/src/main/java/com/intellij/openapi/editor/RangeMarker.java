// Stand-in for the IDE host: a range of a document that follows its edits.
package com.intellij.openapi.editor;

public interface RangeMarker extends com.intellij.openapi.util.UserDataHolder {
  /** The user data of markers that keep none of their own. */
  java.util.Map<RangeMarker, java.util.Map<com.intellij.openapi.util.Key<?>, Object>> ourUserData =
    java.util.Collections.synchronizedMap(new java.util.WeakHashMap<>());

  @Override
  @SuppressWarnings("unchecked")
  default <T> T getUserData(com.intellij.openapi.util.Key<T> key) {
    java.util.Map<com.intellij.openapi.util.Key<?>, Object> data = ourUserData.get(this);
    return data == null ? null : (T)data.get(key);
  }

  @Override
  default <T> void putUserData(com.intellij.openapi.util.Key<T> key, T value) {
    java.util.Map<com.intellij.openapi.util.Key<?>, Object> data = ourUserData.computeIfAbsent(this, m -> new java.util.concurrent.ConcurrentHashMap<>());
    if (value == null) data.remove(key); else data.put(key, value);
  }

  Document getDocument();

  int getStartOffset();

  int getEndOffset();

  boolean isValid();
}
