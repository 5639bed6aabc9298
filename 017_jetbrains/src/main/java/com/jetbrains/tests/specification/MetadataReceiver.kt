/*
 * Takes metadata as string pairs, as typed-key pairs, or copied from another provider.
 */
package com.jetbrains.tests.specification

interface MetadataReceiver : MetadataProvider {
    fun meta(vararg metadata: Pair<String, String?>)

    fun meta(metadata: Pair<MetadataKey<*>, String>)

    fun copyFrom(other: MetadataProvider)
}
