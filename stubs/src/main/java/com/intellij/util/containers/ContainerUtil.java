// Stand-in for the IDE host: collection helpers.
package com.intellij.util.containers;

import java.util.Collection;
import java.util.Collections;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import com.intellij.openapi.util.Condition;
import java.util.*;

/**
 * JDK collections back these helpers; the HashMap in newHashMap is this package's class, since
 * same-package types win over the java.util.* import.
 */
public class ContainerUtil {
  /**
   * Values are held strongly in a ConcurrentHashMap here, unlike the platform's soft-value map,
   * which lets the garbage collector drop them.
   */
  public static <K, V> Map<K, V> createSoftValueMap() {
    return new ConcurrentHashMap<>();
  }

  /** Drops the repeated elements, keeping the first of each. */
  public static <T> void removeDuplicates(Collection<T> collection) {
    Set<T> seen = new java.util.HashSet<>();
    collection.removeIf(element -> !seen.add(element));
  }

  public static <T> void addAll(Collection<? super T> collection, T[] elements) {
    Collections.addAll(collection, elements);
  }

  public static <T> Set<T> newConcurrentSet() {
    return ConcurrentHashMap.newKeySet();
  }

  public static <T> T getFirstItem(Collection<? extends T> items) {
    return getFirstItem(items, null);
  }

  public static <T> T getFirstItem(Collection<? extends T> items, T defaultResult) {
    return items == null || items.isEmpty() ? defaultResult : items.iterator().next();
  }

  public static <T> List<T> createLockFreeCopyOnWriteList() {
    return new CopyOnWriteArrayList<>();
  }

  public static <K, V> HashMap<K, V> newHashMap(Map<? extends K, ? extends V> map) {
    return new HashMap<>(map);
  }

  public static <K, V> java.util.concurrent.ConcurrentMap<K, V> newConcurrentMap() {
    return new java.util.concurrent.ConcurrentHashMap<>();
  }

  public static <T, V> List<V> map2List(Collection<? extends T> collection, com.intellij.util.Function<? super T, ? extends V> mapper) {
    List<V> result = new ArrayList<>(collection.size());
    for (T t : collection) result.add(mapper.fun(t));
    return result;
  }

  public static <T> ArrayList<T> newArrayList() {
    return new ArrayList<>();
  }

  public static <T> List<T> filter(Collection<? extends T> collection, Condition<? super T> condition) {
    List<T> result = new ArrayList<>();
    for (T t : collection) if (condition.value(t)) result.add(t);
    return result;
  }

  /** The first item the condition accepts, or null. */
  public static <T> T find(Iterable<? extends T> iterable, Condition<? super T> condition) {
    for (T item : iterable) if (condition.value(item)) return item;
    return null;
  }

  public static <T> boolean exists(T[] array, Condition<? super T> condition) {
    return array != null && exists(Arrays.asList(array), condition);
  }

  public static <T> boolean exists(Iterable<? extends T> iterable, Condition<? super T> condition) {
    for (T t : iterable) if (condition.value(t)) return true;
    return false;
  }

  public static <T> List<T> createConcurrentList() {
    return new CopyOnWriteArrayList<>();
  }

  /** Adds [element] to [result]; it is removed again when [parentDisposable] is disposed. */
  public static <T> void add(T element, Collection<? super T> result, com.intellij.openapi.Disposable parentDisposable) {
    if (result.add(element)) com.intellij.openapi.util.Disposer.register(parentDisposable, () -> result.remove(element));
  }

  public static <T> List<T> concat(List<? extends T> list1, List<? extends T> list2) {
    // The result is a new copy of both lists.
    List<T> result = new ArrayList<>(list1);
    result.addAll(list2);
    return result;
  }
}
