/*
 * Builds paths into Vagrant's per-project local data folder, where state is kept per machine and
 * per provider. The folder name is read once, lazily, so later changes to the environment variable
 * are not seen.
 */
package com.jetbrains.plugins.vagrant.state.vm

import com.intellij.openapi.diagnostic.Logger
import java.nio.file.Path
import java.nio.file.Paths
import kotlin.Lazy

object VmStatusUtil {

    internal val LOG = Logger.getInstance(VmStatusUtil::class.java)

    private val VAGRANT_DOTFILE_PATH_ENV = "VAGRANT_DOTFILE_PATH"

    private val DEFAULT_LOCAL_DATA_FOLDER_NAME = ".vagrant"
    private val MACHINES_FOLDER = "machines"
    private val SYNCED_FOLDERS_FILENAME = "synced_folders"

    // Vagrant's local data folder, overridable through the dotfile path environment variable
    val localDataFolderName: Lazy<String> = lazy {
        val dotfilePath = System.getenv(VAGRANT_DOTFILE_PATH_ENV)
        // A blank value counts as unset, so an empty variable still yields .vagrant.
        if (dotfilePath.isNullOrBlank()) {
            DEFAULT_LOCAL_DATA_FOLDER_NAME
        } else {
            LOG.debug("Using $VAGRANT_DOTFILE_PATH_ENV: $dotfilePath")
            dotfilePath
        }
    }

    /**
     * Adds the synced_folders file name to the machine's provider folder.
     */
    fun getSyncedFoldersPath(folder: String, machineName: String, provider: String): Path =
            getMachineLocalData(folder, machineName, provider).resolve(SYNCED_FOLDERS_FILENAME)

    fun getMachineLocalData(folder: String, machineName: String, provider: String): Path =
            Paths.get(folder, localDataFolderName.value, MACHINES_FOLDER, machineName, provider)
}
