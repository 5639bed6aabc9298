/*
 * Abstracts an HTTP session to a server, with a suspending execute and a blocking wrapper built on
 * it.
 */
package org.jetbrains.plugins.notebooks.jupyter.connections.http

import java.net.URI

import kotlin.Pair

import kotlinx.coroutines.runBlocking

import org.apache.http.HttpResponse
import org.apache.http.client.fluent.Request

interface HttpSession {

    val baseURI: URI

    val headersWithCookies: Collection<Pair<String, String?>>

    /**
     * Blocks the calling thread until execute finishes.
     */
    @JvmDefault
    fun executeSync(request: Request): HttpResponse = runBlocking { execute(request) }

    suspend fun execute(request: Request): HttpResponse
}
