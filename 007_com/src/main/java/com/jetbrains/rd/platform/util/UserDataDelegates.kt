package com.jetbrains.rd.platform.util

import com.intellij.openapi.util.Key
import com.intellij.openapi.util.UserDataHolder
import kotlin.properties.ReadOnlyProperty
import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

/**
 * A property kept in the holder's user data, under one key per property (named after it); null when never set.
 */
fun <T> userData(): ReadWriteProperty<UserDataHolder, T?> = object : ReadWriteProperty<UserDataHolder, T?> {
  private var key: Key<T>? = null

  private fun key(property: KProperty<*>): Key<T> = synchronized(this) { key ?: Key.create<T>(property.name).also { key = it } }

  override fun getValue(thisRef: UserDataHolder, property: KProperty<*>): T? = thisRef.getUserData(key(property))

  override fun setValue(thisRef: UserDataHolder, property: KProperty<*>, value: T?) = thisRef.putUserData(key(property), value)
}

/**
 * A property kept in the holder's user data, made by [default] on first read.
 */
fun <T : Any> userData(default: () -> T): ReadOnlyProperty<UserDataHolder, T> {
  val delegate = userData<T>()
  return ReadOnlyProperty { thisRef, property ->
    synchronized(thisRef) {
      delegate.getValue(thisRef, property) ?: default().also { delegate.setValue(thisRef, property, it) }
    }
  }
}
