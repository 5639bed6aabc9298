/*
 * Callback whose single method receives the connection, update strategy, update result and data
 * snapshot together.
 */
package com.jetbrains.test.ide.tms.data

import com.jetbrains.test.ide.tms.settings.TmsConnectionDescriptor

interface TmsImportedDataUpdatesListener {
    fun update(
        connectionDescriptor: TmsConnectionDescriptor,
        strategy: UpdateStrategy,
        dataUpdateResult: TmsDataUpdateResult,
        snapshot: TmsDataSnapshot
    )
}
