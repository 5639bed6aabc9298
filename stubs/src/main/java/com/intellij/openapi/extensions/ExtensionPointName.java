// Stand-in for the IDE host: a named extension point; its extensions come from the parts' descriptors.
package com.intellij.openapi.extensions;

import com.intellij.idea.Registry;

import java.util.List;

public final class ExtensionPointName<T> {
  private final String myName;
  private final Class<T> myExtensionClass;

  public ExtensionPointName(String name) {
    this(name, null);
  }

  /** An extension point whose extensions are also asked for as an array (see Extensions). */
  public ExtensionPointName(String name, Class<T> extensionClass) {
    myName = name;
    myExtensionClass = extensionClass;
  }

  public Class<T> getExtensionClass() {
    return myExtensionClass;
  }

  public static <T> ExtensionPointName<T> create(String name) {
    return new ExtensionPointName<>(name);
  }

  public String getName() {
    return myName;
  }

  @SuppressWarnings("unchecked")
  public List<T> getExtensionList() {
    return (List<T>)Registry.extensions(myName);
  }

  /** The extensions as an array of the extension class (of Object where the point names none). */
  @SuppressWarnings("unchecked")
  public T[] getExtensions() {
    List<T> list = getExtensionList();
    return list.toArray((T[])java.lang.reflect.Array.newInstance(myExtensionClass != null ? myExtensionClass : Object.class, list.size()));
  }

  public <V extends T> V findExtension(Class<V> instanceOf) {
    for (T extension : getExtensionList()) if (instanceOf.isInstance(extension)) return instanceOf.cast(extension);
    return null;
  }

  @Override
  public String toString() {
    return myName;
  }
}
