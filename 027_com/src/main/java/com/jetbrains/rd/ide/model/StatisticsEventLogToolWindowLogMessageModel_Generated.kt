/*
 * Gives each IProtocol a statisticsEventLogToolWindowLogMessageModel property, which
 * getOrCreateExtension builds via create with the protocol's lifetime.
 */
package com.jetbrains.rd.ide.model

import com.jetbrains.rd.framework.IProtocol

val IProtocol.statisticsEventLogToolWindowLogMessageModel get() = getOrCreateExtension(StatisticsEventLogToolWindowLogMessageModel::class) {
    StatisticsEventLogToolWindowLogMessageModel.create(lifetime, this)
}
