/*
 * Holds one application-wide setting, whether to show the upload dialog, persisted to datalore.xml
 * under the name DatalorePluginConfig. The platform calls getState to save, loadState to restore,
 * and getStateModificationCount to tell whether anything changed since the last save.
 */
package com.jetbrains.intellij.datalore.config

import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.components.BaseState
import com.intellij.openapi.components.PersistentStateComponentWithModificationTracker
import com.intellij.openapi.components.State
import com.intellij.openapi.components.Storage
import kotlin.jvm.JvmStatic

@State(name = "DatalorePluginConfig", storages = [Storage("datalore.xml")])

internal class PluginConfig : PersistentStateComponentWithModificationTracker<PluginConfig.PluginConfigState> {

    companion object {
        @JvmStatic
        fun getInstance(): PluginConfig =
            ApplicationManager.getApplication().getService(PluginConfig::class.java)
    }

    /**
     * Starts with defaults until loadState replaces it; the property below always reads and writes
     * whichever state object is current.
     */
    private var myState = PluginConfigState()

    var showUploadDialog: Boolean
        get() {
            return myState.showUploadDialog
        }
        set(value) {
            myState.showUploadDialog = value
        }

    override fun getState(): PluginConfigState {
        return myState
    }

    override fun loadState(state: PluginConfigState) {
        myState = state
    }

    /**
     * BaseState raises this count when a delegated property changes, so an unchanged count lets
     * the platform skip saving.
     */
    override fun getStateModificationCount(): Long {
        return myState.modificationCount
    }

    class PluginConfigState : BaseState() {
        /**
         * Defaults to true when nothing has been stored yet.
         */
        var showUploadDialog by property(true)
    }

}
