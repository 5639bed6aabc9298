/*
 * Holds TestRail constants (settings keys, service id, base path, HTTP 429 status) and helpers:
 * withTestRail builds a fresh client for each call and runs the block on it.
 */
package com.jetbrains.integrations.testrail

import com.jetbrains.services.ServiceId

const val HTTP_RATE_LIMIT_EXCEEDED = 429

const val KEY_TESTRAIL_URL = "testrail.url"
const val KEY_TESTRAIL_USER = "testrail.user"
const val KEY_TESTRAIL_PASSWORD = "testrail.password"
const val KEY_TESTRAIL_PROJECT_ID = "testrail.project.id"
private const val KEY_TESTRAIL_NO_BULK_REQUESTS = "testrail.no.bulk.requests"

val TESTRAIL_SERVICE_ID = ServiceId("TestRail")

const val DEFAULT_BASE_PATH = "index.php?/"

fun <R> withTestRail(
    connectionSettings: TestRailConnectionSettings,
    block: TestRailClient.() -> R
): R =
    block(TestRailClient(connectionSettings))


/**
 * Bulk requests are on unless the system property "testrail.no.bulk.requests" is set to true.
 */
val TESTRAIL_BULK_REQUESTS: Boolean get() = !(java.lang.Boolean.getBoolean(KEY_TESTRAIL_NO_BULK_REQUESTS))

/**
 * Each block gets the previous block's result, starting from the receiver; with no blocks the
 * receiver itself is returned.
 */
fun <T> T.runMultiple(vararg blocks: T.() -> T): T {
    var result: T = this
    for (block in blocks) {
        result = block(result)
    }
    return result
}
