/*
 * Asks the backend to navigate to a location by sending navigation requests on the project's
 * document-operation protocol model, which is reached through the frontend project session. Each
 * method builds a navigation value, either a relative path or a file id plus an offset, and sends
 * it. The path-based forms are deprecated or test-only. Only the async variant suspends on the
 * backend call; the others fire and return.
 */
package com.jetbrains.thinclient.editors

import com.intellij.openapi.components.Service
import com.intellij.openapi.project.Project
import com.jetbrains.rd.ide.model.NavigationByFileId
import com.jetbrains.rd.ide.model.NavigationByPath
import com.jetbrains.rd.ide.model.RdFileId
import com.jetbrains.rd.ide.model.projectDocumentOperationModel
import com.jetbrains.rdclient.client.getFrontendProjectSession
import com.jetbrains.rdclient.client.protocolModel
import org.jetbrains.annotations.ApiStatus
import org.jetbrains.annotations.TestOnly

@Service(Service.Level.PROJECT)
class FrontendGuestNavigationService(private val project: Project) {

    /**
     * [pathRelativeToBasePath] should be relative to the base path of the project.
     */
    @Deprecated("don't use paths in protocol")
    @ApiStatus.ScheduledForRemoval
    fun navigateViaBackend(pathRelativeToBasePath: String, offset: Int = 0) {
        LOG.info("sending request to backend to navigate to $pathRelativeToBasePath with offset $offset")

        val documentOperationModel = project.getFrontendProjectSession().protocolModel.projectDocumentOperationModel
        // fire returns nothing here, so the caller gets no sign of whether the backend found the
        // path or navigated.
        documentOperationModel.navigate.fire(NavigationByPath(pathRelativeToBasePath, offset))
    }

    /**
     * Preferred overload: the file is identified by RdFileId instead of a path string; the offset
     * defaults to 0.
     */
    fun navigateViaBackend(fileId: RdFileId, offset: Int = 0) {
        val documentOperationModel = project.getFrontendProjectSession().protocolModel.projectDocumentOperationModel
        documentOperationModel.navigate.fire(NavigationByFileId(fileId, offset))
    }

    @TestOnly
    suspend fun navigateViaBackendAsync(pathRelativeToBasePath: String, offset: Int = 0) {
        LOG.info("sending request to backend to navigate to $pathRelativeToBasePath with offset $offset")

        val documentOperationModel = project.getFrontendProjectSession().protocolModel.projectDocumentOperationModel
        // Unlike the fire-based methods, this goes through the navigateAsync call and suspends on
        // it, so a test can wait for the request before checking results.
        documentOperationModel.navigateAsync.startSuspending(NavigationByPath(pathRelativeToBasePath, offset))
    }
}
