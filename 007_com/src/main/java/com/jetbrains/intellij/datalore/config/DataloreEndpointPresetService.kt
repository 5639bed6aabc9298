/*
 * Loads endpoint presets from classpath properties files, one per name in DEFAULT_PRESETS_LIST,
 * for two resource directories. Each directory's list is built on first access and then reused.
 */
package com.jetbrains.intellij.datalore.config

import com.intellij.openapi.diagnostic.Logger
import java.io.IOException
import java.util.Properties

object DataloreEndpointPresetService {
    private const val DEFAULT_PRESETS_DIR = "/config/endpoint-presets/"
    private const val DEFAULT_ENDPOINT_PRESETS_DIR = "/config/publishing-presets/"

    private val LOG: Logger = Logger.getInstance(DataloreEndpointPresetService::class.java)

    /**
     * The order of these names sets the order of endpoints in both lists.
     */
    val DEFAULT_PRESETS_LIST = listOf("local-dev", "production", "staging")

    val defaultPresets: List<DataloreEndpoint> by lazy { getEndpoints(DEFAULT_PRESETS_DIR) }

    val defaultPublishingPresets: List<DataloreEndpoint> by lazy { getEndpoints(DEFAULT_ENDPOINT_PRESETS_DIR) }

    /**
     * Each resource path is the directory, then the preset name, then ".properties", so the
     * directory must end with a slash; for example "/config/endpoint-presets/staging.properties".
     */
    private fun getEndpoints(directory: String): List<DataloreEndpoint> {
        return DEFAULT_PRESETS_LIST
            .mapNotNull { preset ->
                try {
                    val resourceAsStream = DataloreEndpointPresetService::class.java
                        .getResourceAsStream("$directory$preset.properties")

                    Properties().let {
                        it.load(resourceAsStream)
                        val name = it.getProperty("name")
                        val url = it.getProperty("url")
                        // The port value must be a decimal integer string, for example "8080"
                        // gives 8080.
                        val port = Integer.parseInt(it.getProperty("port"))

                        DataloreEndpoint(name, url, port)
                    }
                } catch (e: IOException) {
                    // Only IOException is caught here; that preset becomes null and mapNotNull
                    // drops it, so the list can hold fewer than three endpoints.
                    LOG.error("Error while loading properties: ${e.message}")
                    null
                }
            }
    }
}
