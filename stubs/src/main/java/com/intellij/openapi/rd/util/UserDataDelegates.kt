// Stand-in for the IDE host: a value kept per object, created on first read.
package com.intellij.openapi.rd.util

import java.util.Collections
import java.util.WeakHashMap
import kotlin.properties.ReadOnlyProperty

fun <R : Any, T : Any> userData(init: () -> T): ReadOnlyProperty<R, T> {
  val values = Collections.synchronizedMap(WeakHashMap<R, T>())
  return ReadOnlyProperty { thisRef, _ -> values.getOrPut(thisRef) { init() } }
}
