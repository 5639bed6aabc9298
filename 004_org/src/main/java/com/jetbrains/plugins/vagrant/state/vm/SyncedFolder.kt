package com.jetbrains.plugins.vagrant.state.vm

import com.fasterxml.jackson.annotation.JsonCreator
import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonProperty

/**
 * The folders that one synced-folder implementation (e.g. "virtualbox", "rsync") shares between the host and
 * the machine, by folder id, as Vagrant records them in `synced_folders`.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
data class SyncedFolder @JsonCreator
constructor(@JsonProperty val folders: Map<String, Folder>?) {

    @JsonIgnoreProperties(ignoreUnknown = true)
    data class Folder @JsonCreator
    constructor(@JsonProperty("guestpath") val guestPath: String?,
                @JsonProperty("hostpath") val hostPath: String?,
                @JsonProperty("disabled") val disabled: Boolean = false)
}
