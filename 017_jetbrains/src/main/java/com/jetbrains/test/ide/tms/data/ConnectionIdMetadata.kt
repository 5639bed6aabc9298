/*
 * Stores and reads a connection id in a test-specification element's metadata map under one fixed
 * key, kept as a string and parsed back with TmsConnectionId.fromString.
 */
package com.jetbrains.test.ide.tms.data

import com.jetbrains.test.ide.tms.TmsConnectionId
import com.jetbrains.tests.specification.IdentifiableTestSpecificationElement

internal const val connectionIdMetadataKey = "TMS_CONNECTION_ID"

internal fun IdentifiableTestSpecificationElement.connectionIdMetadata(tmsConnectionId: TmsConnectionId) {
  // The first stored id wins, and later calls with a different id leave it unchanged.
  if (!metadata.containsKey(connectionIdMetadataKey)) {
    meta(connectionIdMetadataKey to tmsConnectionId.toString())
  }
}

/**
 * Throws IllegalStateException when no id is stored.
 */
internal fun IdentifiableTestSpecificationElement.tmsConnectionId(): TmsConnectionId =
  tmsConnectionIdOrNull() ?: error("Imported TSF element has no connection id specified")

internal fun IdentifiableTestSpecificationElement.tmsConnectionIdOrNull(): TmsConnectionId? =
  metadata[connectionIdMetadataKey]?.let { TmsConnectionId.fromString(it) }

/**
 * Null when the element has no connection id or the storage has no descriptions for it.
 */
fun IdentifiableTestSpecificationElement.getNumericTmsId(): Int? = tmsConnectionIdOrNull()?.let {
  TmsDataStorage.instance.getMetadataDescriptions(it)?.getNumericTmsId(this)
}
