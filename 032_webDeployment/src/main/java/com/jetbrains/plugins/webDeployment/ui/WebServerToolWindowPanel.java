/*
 * Shows a browsable file tree for one remote server, picked from a combo box at the top of a tool
 * window, with a toolbar of tree actions and persisted view toggles. Every change to the combo
 * selection or to the deployment configuration rebuilds the tree through constructTree, which
 * first disposes the previous tree builder and its connection. Refresh requests published on the
 * server-tree topic are forwarded to the current builder only when they target the server shown.
 * The toggles are read live by the tree's view options, so flipping one only queues a presentation
 * update. getData exposes the selected server to actions.
 */
package com.jetbrains.plugins.webDeployment.ui;

import com.intellij.ide.CommonActionsManager;
import com.intellij.ide.IdeBundle;
import com.intellij.ide.TreeExpander;
import com.intellij.ide.actions.CloseTabToolbarAction;
import com.intellij.ide.actions.ContextHelpAction;
import com.intellij.ide.actions.RefreshAction;
import com.intellij.openapi.Disposable;
import com.intellij.openapi.actionSystem.ActionManager;
import com.intellij.openapi.actionSystem.ActionToolbar;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.DataProvider;
import com.intellij.openapi.actionSystem.DefaultActionGroup;
import com.intellij.openapi.actionSystem.ToggleAction;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.progress.ProcessCanceledException;
import com.intellij.openapi.project.DumbAware;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.SimpleToolWindowPanel;
import com.intellij.openapi.util.Disposer;
import com.intellij.openapi.util.IconLoader;
import com.intellij.openapi.util.Pair;
import com.intellij.openapi.wm.IdeFocusManager;
import com.intellij.openapi.wm.ToolWindow;
import com.intellij.openapi.wm.ToolWindowManager;
import com.intellij.ui.PopupHandler;
import com.intellij.ui.ScrollPaneFactory;
import com.intellij.ui.TreeSpeedSearch;
import com.intellij.ui.treeStructure.Tree;
import com.intellij.util.EditSourceOnDoubleClickHandler;
import com.intellij.util.ui.UIUtil;
import com.jetbrains.plugins.webDeployment.DeploymentConfigChangeListener;
import com.jetbrains.plugins.webDeployment.PublishUtils;
import com.jetbrains.plugins.webDeployment.ServerTreeContentListener;
import com.jetbrains.plugins.webDeployment.WDBundle;
import com.jetbrains.plugins.webDeployment.WebDeploymentTopics;
import com.jetbrains.plugins.webDeployment.actions.WebDeploymentDataKeys;
import com.jetbrains.plugins.webDeployment.config.FileTransferConfig;
import com.jetbrains.plugins.webDeployment.config.PublishConfig;
import com.jetbrains.plugins.webDeployment.config.WebServerConfig;
import com.jetbrains.plugins.webDeployment.ui.remotebrowser.ServerTree;
import com.jetbrains.plugins.webDeployment.ui.remotebrowser.ServerTreeNode;
import com.jetbrains.plugins.webDeployment.ui.remotebrowser.ServerTreeViewOptions;
import com.jetbrains.plugins.webDeployment.ui.remotebrowser.WebServerTreeBuilder;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.Collection;
import java.util.Enumeration;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.border.EmptyBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.tree.MutableTreeNode;
import javax.swing.tree.TreePath;

import org.apache.commons.vfs.FileName;
import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.Nullable;

/**
 * The panel is both the parent disposable for everything it creates and the data provider for
 * actions invoked inside it.
 */
public class WebServerToolWindowPanel extends SimpleToolWindowPanel implements Disposable, DataProvider {
  /**
   * Names the action group used for the tree's context menu.
   */
  public static final String ACTION_GROUP = "RemoteHostViewPopupMenu";
  private final Project myProject;
  private WebServerCombo myServerCombo;
  private JPanel myViewContentPanel;
  private JPanel myTopPanel;
  private DefaultActionGroup myActionGroup;

  private ServerTree myTree;
  /**
   * Owns the tree built by the last successful constructTree; it is disposed and replaced on each
   * rebuild.
   */
  private Disposable myCurrentDisposable;
  private final MyToggleAction myShowSizeAction;
  private final MyToggleAction myShowTimestampAction;
  private final MyToggleAction myShowPermissionsAction;
  private final MyToggleAction myHighlightSymlinksAction;
  private final MyToggleAction myHighlightMappingsAction;
  /**
   * Null while no server is selected or the selected one fails validation; every user of it checks
   * for that.
   */
  private WebServerTreeBuilder myTreeBuilder;
  private final HiddenPathsManager myHiddenPathsManager;

  public WebServerToolWindowPanel(final Project project, final HiddenPathsManager hiddenPathsManager) {
    super(true);

    myProject = project;
    myHiddenPathsManager = hiddenPathsManager;
    // The toggles must exist before constructUi, because createToolbarActions adds them to the
    // toolbar group. Only the mappings toggle passes true for its last argument: it is shown and
    // refreshes the tree only while the default server is selected and valid.
    myShowSizeAction = new MyToggleAction("toolwindow.show.size", false, false);
    myShowTimestampAction = new MyToggleAction("toolwindow.show.date", false, false);
    myShowPermissionsAction = new MyToggleAction("toolwindow.show.permissions", false, false);
    myHighlightSymlinksAction = new MyToggleAction("toolwindow.highlight.symlinks", true, false);
    myHighlightMappingsAction = new MyToggleAction("toolwindow.highlight.mappings", true, true);

    constructUi();
    // The connection is tied to this panel, so the subscription ends when the panel is disposed;
    // option changes are ignored here.
    ApplicationManager.getApplication().getMessageBus().connect(this).subscribe(WebDeploymentTopics.DEPLOYMENT_CONFIG, new DeploymentConfigChangeListener() {
      public void deploymentConfigChanged() {
        constructTree();
      }

      public void optionsChanged() {
      }
    });
  }

  private void constructUi() {
    // Tying the panel to the project means closing the project disposes the panel, the combo and
    // the current tree.
    Disposer.register(myProject, this);

    final JPanel actionGroupPanel = new JPanel(new BorderLayout());
    myServerCombo = new WebServerCombo(true, 0, false);
    Disposer.register(this, myServerCombo);
    myServerCombo.setProject(myProject);
    myServerCombo.getComboBox().setBorder(BorderFactory.createEmptyBorder(2,0,2,0));
    myServerCombo.getComboBox().setMinimumAndPreferredWidth(100);
    myServerCombo.addChangeListener(new ChangeListener() {
      public void stateChanged(ChangeEvent e) {
        constructTree();
      }
    });

    final JPanel comboPanel = new JPanel(new BorderLayout());
    comboPanel.setBorder(new EmptyBorder(4,4,4,4));
    comboPanel.add(myServerCombo, BorderLayout.CENTER);

    myTopPanel = new JPanel(new GridBagLayout());
    // The combo cell takes all the extra horizontal space, while the toolbar cell keeps its
    // natural width.
    myTopPanel.add(comboPanel, new GridBagConstraints(0, 0, 1, 1, 1, 1, GridBagConstraints.CENTER,
                                                      GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
    myTopPanel.add(actionGroupPanel, new GridBagConstraints(1, 0, 1, 1, 0, 1, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));

    myViewContentPanel = new JPanel();
    setToolbar(myTopPanel);
    setContent(myViewContentPanel);
    setBorder(new ToolWindow.Border(true, false, false, false));

    myActionGroup = new DefaultActionGroup();
    // The toolbar is created over the group that createToolbarActions fills just below.
    final ActionToolbar toolBar = ActionManager.getInstance().createActionToolbar("unknown", myActionGroup, true);

    toolBar.setSecondaryActionsTooltip(WDBundle.message("server.browser.view.options.label"));

    createToolbarActions();
    actionGroupPanel.add(toolBar.getComponent(), BorderLayout.CENTER);

    final WebServerConfig defaultServer = PublishConfig.getInstance(myProject).findDefaultServer();
    // Preselects the project's default server, or nothing when none is configured; constructTree
    // then builds for whatever the combo holds.
    myServerCombo.reset(defaultServer != null ? Pair.create(defaultServer.getId(), defaultServer.getName()) : null);

    myServerCombo.setBorder(BorderFactory.createEmptyBorder());
    constructTree();

    ApplicationManager.getApplication().getMessageBus().connect(this).subscribe(WebDeploymentTopics.SERVER_TREE, new ServerTreeContentListener() {
      public void refreshSubtree(final WebServerConfig server, final Collection<WebServerConfig.RemotePath> paths, final boolean resync,
                                 @Nullable final WebServerConfig.RemotePath selectAfterRefresh, @Nullable Object requestor) {

        // Refreshes arriving while no tree exists, or after its builder was disposed, are dropped.
        if (myTreeBuilder == null || myTreeBuilder.isDisposed()) {
          return;
        }
        // Compared by identity, so only events for the exact config object shown in the combo are
        // applied.
        if (server != myServerCombo.getSelectedServer()) {
          return;
        }
        try {
          // The selection target is honoured only when this panel's own tree asked for the
          // refresh; a cancelled refresh is swallowed so it never reaches the publisher.
          myTreeBuilder.refreshSubtree(paths, resync, myTree == requestor ? selectAfterRefresh : null);
        } catch (ProcessCanceledException ignored) {
        }
      }
    });
  }

  /**
   * With onlyIfActiveServer set, the update is skipped unless the default server is shown and
   * valid. For example, toggling mapping highlights while another server is shown queues nothing.
   */
  private void updateTreePresentation(final boolean onlyIfActiveServer) {
    if (myTreeBuilder == null || (onlyIfActiveServer && ! isDefaultServerSelectedAndValid())) {
      return;
    }
    myTreeBuilder.queueUpdate();
  }

  private boolean isDefaultServerSelectedAndValid() {
    WebServerConfig selectedServer = myServerCombo.getSelectedServer();
    // A null result from validateFast means the transfer settings passed the quick check.
    return (selectedServer != null && selectedServer == PublishConfig.getInstance(myProject).findDefaultServer() &&
            selectedServer.getFileTransferConfig().validateFast() == null);
  }

  private void constructTree() {
    // This must run before myTreeBuilder is reassigned, since the disposable below reads the field
    // when it runs, not a captured value.
    if (myCurrentDisposable != null) {
      Disposer.dispose(myCurrentDisposable);
    }
    final JComponent treeComponent;
    final WebServerConfig selectedServer = myServerCombo.getSelectedServer();

    // A tree is built only for a selected server that passes validation; otherwise a centred error
    // label takes its place.
    if (selectedServer != null && selectedServer.getFileTransferConfig().validateFast() == null) {
      myCurrentDisposable = new Disposable() {
        public void dispose() {
          if (myTreeBuilder != null) {
            ((ServerTreeNode) myTreeBuilder.getTreeStructure().getRootElement()).releaseConnection();
            Disposer.dispose(myTreeBuilder);
          }
        }
      };
      Disposer.register(this, myCurrentDisposable);

      // The view options query the toggle actions on every call, so a later queueUpdate picks up
      // new toggle states without rebuilding the tree. isHidden consults the hidden-paths manager
      // for the server captured here.
      final ServerTreeNode root = new ServerTreeNode(myProject, selectedServer,
                                                PublishConfig.getInstance(myProject), false, FileTransferConfig.Origin.Default, new ServerTreeViewOptions() {
          public boolean isShowSize() {
          // The event argument is passed as null because MyToggleAction.isSelected ignores it.
          return myShowSizeAction.isSelected(null);
        }

          public boolean isShowTimestamp() {
            return myShowTimestampAction.isSelected(null);
          }

          public boolean isShowPermissions() {
            return myShowPermissionsAction.isSelected(null);
          }

          public boolean isShowPermissionsAsNumber() {
            return false;
          }

          public boolean isHighlightSymlinks() {
            return myHighlightSymlinksAction.isSelected(null);
          }

          public boolean isHighlightMappings() {
            return myHighlightMappingsAction.isSelected(null);
          }

          public boolean isHidden(final FileName name) {
            return myHiddenPathsManager.isHidden(selectedServer, name);
          }
        });

      myTree = new ServerTree(myProject, selectedServer);
      myTreeBuilder = WebServerTreeBuilder.createInstance(root, myTree);

      treeComponent = ScrollPaneFactory.createScrollPane(myTree);

      // Adds type-to-search, double-click navigation and the context menu of ACTION_GROUP to the
      // new tree.
      new TreeSpeedSearch(myTree);
      EditSourceOnDoubleClickHandler.install(myTree);

      PopupHandler.installPopupHandler(myTree, ACTION_GROUP, "RemoteHostPopup");
    } else {
      myTree = null;
      myTreeBuilder = null;
      String errorText;
      if (selectedServer != null) {
        // A server that exists but fails validation gets a message with its name and the
        // validation error. With no server selected, the combo supplies its own message.
        errorText = WDBundle.message("remote.host.invalid", selectedServer.getName(), selectedServer.getFileTransferConfig().validateFast());
      } else {
        errorText = myServerCombo.getSelectedErrorMessage();
      }
      treeComponent = new JLabel(errorText, SwingConstants.CENTER);
      treeComponent.setOpaque(true);
    }
    treeComponent.setBorder(BorderFactory.createEmptyBorder());
    // The old content is swapped out after the panel may already be on screen, so both panels are
    // revalidated and repainted.
    myViewContentPanel.removeAll();
    UIUtil.removeScrollBorder(treeComponent);
    myViewContentPanel.setLayout(new BorderLayout());
    myViewContentPanel.add(treeComponent, BorderLayout.CENTER);
    myViewContentPanel.revalidate();
    myViewContentPanel.repaint();
    myTopPanel.revalidate();
  }

  private void createToolbarActions() {
    // Clearing first keeps repeated calls from adding duplicate actions.
    myActionGroup.removeAll();
    myActionGroup.addAction(CommonActionsManager.getInstance().createCollapseAllAction(new TreeExpander() {
      public void expandAll() {
      }
      public boolean canExpand() {
        return false;
      }
      public void collapseAll() {
        // Collapses only the root's direct children, each via a two-element path, root then child.
        final Tree tree = myTree;
        if (tree == null) {
          return;
        }
        final MutableTreeNode root = (MutableTreeNode)tree.getModel().getRoot();
        final Enumeration enumeration = root.children();
        while (enumeration.hasMoreElements()) {
          final TreePath treePath = new TreePath(new Object[]{root, enumeration.nextElement()});
          tree.collapsePath(treePath);
        }
      }
      public boolean canCollapse() {
        return myTree != null;
      }
    }, this));

    RefreshAction refreshAction = new RefreshAction(IdeBundle.message("action.refresh"), IdeBundle.message("action.refresh"), IconLoader.getIcon("/actions/sync.png")) {
      public void update(final AnActionEvent e) {
        // Enabled only while a tree is shown.
        e.getPresentation().setEnabled(myTree != null);
      }

      public void actionPerformed(final AnActionEvent e) {
        // Does nothing when there is no live builder or when the root has no file object.
        if (myTreeBuilder == null || myTreeBuilder.isDisposed() || myTreeBuilder.getRoot().getFileObject() == null) {
          return;
        }
        // Clears the cached listings for the root's file system and invalidates the root, so the
        // queued update does not reuse stale entries.
        PublishUtils.getManager().getFilesCache().clear(myTreeBuilder.getRoot().getFileObject().getFileSystem());
        myTreeBuilder.getRoot().invalidate();
        myTreeBuilder.queueUpdate();
      }
    };

    // The shortcut works anywhere inside this panel.
    refreshAction.registerShortcutOn(this);
    myActionGroup.addAction(refreshAction);
    myActionGroup.addAction(new MyCloseAction());
    myActionGroup.addAction(new ContextHelpAction("reference.tool.window.remote.host"));

    // The view toggles go into the toolbar's secondary menu, whose tooltip is set above.
    addAsSecondary(myShowSizeAction);
    addAsSecondary(myShowTimestampAction);
    addAsSecondary(myShowPermissionsAction);
    addAsSecondary(myHighlightSymlinksAction);
    addAsSecondary(myHighlightMappingsAction);
  }

  private void addAsSecondary(final AnAction anAction) {
    // The toggle is listed under the toolbar's secondary menu rather than as a visible button.
    myActionGroup.addAction(anAction).setAsSecondary(true);
  }

  public void dispose() {
    // Clears the tree references and unregisters the tool window from the project.
    myTree = null;
    myTreeBuilder = null;
    ToolWindowManager.getInstance(myProject).unregisterToolWindow(WebServerToolWindowFactory.SERVER_BROWSER_TOOLWINDOW);
  }

  @Nullable
  public Object getData(@NonNls final String dataId) {
    // Answers only the server-config key, with the combo's current selection, which may be null;
    // every other key gets null.
    if (WebDeploymentDataKeys.SERVER_CONFIG.is(dataId)) {
      return myServerCombo.getSelectedServer();
    }
    return null;
  }

  /**
   * A toolbar toggle whose state persists per project under "WebServerToolWindowPanel." plus its
   * text key, e.g. "WebServerToolWindowPanel.toolwindow.show.size". The default is stored as the
   * string "true" or "false", and the read-back value is parsed with Boolean.parseBoolean.
   */
  private class MyToggleAction extends ToggleAction implements DumbAware {
    private boolean mySelected;
    private final PropertyProvider myStoredValue;
    private final boolean myIsForActiveServer;

    public MyToggleAction(String textKey, String description, Icon icon, boolean defaultValue, final boolean isForActiveServer) {
      super(WDBundle.message(textKey), description, icon);
      myIsForActiveServer = isForActiveServer;
      myStoredValue = new PropertyProvider(myProject, "WebServerToolWindowPanel." + textKey, String.valueOf(defaultValue));
      mySelected = Boolean.parseBoolean(myStoredValue.readValue());
    }

    public MyToggleAction(String textKey, boolean defaultValue, final boolean isForActiveServer) {
      this(textKey, null, null, defaultValue, isForActiveServer);
    }

    /**
     * Returns the in-memory flag and ignores the event, so the tree's view options can call it
     * with null.
     */
    public boolean isSelected(AnActionEvent e) {
      return mySelected;
    }

    /**
     * Saves the new state, then refreshes the tree, limited to the default server when
     * myIsForActiveServer is set.
     */
    public void setSelected(AnActionEvent e, boolean state) {
      mySelected = state;
      myStoredValue.saveValue(String.valueOf(mySelected));
      updateTree();
    }

    protected void updateTree() {
      updateTreePresentation(myIsForActiveServer);
    }

    @Override
    public void update(AnActionEvent e) {
      super.update(e);
      if (myIsForActiveServer) {
        // Active-server-only toggles are hidden unless the default server is selected and passes
        // validation.
        e.getPresentation().setVisible(isDefaultServerSelectedAndValid());
      }
    }
  }

  /**
   * Does nothing when no default server is configured. The path is selected and the tree focused
   * only when a tree builder exists after the combo switch.
   */
  public void selectInDefaultServer(final WebServerConfig.RemotePath path) {
    final WebServerConfig defaultServer = PublishConfig.getInstance(myProject).findDefaultServer();
    if (defaultServer == null) return;
    myServerCombo.selectServer(defaultServer);
    if (myTreeBuilder != null) {
      myTreeBuilder.selectPath(path);
      final IdeFocusManager focusManager = IdeFocusManager.findInstanceByComponent(myTree);
      focusManager.requestFocus(myTree, true);
    }
  }

  /**
   * Hides the tool window, removes its contents and marks it unavailable for this project; nothing
   * happens if the window is not registered.
   */
  private class MyCloseAction extends CloseTabToolbarAction {
    @Override
    public void actionPerformed(final AnActionEvent e) {
      ToolWindowManager toolWindowManager = ToolWindowManager.getInstance(myProject);
      ToolWindow toolWindow = toolWindowManager.getToolWindow(WebServerToolWindowFactory.SERVER_BROWSER_TOOLWINDOW);
      if (toolWindow == null) return;

      toolWindow.hide(null);
      toolWindow.getContentManager().removeAllContents(true);
      WebServerToolWindowFactory.setAvailable(myProject, false);
    }
  }
}
