/*
 * Gives request builders a shared way to form the base URL and to wrap JSON, raw bytes or a
 * single-file multipart body into Apache HTTP entities.
 */
package com.jetbrains.intellij.datalore.api

import com.jetbrains.intellij.datalore.config.DataloreEndpoint
import org.apache.http.HttpEntity
import org.apache.http.client.entity.EntityBuilder
import org.apache.http.entity.ContentType
import org.apache.http.entity.mime.MultipartEntityBuilder

abstract class AbstractRequests {

    companion object {
        private val STANDARD_PORTS = listOf(80, 443)
    }

    fun buildUrl(endpoint: DataloreEndpoint): String {
        // Ports 80 and 443 are left out whatever the scheme. For example, port 8080 gives
        // "url:8080", while 443 gives the bare url.
        return if (STANDARD_PORTS.contains(endpoint.port)) {
            endpoint.url
        } else {
            "${endpoint.url}:${endpoint.port}"
        }
    }

    fun getJsonEntity(json: String): HttpEntity {
        return EntityBuilder.create()
            .setContentType(ContentType.APPLICATION_JSON)
            .setText(json)
            .build()
    }

    fun getBinaryEntity(content: ByteArray): HttpEntity {
        // No content type is set on this entity.
        return EntityBuilder.create()
            .setBinary(content)
            .build()
    }

    fun getBinaryMultipartEntity(name: String, content: ByteArray, filename: String): HttpEntity {
        // The body holds one part, sent as application/octet-stream under the given field name and
        // filename.
        return MultipartEntityBuilder.create()
            .addBinaryBody(name, content, ContentType.DEFAULT_BINARY, filename)
            .build()
    }

}
