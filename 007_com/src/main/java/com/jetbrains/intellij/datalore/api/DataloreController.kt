/*
 * A singleton API client that pairs DataloreRequests builders with the inherited request handling
 * on the shared global client. The workbook calls carry a token, and the token lookup is sent
 * without authorization.
 */
package com.jetbrains.intellij.datalore.api

import com.intellij.openapi.diagnostic.Logger
import com.jetbrains.intellij.datalore.models.DataloreCreateWorkbookContext
import com.jetbrains.intellij.datalore.models.DataloreSyncWorkbookContext
import org.apache.http.HttpStatus

object DataloreController : AbstractController() {

    override val logger: Logger = Logger.getInstance(DataloreController::class.java)

    fun callCreateWorkbook(context: DataloreCreateWorkbookContext, token: String): String? {
        // Creation counts as successful only on 201. The body comes back as a string, or null on
        // any failure.
        val response = requestWithStatus(
            DataloreRequests
                .AuthorizedRequest(token)
                .createWorkbookRequest(context),
            expectedStatus = HttpStatus.SC_CREATED
        )
        return response?.getStringFromRequest()
    }

    fun callSyncWorkbook(context: DataloreSyncWorkbookContext, token: String) {
        // Sync expects the default 200. Unlike the other calls, it throws RuntimeException on
        // failure instead of returning null.
        requestWithStatus(
            DataloreRequests
                .AuthorizedRequest(token)
                .syncWorkbookRequest(context)
        ) ?: throw RuntimeException()
    }

    fun callApiToken(email: String): String? {
        // Asks for a token by email with a request that carries no authorization.
        val response = requestWithStatus(
            DataloreRequests
                .tokenRequest(email)
        )
        return response?.getStringFromRequest()
    }

}
