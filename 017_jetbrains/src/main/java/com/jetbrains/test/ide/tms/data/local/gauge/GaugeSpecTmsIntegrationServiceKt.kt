/*
 * Identity values shared by the Gauge spec service and its factory.
 */
package com.jetbrains.test.ide.tms.data.local.gauge

import com.jetbrains.services.ServiceId

internal const val GaugeSpecTmsIntegrationServiceName = "Gauge Spec"

internal val GaugeSpecTmsIntegrationServiceId = ServiceId("Gauge")
