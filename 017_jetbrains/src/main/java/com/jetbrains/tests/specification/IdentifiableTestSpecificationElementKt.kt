/*
 * Looks up a key's name in metadata and converts the value; a missing or null value gives null.
 */
package com.jetbrains.tests.specification

fun <T> MetadataProvider.getValueBy(key: MetadataKey<T>): T? = metadata[key.name]?.let { key.convert(it) }
fun <T> MetadataKey<T>.getValueFrom(provider: MetadataProvider): T? = provider.getValueBy(this)
