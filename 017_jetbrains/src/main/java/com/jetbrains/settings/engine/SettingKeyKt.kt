@file:JvmName("SettingKeyKt")

package com.jetbrains.settings.engine

import java.io.Serializable
import kotlin.properties.ReadOnlyProperty
import kotlin.reflect.KProperty

/**
 * Global keys use this empty section name. Private keys use the receiver's qualified class name
 * instead, which is null for local or anonymous classes, so privateSettingKeyFor throws there. The
 * delegates build a new key on every property read, and these compare equal because SettingKey is
 * a data class.
 */
const val emptySectionName = ""

/**
 * A global setting is a setting with an empty section name.
 */
fun SettingKey<*>.isGlobal() = sectionName == emptySectionName

/**
 * Create a setting key with the given section name and name and extract the type from the
 * reified type parameter.
 */
inline fun <reified T : Serializable> settingKey(sectionName: String, name: String) =
    SettingKey(sectionName, name, T::class)

/**
 * Creates a setting key for a global (empty section name) from the given property and set the type using the
 * reified type argument.
 */
inline fun <reified T : Serializable> Any.globalSettingKeyFor(property: KProperty<*>): SettingKey<T> =
    SettingKey(emptySectionName, property.name, T::class)

/**
 * Creates a setting key for using the qualified name of the receiver as section name.
 */
inline fun <reified T : Serializable> Any.privateSettingKeyFor(property: KProperty<*>): SettingKey<T> =
    SettingKey(this::class.qualifiedName!!, property.name, T::class)

/**
 * Provides access to global setting keys via property delegation.
 */
inline fun <reified T : Serializable> globalSettingKeys(): ReadOnlyProperty<Any, SettingKey<T>> =
    ReadOnlyProperty { thisRef, property -> thisRef.globalSettingKeyFor(property) }

/**
 * Provides access to privates setting keys (using the qualified name as section name) via property delegation.
 */
inline fun <reified T : Serializable> privateSettingKeys(): ReadOnlyProperty<Any, SettingKey<T>> =
    ReadOnlyProperty { thisRef, property -> thisRef.privateSettingKeyFor(property) }
