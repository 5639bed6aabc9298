/*
 * Editor for a test run element that shows a loading indicator over its view while data for the
 * run's TMS connection is being imported. At construction it builds the view provider from the
 * element and the shared pending-changes collector. It then subscribes a listener to import status
 * updates, tied to disposeParent so that the subscription ends with the editor. The loading panel
 * exists only after getEditorView has run, so until then the listener's calls do nothing.
 */
package com.jetbrains.test.ide.tms.editors

import com.intellij.application.Topics
import com.intellij.openapi.project.Project
import com.intellij.ui.components.JBLoadingPanel
import com.jetbrains.integrations.core.TmsElement
import com.jetbrains.test.ide.tms.data.TmsDataController
import com.jetbrains.test.ide.tms.data.TmsImportStatusListener
import com.jetbrains.test.ide.tms.settings.TmsConnectionDescriptor
import com.jetbrains.test.ide.tms.vfs.TestRunVirtualFile
import com.jetbrains.test.ide.tms.view.elements.TestSpecificationElementViewProvider
import com.jetbrains.test.ide.tms.view.elements.getViewProvider
import com.jetbrains.test.ide.tms.view.wrapToPanelWithLoadingIndicator
import com.jetbrains.tests.specification.TestRun
import com.intellij.openapi.vfs.VirtualFile

class TestRunElementEditor(project: Project, editorFile: TestRunVirtualFile) :
    TmsElementEditor<TestRunVirtualFile>(project, editorFile) {
    private val viewProvider: TestSpecificationElementViewProvider = editorFile.element.getViewProvider(project, disposeParent, changes)
    private var loadingPanel: JBLoadingPanel? = null

    init {
        Topics.subscribe(TmsDataController.importStatusUpdates, disposeParent, ImportStatusListener())
    }

    override fun getFile(): VirtualFile = editorFile
    /**
     * Keeps the wrapping panel so that import notifications can toggle its indicator; each call
     * replaces the stored reference.
     */
    override fun getEditorView() = viewProvider.editorView().wrapToPanelWithLoadingIndicator(disposeParent).also { loadingPanel = it }

    // Shows the loading indicator while data of this editor's connection is being imported
    inner class ImportStatusListener : TmsImportStatusListener {
        override fun importStartedFor(project: Project, connectionDescriptor: TmsConnectionDescriptor, specificElement: TmsElement?) {
            if (connectionDescriptor.id == editorFile.tmsFileSystemPath.tmsConnectionId) {
                // An import of a specific run starts loading only if it is this editor's run, and
                // a null element means the whole connection is imported, so loading starts; other
                // element types are ignored.
                when (specificElement) {
                    is TestRun ->
                        if (specificElement == editorFile.element)
                            loadingPanel?.startLoading()

                    null -> loadingPanel?.startLoading()
                }
            }
        }

        override fun importCompletedFor(project: Project, connectionDescriptor: TmsConnectionDescriptor, specificElement: TmsElement?) {
            // Completion stops loading for any element of the connection, not only this run.
            if (connectionDescriptor.id == editorFile.tmsFileSystemPath.tmsConnectionId)
                loadingPanel?.stopLoading()
        }
    }
}
