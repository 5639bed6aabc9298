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

  /** The registered extensions, created as they are reached. */
  public kotlin.sequences.Sequence<T> lazySequence() {
    return kotlin.collections.CollectionsKt.asSequence(getExtensionList());
  }

  public <V extends T> V findExtension(Class<V> instanceOf) {
    for (T extension : getExtensionList()) if (instanceOf.isInstance(extension)) return instanceOf.cast(extension);
    return null;
  }

  /** The first extension that the predicate accepts; one whose check fails is logged and skipped. */
  public T findFirstSafe(java.util.function.Predicate<? super T> predicate) {
    for (T extension : getExtensionList()) {
      try {
        if (predicate.test(extension)) return extension;
      }
      catch (RuntimeException e) {
        com.intellij.openapi.diagnostic.Logger.getInstance(ExtensionPointName.class).error(e);
      }
    }
    return null;
  }

  @Override
  public String toString() {
    return myName;
  }

  /**
   * The extensions as an array. Where the point's class is a bean that the registrations fill (such as ToolWindowEP),
   * each registration gives a bean with its attributes in the public fields of the same names.
   */
  @SuppressWarnings("unchecked")
  public T[] getExtensions() {
    Class<?> type = myExtensionClass != null ? myExtensionClass : Object.class;
    List<Object> result = new java.util.ArrayList<>();
    for (Registry.Entry entry : Registry.entries(myName)) {
      if (type.isInstance(entry.instance)) {
        result.add(entry.instance);
        continue;
      }
      try {
        Object bean = type.getConstructor().newInstance();
        for (java.util.Map.Entry<String, String> attribute : entry.attributes.entrySet()) {
          try {
            type.getField(attribute.getKey()).set(bean, attribute.getValue());
          }
          catch (NoSuchFieldException ignored) {
          }
        }
        result.add(bean);
      }
      catch (ReflectiveOperationException e) {
        throw new IllegalStateException(e);
      }
    }
    if (myExtensionClass == null && !result.isEmpty()) type = commonClass(result);
    return result.toArray((T[])java.lang.reflect.Array.newInstance(type, 0));
  }

  /** A point made with its name alone: the nearest class all its extensions are of, so that the array fits the callers' type. */
  private static Class<?> commonClass(List<Object> extensions) {
    Class<?> type = extensions.get(0).getClass();
    while (type != Object.class) {
      Class<?> candidate = type;
      if (extensions.stream().allMatch(candidate::isInstance)) return type;
      type = type.getSuperclass();
    }
    return Object.class;
  }

  /** Hands each extension to the consumer; one that fails is logged and the rest still get it. */
  public void forEachExtensionSafe(java.util.function.Consumer<? super T> consumer) {
    for (T extension : getExtensionList()) {
      try {
        consumer.accept(extension);
      }
      catch (RuntimeException e) {
        com.intellij.openapi.diagnostic.Logger.getInstance(ExtensionPointName.class).error(e);
      }
    }
  }
}
