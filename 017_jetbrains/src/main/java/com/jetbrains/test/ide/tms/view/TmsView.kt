/*
 * Builds the tool window panel for one TMS connection: a tree over the TmsTreeStructure, shown
 * through a StructureTreeModel and an AsyncTreeModel, wrapped in a loading panel, split with a
 * preview panel and topped by an action toolbar. Callers feed it data through refresh, which
 * passes the snapshot and the current filters to the data model. They toggle the loading indicator
 * with startLoading and stopLoading. The tree's empty-state text is rebuilt when loading starts or
 * finishes, when the filters change and when the panel is built. Everything created here is tied
 * to one private disposable, and dispose releases it.
 */
package com.jetbrains.test.ide.tms.view

import com.intellij.ide.DataManager
import com.intellij.openapi.Disposable
import com.intellij.openapi.actionSystem.ActionManager
import com.intellij.openapi.actionSystem.ActionToolbar
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.DefaultActionGroup
import com.intellij.openapi.actionSystem.ex.ActionUtil
import com.intellij.openapi.components.service
import com.intellij.openapi.options.ShowSettingsUtil
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.Disposer
import com.intellij.ui.PopupHandler
import com.intellij.ui.SimpleTextAttributes
import com.intellij.ui.TreeSpeedSearch
import com.intellij.ui.components.JBLoadingPanel
import com.intellij.ui.components.JBLoadingPanelListener
import com.intellij.ui.tree.AsyncTreeModel
import com.intellij.ui.tree.StructureTreeModel
import com.intellij.ui.treeStructure.Tree
import com.intellij.util.EditSourceOnDoubleClickHandler
import com.intellij.util.EditSourceOnEnterKeyHandler
import com.intellij.util.ui.components.BorderLayoutPanel
import com.intellij.util.ui.tree.TreeUtil
import com.jetbrains.test.ide.TmsBundle
import com.jetbrains.test.ide.tms.data.TmsDataSnapshot
import com.jetbrains.test.ide.tms.data.UpdateStrategy
import com.jetbrains.test.ide.tms.data.actions.RefreshTmsDataAction
import com.jetbrains.test.ide.tms.settings.TmsSettingsConfigurable
import com.jetbrains.test.ide.tms.settings.TmsViewSettingsStore
import com.jetbrains.test.ide.tms.settings.actions.ResetAllTmsFiltersAction
import com.jetbrains.test.ide.tms.view.filtering.TmsElementsFilter
import com.jetbrains.test.ide.tms.view.model.TmsTreeStructure
import com.jetbrains.test.ide.tms.view.model.TmsViewDataProvider
import kotlin.properties.Delegates

class TmsView(
  private val project: Project,
  private val tmsViewDataProvider: TmsViewDataProvider,
  private val isDefaultEmptyView: Boolean
) : Disposable {
  /**
   * Parent of the tree models, the preview panel and the loading panel, so disposing this one
   * object releases all of them together.
   */
  private val disposeParent: Disposable = Disposer.newDisposable("TMS VIEW")
  private val dataModel: TmsTreeStructure = tmsViewDataProvider.dataModel

  private val treeModel: StructureTreeModel<TmsTreeStructure> = StructureTreeModel(dataModel, disposeParent)

  /**
   * Assigned inside createContentPanel; reading either one before that throws
   * IllegalStateException, so code that uses them must run after the init block.
   */
  private var tmsDataTree: Tree by Delegates.notNull()
  private var myLoadingPanel: JBLoadingPanel by Delegates.notNull()

  val contentPanel: BorderLayoutPanel
  /**
   * Must stay declared above the init block: Kotlin runs initializers in declaration order, and
   * createContentPanel already reads this list through updateEmptyTreeStatusText.
   */
  private var elementsFilters: List<TmsElementsFilter> = emptyList()

  init {
    contentPanel = createContentPanel()
  }

  /**
   * A getter, so each read creates a new listener object; it is read once, when the loading panel
   * is built.
   */
  private val updateStatusLoadingListener: JBLoadingPanelListener
    get() = object : JBLoadingPanelListener {
      override fun onLoadingStart() {
        updateEmptyTreeStatusText(tmsDataTree)
      }

      override fun onLoadingFinish() {
        updateEmptyTreeStatusText(tmsDataTree)
      }
    }

  fun startLoading() {
    myLoadingPanel.startLoading()
  }

  fun stopLoading() {
    myLoadingPanel.stopLoading()
  }

  fun invalidate() {
    // Rebuilds the tree from the data model asynchronously, and the next line marks the Swing
    // container for relayout.
    treeModel.invalidateAsync()

    contentPanel.invalidate()
  }

  fun setFilters(filters: List<TmsElementsFilter>) {
    // Stored filters reach the tree only at the next refresh, which passes them to the data model,
    // but the empty-state text switches to the filter variant right away.
    elementsFilters = filters
    updateEmptyTreeStatusText(tmsDataTree)
  }

  fun refresh(dataSnapshot: TmsDataSnapshot, strategy: UpdateStrategy = UpdateStrategy.MANDATORY) {
    // The strategy and the current filters go to the data model unchanged; the empty-state text is
    // not rebuilt here.
    dataModel.refresh(dataSnapshot, elementsFilters, strategy)
  }

  private fun createContentPanel(): BorderLayoutPanel {
    val actionManager: ActionManager = ActionManager.getInstance()

    // The tree must exist before the preview panel, the toolbar and the loading panel, because
    // each of them attaches to it.
    tmsDataTree = createTmsTree(treeModel)

    val myPreviewPanel = TmsElementPreviewPanel(disposeParent).also {
      it.installTmsElementSelectionListener(tmsDataTree)
    }

    // Visibility is read once from the view settings, when the panel is built.
    myPreviewPanel.isVisible = service<TmsViewSettingsStore>().state.showPreviewPanel

    val tmsBarToolbar: ActionToolbar = ActionManager.getInstance().createActionToolbar(
      "tms.view.toolbar", getGroup(actionManager, "TmsToolWindowBar"), true
    ).also {
      // Toolbar actions take their data context from the tree, so they act on its selection.
      it.targetComponent = tmsDataTree
    }

    myLoadingPanel = tmsDataTree.wrapToPanelWithLoadingIndicator(disposeParent).also {
      it.addListener(updateStatusLoadingListener)
    }

    return myLoadingPanel
      .splitWith(myPreviewPanel)
      .wrapToPanelWithActionToolbar(tmsBarToolbar)
      .also {
        // The outer panel answers data requests through tmsViewDataProvider, while the tree has
        // its own TmsTreeDataProvider.
        DataManager.registerDataProvider(it, tmsViewDataProvider)
        // Sets the first empty-state text; myLoadingPanel is already assigned at this point, so
        // the isLoading check does not hit an unassigned delegate.
        updateEmptyTreeStatusText(tmsDataTree)
      }
  }

  private fun createTmsTree(model: StructureTreeModel<TmsTreeStructure>): Tree {
    return Tree(AsyncTreeModel(model, disposeParent)).also {
      // With the root hidden, its children appear as the top level.
      it.isRootVisible = false
      it.isOpaque = true

      PopupHandler.installPopupMenu(it, "tmsViewContextMenu", "popup@tms.view.context.menu")

      DataManager.registerDataProvider(it, TmsTreeDataProvider(it, project))

      EditSourceOnEnterKeyHandler.install(it)
      EditSourceOnDoubleClickHandler.install(it)

      TreeUtil.installActions(it)
      TreeSpeedSearch(it)

      // Expands the first two levels once the async model has loaded them.
      TreeUtil.promiseExpand(it, 2)
    }
  }

  /**
   * Picks one message by priority: default empty view, then loading, then active filters, else
   * plain no-data. For example, with filters set while loading is under way, the loading text
   * wins.
   */
  private fun updateEmptyTreeStatusText(tree: Tree) {
    tree.emptyText.also { emptyText ->
      emptyText.clear()

      if (isDefaultEmptyView) {
        emptyText.appendLine(TmsBundle.message("status.text.open.settings"))
        emptyText.appendSecondaryText(TmsBundle.message("status.text.add.tms.connection"), SimpleTextAttributes.LINK_ATTRIBUTES) {
          ShowSettingsUtil.getInstance().showSettingsDialog(project, TmsSettingsConfigurable::class.java)
        }
      }
      else if (myLoadingPanel.isLoading) {
        emptyText.appendLine(TmsBundle.message("status.text.loading"))
      }
      else if (elementsFilters.isNotEmpty()) {

        emptyText.appendLine(TmsBundle.message("status.text.no.data"))
        emptyText.appendSecondaryText(TmsBundle.message("status.text.filter.disable"), SimpleTextAttributes.LINK_ATTRIBUTES) {
          // The event is built from the tree's data context, so the action sees the same data as a
          // toolbar action would.
          val event = AnActionEvent.createFromDataContext("tms.view", null, DataManager.getInstance().getDataContext(tree))
          ActionUtil.performActionDumbAwareWithCallbacks(ResetAllTmsFiltersAction(), event)
        }
      }
      else {
        emptyText.appendLine(TmsBundle.message("status.text.no.data"))
        emptyText.appendSecondaryText(TmsBundle.message("status.text.reload.tms.data"), SimpleTextAttributes.LINK_ATTRIBUTES) {
          val event = AnActionEvent.createFromDataContext("tms.view", null, DataManager.getInstance().getDataContext(tree))
          ActionUtil.performActionDumbAwareWithCallbacks(RefreshTmsDataAction(), event)
        }
      }
    }
  }

  /**
   * Precondition: groupId must be registered as a DefaultActionGroup, otherwise the cast throws.
   */
  private fun getGroup(actionManager: ActionManager, groupId: String): DefaultActionGroup {
    return actionManager.getAction(groupId) as DefaultActionGroup
  }

  override fun dispose() {
    Disposer.dispose(disposeParent)
  }
}
