/*
 * Keys for reaching a DSTable, as Content user data or from an action data context; the provider
 * returned is always NewDSTableProvider.
 */
@file:JvmName("DSTableProviderKt")

package org.jetbrains.plugins.notebooks.tables.panel

import com.intellij.openapi.actionSystem.DataKey
import com.intellij.openapi.util.Key

val DS_TABLE_KEY: Key<DSTable> = Key.create<DSTable>("DS_TABLE_KEY")

val DS_TABLE_DATA_KEY: DataKey<DSTable> = DataKey.create<DSTable>("DS_TABLE_DATA_KEY")

fun getDSTableProvider(): DSTableProvider {
    return NewDSTableProvider
}
