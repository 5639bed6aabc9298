/*
 * Wraps each Datalore view request builder in the shared requestWithStatus helper, passing the
 * caller's HttpClient and, for notebook operations, a status callback that throws
 * InvalidTokenException on 403 and NotExistingNotebookException on 404. Successful responses are
 * read back as strings, and a null response is returned as null, except in the privacy update,
 * which throws.
 */
package com.jetbrains.intellij.datalore.api

import com.intellij.openapi.diagnostic.Logger
import com.jetbrains.intellij.datalore.models.DatalorePublishingContext
import com.jetbrains.intellij.datalore.models.DataloreUpdatePrivacyContext
import com.jetbrains.intellij.datalore.models.DataloreUpdatePublishingContext
import org.apache.http.client.HttpClient

object DataloreViewController : AbstractController() {
	override val logger: Logger = Logger.getInstance(DataloreViewController::class.java)

	fun callGetToken(client: HttpClient): String? {
		return requestWithStatus(
			DataloreViewRequests.getTokenRequest(),
			client
		)?.getStringFromRequest()
	}

	fun callGetTokenStatus(token: String, client: HttpClient): String? {
		return requestWithStatus(
			DataloreViewRequests.getTokenStatusRequest(token),
			client
		)?.getStringFromRequest()
	}

	fun callUpload(context: DatalorePublishingContext, client: HttpClient): String? {
		return requestWithStatus(
			DataloreViewRequests.uploadRequest(context),
			client
		) {
			// Only 403 is mapped here, because an upload creates a new notebook and there is no
			// existing one to miss; other statuses are left to requestWithStatus.
			when (it.statusLine.statusCode) {
				403 -> throw InvalidTokenException()
			}
		}?.getStringFromRequest()
	}

	fun callUpdate(context: DataloreUpdatePublishingContext, client: HttpClient): String? {
		return requestWithStatus(
			DataloreViewRequests.updateRequest(context),
			client
		) {
			when (it.statusLine.statusCode) {
				403 -> throw InvalidTokenException()
				404 -> throw NotExistingNotebookException()
			}
		}?.getStringFromRequest()
	}

	fun callGetMeta(notebookId: String, token: String, client: HttpClient): String? {
		return requestWithStatus(
			DataloreViewRequests.getNotebookMeta(notebookId, token),
			client
		) {
			when (it.statusLine.statusCode) {
				403 -> throw InvalidTokenException()
				404 -> throw NotExistingNotebookException()
			}
		}?.getStringFromRequest()
	}

	/**
	 * Nothing is returned, so a null response is the only sign of failure and is raised as
	 * NullResponseException instead of being dropped.
	 */
	fun callUpdatePrivacy(context: DataloreUpdatePrivacyContext, client: HttpClient) {
		requestWithStatus(
			DataloreViewRequests.updatePrivacy(context),
			client
		) {
			when (it.statusLine.statusCode) {
				403 -> throw InvalidTokenException()
				404 -> throw NotExistingNotebookException()
			}
		} ?: throw NullResponseException()
	}

	/**
	 * No client is passed, and any result, null included, is discarded.
	 */
	fun callRevokeToken(token: String) {
		requestWithStatus(
			DataloreViewRequests.revokeTokenRequest(token)
		)
	}
}
