/*
 * Reads a JSON document into a map from implementation key to SyncedFolder, with Jackson doing the
 * binding. Both parse overloads, stream or file, build a fresh ObjectMapper and throw IOException
 * when reading or mapping fails.
 */
package com.jetbrains.plugins.vagrant.state.vm

import com.fasterxml.jackson.annotation.JsonCreator
import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonInclude
import com.fasterxml.jackson.annotation.JsonProperty
import com.fasterxml.jackson.databind.ObjectMapper
import java.io.File
import java.io.IOException
import java.io.InputStream

/**
 * Extra top-level keys are skipped instead of failing the parse, and a null map is left out when
 * written.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.NON_NULL)
data class SyncedFolders @JsonCreator
constructor(@JsonProperty val implementations: Map<String, SyncedFolder>?) {

    companion object {

        @Throws(IOException::class)
        fun parse(inputStream: InputStream): SyncedFolders =
                ObjectMapper().readValue(inputStream, SyncedFolders::class.java)

        @Throws(IOException::class)
        fun parse(file: File): SyncedFolders {
            val objectMapper = ObjectMapper()

            return objectMapper.readValue(file, SyncedFolders::class.java)
        }
    }
}
