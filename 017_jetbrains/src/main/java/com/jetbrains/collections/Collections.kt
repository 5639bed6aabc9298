/*
 * Kotlin extensions that wrap lists, sets and maps in java.util.Collections views. Each returns a
 * wrapper around the receiver rather than a copy, so later changes to the original still show
 * through.
 */
package com.jetbrains.collections

import java.util.Collections
import java.util.SortedSet

/**
 * Iterating a synchronized wrapper still needs a manual synchronized block on the returned object.
 */
fun <T> List<T>.toSynchronizedList(): List<T> = Collections.synchronizedList(this)
fun <T> MutableList<T>.toSynchronizedMutableList(): MutableList<T> = Collections.synchronizedList(this)
fun <T> List<T>.toUnmodifiableList(): List<T> = Collections.unmodifiableList(this)
fun <T> Set<T>.toUnmodifiableSet(): Set<T> = Collections.unmodifiableSet(this)
fun <T> SortedSet<T>.toUnmodifiableSortedSet(): SortedSet<T> = Collections.unmodifiableSortedSet(this)
fun <K, V> Map<K, V>.toUnmodifiableMap(): Map<K, V> = Collections.unmodifiableMap(this)
fun <K, V> Map<K, V>.toSynchronizedMap(): Map<K, V> = Collections.synchronizedMap(this)
fun <K, V> MutableMap<K, V>.toSynchronizedMutableMap(): Map<K, V> = Collections.synchronizedMap(this)
