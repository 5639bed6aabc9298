/*
 * Declares the "tms.statistics" event log group at version 3 and its single event,
 * tms.content_displayed, which carries one string field, tms_service_id.
 */
package com.jetbrains.test.ide.statistics

import com.intellij.internal.statistic.eventLog.EventLogGroup
import com.intellij.internal.statistic.eventLog.events.EventFields
import com.intellij.internal.statistic.eventLog.events.EventId1
import com.jetbrains.integrations.testrail.TESTRAIL_SERVICE_ID
import com.jetbrains.test.ide.tms.data.local.gauge.GaugeSpecTmsIntegrationServiceId
import org.jetbrains.annotations.ApiStatus

internal val TMS_EVENTS_GROUP = EventLogGroup("tms.statistics", 3)

/**
 * The field allows only three values: the Gauge spec service id, the literal "MdLocalTms" and the
 * TestRail service id.
 */
@ApiStatus.Internal
internal val TMS_CONTENT_DISPLAYED: EventId1<String?> = TMS_EVENTS_GROUP.registerEvent("tms.content_displayed",
                                                        EventFields.String("tms_service_id",
                                                                           arrayListOf(GaugeSpecTmsIntegrationServiceId, "MdLocalTms", TESTRAIL_SERVICE_ID)
                                                        ))
