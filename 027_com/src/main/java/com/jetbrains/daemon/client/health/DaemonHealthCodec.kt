/*
 * Turns a DaemonHealthReport into a JSON string and back, with one shared Json configuration for
 * both directions.
 */
package com.jetbrains.daemon.client.health

import com.jetbrains.daemon.client.health.model.DaemonHealthReport
import kotlinx.serialization.json.Json

internal object DaemonHealthCodec {
    private val json = Json {
        // Decoding accepts extra fields; encoding writes defaults and nulls explicitly and puts a
        // polymorphic value's subtype under a "type" key.
        ignoreUnknownKeys = true
        isLenient = false
        prettyPrint = false
        encodeDefaults = true
        explicitNulls = true
        classDiscriminator = "type"
    }

    fun encode(report: DaemonHealthReport): String =
        json.encodeToString(DaemonHealthReport.serializer(), report)

    fun decode(payload: String): DaemonHealthReport =
        json.decodeFromString(DaemonHealthReport.serializer(), payload)
}
