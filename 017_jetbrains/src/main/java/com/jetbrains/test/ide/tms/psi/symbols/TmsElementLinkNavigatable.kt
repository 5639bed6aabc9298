/*
 * Resolves a TmsElementLink to elements in the in-memory indexes of active TMS connections and
 * opens them from the current editor. When there are no active connections, navigate shows a
 * warning balloon that links to settings. Otherwise it opens the first resolved path found in the
 * TMS virtual file system. Element files open as a preview popup, and other files open in an
 * editor tab.
 */
package com.jetbrains.test.ide.tms.psi.symbols

import com.intellij.openapi.fileEditor.FileEditorManager
import com.intellij.openapi.project.Project
import com.intellij.pom.Navigatable
import com.jetbrains.test.ide.tms.psi.references.TmsElementLink
import com.jetbrains.test.ide.tms.settings.TmsSettingsStore
import com.jetbrains.test.ide.tms.vfs.TmsElementVirtualFile
import com.jetbrains.test.ide.tms.vfs.TmsFileSystem
import com.jetbrains.test.ide.tms.vfs.TmsVirtualFile
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.options.ShowSettingsUtil
import com.intellij.openapi.ui.MessageType
import com.intellij.openapi.ui.popup.Balloon
import com.intellij.openapi.ui.popup.JBPopupFactory
import com.intellij.openapi.util.Disposer
import com.intellij.util.SmartList
import com.intellij.util.ui.JBUI
import com.jetbrains.test.ide.TmsBundle
import com.jetbrains.test.ide.tms.data.TmsDataStorage
import com.jetbrains.test.ide.tms.settings.createDescriptor
import com.jetbrains.test.ide.tms.settings.TmsSettingsConfigurable
import com.jetbrains.test.ide.tms.vfs.TmsFileSystemPath
import com.jetbrains.test.ide.tms.view.elements.getViewProvider
import com.jetbrains.tests.specification.TestSuite
import com.jetbrains.tests.specification.traverseSuites
import javax.swing.event.HyperlinkEvent
import kotlin.math.min

class TmsElementLinkNavigatable(val project: Project, val tmsElementLink: TmsElementLink): Navigatable {

    override fun canNavigate(): Boolean {
        return true
    }

    override fun canNavigateToSource(): Boolean {
        return canNavigate()
    }

    override fun navigate(requestFocus: Boolean) {
        // Both the balloon and the preview popup are positioned relative to the selected text
        // editor, so navigation is skipped without one.
        val editor = FileEditorManager.getInstance(project).selectedTextEditor ?: return
        if (TmsSettingsStore.getInstance().state.activeConnectionSettings().isEmpty()) {
            showAddConnectionBalloon(project, editor)
        } else {
            val fileSystem = TmsFileSystem.getTestManagementFileSystem()
            // Open the first candidate that resolves to an existing file
            for ((tmsFileSystemPath, _) in tmsElementLink.resolveCandidates(project)) {
                // A path that the TMS file system cannot find is skipped. After the first hit the
                // method returns, so later matches, such as those from another connection, are
                // ignored.
                val file = fileSystem.findFileByPath(tmsFileSystemPath.toString()) as TmsVirtualFile? ?: continue

                // Element files get the inline preview. Any other TMS file opens in an editor tab
                // that receives focus.
                if (file is TmsElementVirtualFile<*>) {
                    tmsElementLink.showPreviewPopup(project, file, editor)
                } else {
                    FileEditorManager.getInstance(project).openFile(file, true)
                }
                return
            }
        }
    }
}

/**
 * Collects the elements of all active TMS connections whose numeric TMS id matches this link.
 */
internal fun TmsElementLink.resolveCandidates(project: Project): SmartList<TmsItemAndPath> {
  // Matches accumulate across all connections, so the same id in two connections yields two
  // entries in connection order.
  val foundPaths = SmartList<TmsItemAndPath>()

  val tmsSettingsStore = TmsSettingsStore.getInstance()
  val tmsDataStorage = TmsDataStorage.instance
  val type = type
  val id = numericId

  for (activeConnectionSettings in tmsSettingsStore.state.activeConnectionSettings()) {
    val activeTmsConnectionDescriptor = activeConnectionSettings.createDescriptor(project)
    val activeTmsConnectionId = activeTmsConnectionDescriptor.id
    // A connection without a loaded memory index adds nothing.
    val memoryIndex = tmsDataStorage.getMemoryIndex(activeTmsConnectionId) ?: continue

    val metadataDescription = memoryIndex.lastMetadataDescription

    // Case and Suite links search the suite trees. RunOrPlan links search the top-level runs
    // followed by the plans.
    val itemsToSearch = when (type) {
      TmsElementLink.Type.Case,
      TmsElementLink.Type.Suite -> memoryIndex.snapshot.topLevelSuites
      TmsElementLink.Type.RunOrPlan -> memoryIndex.snapshot.topLevelRuns + memoryIndex.snapshot.topLevelPlans
    }

    for (tmsElement in itemsToSearch) {
      if (tmsElement is TestSuite) {
        tmsElement.traverseSuites { suite ->
          when (type) {
            TmsElementLink.Type.Case -> {
              // For case links, only the test cases of each visited suite are compared, never the
              // suite itself.
              for (tc in suite.testCases) {
                val numericTmsId = metadataDescription.getNumericTmsId(tc)
                // An element without a numeric id gives null, and null?.equals yields null, which
                // fails the == true check.
                if (numericTmsId?.equals(id) == true) {
                  foundPaths.add(TmsItemAndPath(
                    TmsFileSystemPath(activeTmsConnectionId, tc.id),
                    tc
                  ))
                }
              }
            }
            TmsElementLink.Type.Suite -> {
              val numericTmsId = metadataDescription.getNumericTmsId(suite)
              if (numericTmsId?.equals(id) == true) {
                foundPaths.add(TmsItemAndPath(
                  TmsFileSystemPath(activeTmsConnectionId, suite.id),
                  suite
                ))
              }
            }
            else -> {}
          }
        }
      } else {
        // Non-suite items are matched on their own id. A TestSuite among runs or plans goes
        // through the walk above instead, and its else branch adds nothing for RunOrPlan.
        val numericTmsId = metadataDescription.getNumericTmsId(tmsElement)
        if (numericTmsId?.equals(id) == true) {
          foundPaths.add(TmsItemAndPath(
            TmsFileSystemPath(activeTmsConnectionId, tmsElement.id),
            tmsElement
          ))
        }
      }
    }
  }

  return foundPaths
}

/**
 * Builds a warning balloon with HTML text that hides when its link is clicked, and shows it below
 * the popup location guessed for the editor.
 */
internal fun showAddConnectionBalloon(project: Project, editor: Editor) {
  val popupFactory = JBPopupFactory.getInstance()
  val balloon = popupFactory.createHtmlTextBalloonBuilder(
    TmsBundle.message("preview.inline.no.active.connections.html"),
    MessageType.WARNING
  ) { event ->
    if (event.eventType == HyperlinkEvent.EventType.ACTIVATED) {
      val tmsSettingsDialog = ShowSettingsUtil.getInstance()
      tmsSettingsDialog.showSettingsDialog(project, TmsSettingsConfigurable::class.java)
    }
  }
    .setHideOnLinkClick(true)
    .createBalloon()
  balloon.show(popupFactory.guessBestPopupLocation(editor), Balloon.Position.below)
}

internal fun TmsElementLink.showPreviewPopup(project: Project, file: TmsElementVirtualFile<*>, editor: Editor) {
  // This is the lifetime owner handed to the view provider that builds the preview component.
  val disposable = Disposer.newDisposable("TMS Element Preview Window")
  val previewWindow = file.element.getViewProvider(project, disposable).toolWindowPreview()
  // The size is capped at 600 by 400, so a view preferring 900x300 gets 600x300.
  val previewPanel = JBUI.Panels.simplePanel(previewWindow)
    .withPreferredSize(
      min(600, previewWindow.preferredSize.width),
      min(400, previewWindow.preferredSize.height)
    )
  // The popup closes on an outside click, when another window opens or when the window
  // deactivates. It takes focus and can be resized and moved.
  val builder = JBPopupFactory.getInstance().createComponentPopupBuilder(previewPanel, null)
    .setCancelOnClickOutside(true)
    .setCancelOnOtherWindowOpen(true)
    .setCancelOnWindowDeactivation(true)
    .setRequestFocus(true)
    .setResizable(true)
    .setMovable(true)
  val popup = builder
    .setTitle(TmsBundle.message("preview.inline.test.case.header", toString()))
    .createPopup()
  // Making the disposable a child of the popup means that closing the popup in any way also
  // disposes the preview view.
  Disposer.register(popup, disposable)
  popup.showInBestPositionFor(editor)
}
