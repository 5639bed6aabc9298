/*
 * Provides a combo box with a browse button that lists deployment servers, each wrapped in an Item
 * holding either a server config or only the name of a server that no longer exists. reset
 * rebuilds the model from the server config manager and keeps the previous selection, as a
 * placeholder item if its id has gone; it reruns whenever the deployment config topic fires on the
 * message bus. A selection change drops placeholders, refreshes the tooltip and notifies listeners
 * added through addChangeListener. The button either offers to add a first server or opens
 * settings for the selected one. Rendering and the button read the default server through the
 * project given to setProject.
 */
package com.jetbrains.plugins.webDeployment.ui;

import com.intellij.ide.ui.ListCellRendererWrapper;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.ComboBox;
import com.intellij.openapi.util.Comparing;
import com.intellij.openapi.util.Pair;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.ui.CollectionComboBoxModel;
import com.intellij.ui.ComboboxWithBrowseButton;
import com.intellij.ui.LayeredIcon;
import com.intellij.util.EventDispatcher;
import com.jetbrains.plugins.webDeployment.DeploymentConfigChangeListener;
import com.jetbrains.plugins.webDeployment.WDBundle;
import com.jetbrains.plugins.webDeployment.WebDeploymentTopics;
import com.jetbrains.plugins.webDeployment.config.PublishConfig;
import com.jetbrains.plugins.webDeployment.config.WebServerConfig;
import com.jetbrains.plugins.webDeployment.config.WebServersConfigManager;
import com.jetbrains.plugins.webDeployment.ui.config.DeploymentConfigurable;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.Icon;
import javax.swing.JList;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class WebServerCombo extends ComboboxWithBrowseButton {
  private final boolean myRemoteServersOnly;
  private final int myEditServerTab;
  private final boolean myKeepNoneItem;
  private Project myProject;
  private final EventDispatcher<ChangeListener> myEventDispatcher = EventDispatcher.create(ChangeListener.class);

  /**
   * remoteServersOnly filters the servers reset loads, editServerTab is the settings tab opened
   * when editing an existing server, and keepNoneItem adds the empty ITEM_NONE entry.
   */
  public WebServerCombo(final boolean remoteServersOnly, final int editServerTab, boolean keepNoneItem) {
    super(new ComboBox());
    myRemoteServersOnly = remoteServersOnly;
    myEditServerTab = editServerTab;
    myKeepNoneItem = keepNoneItem;

    final ComboBox comboBox = getComboBox();
    comboBox.setRenderer(new ListCellRendererWrapper<Item>(comboBox.getRenderer()) {
      @Override
      public void customize(JList list, Item value, int index, boolean selected, boolean hasFocus) {
        // The empty entry shows the "no server" text, and the item whose server id equals the
        // project's default server id is drawn bold.
        if (value == null || value == ITEM_NONE) {
          setText(WDBundle.message("empty.server"));
          setToolTipText(null);
        }
        else {
          final boolean isDefault = value.server != null &&
                                    value.server.getId().equals(PublishConfig.getInstance(myProject).getDefaultServerIdAndName().first);
          value.render(this, isDefault);
        }
      }
    });
    // Placeholders are removed first so the tooltip and listeners see the rebuilt model and final
    // selection.
    comboBox.addActionListener(new ActionListener() {
      @Override
      public void actionPerformed(ActionEvent e) {
        removeInvalidItems();
        updateTooltip();
        fireChanged();
      }
    });
    getButton().addActionListener(new ActionListener() {
      @Override
      public void actionPerformed(ActionEvent e) {
        // A null result means the model holds no real server, so the user is offered a dialog to
        // add one instead of editing.
        final Item someItem = getSomeValidItem();
        if (someItem == null) {
          final AddServerDialog dialog = new AddServerDialog(WebServerCombo.this);
          dialog.show();
          if (dialog.isOK()) {
            final WebServerConfig newServer = dialog.getResult();
            DeploymentConfigurable.show(newServer, true, myProject, 0);
            // The server is looked up again by id after the settings dialog, and selected only if
            // it still exists there.
            final WebServerConfig newSelection = WebServersConfigManager.getInstance().findServer(newServer.getId());
            if (newSelection != null) {
              selectServer(newSelection);
            }
            fireChanged();
          }
        }
        else {
          final WebServerConfig currentSelection = getSelectedServer();
          DeploymentConfigurable.show(currentSelection, false, myProject, myEditServerTab);
          // With nothing real selected before editing, the default server or else the last real
          // item is picked afterwards.
          if (currentSelection == null) {
            final Item newSelection = getSomeValidItem();
            if (newSelection != null) {
              comboBox.setSelectedItem(newSelection);
            }
          }
          fireChanged();
        }
      }
    });
    // The connection is bound to this component's lifetime, and each config change rebuilds the
    // list while keeping the current id and name selected.
    ApplicationManager.getApplication().getMessageBus().connect(this)
      .subscribe(WebDeploymentTopics.DEPLOYMENT_CONFIG, new DeploymentConfigChangeListener() {
        @Override
        public void deploymentConfigChanged() {
          reset(getSelectedIdAndName());
        }

        @Override
        public void optionsChanged() {
        }
      });
  }

  private void fireChanged() {
    myEventDispatcher.getMulticaster().stateChanged(new ChangeEvent(WebServerCombo.this));
  }

  private void updateTooltip() {
    final Item selectedItem = getSelectedItem();
    if (selectedItem != null && !selectedItem.isValid()) {
      getComboBox().setToolTipText(selectedItem.getErrorMessage());
    }
    else {
      getComboBox().setToolTipText(null);
    }
  }

  public void setProject(Project project) {
    myProject = project;
  }

  /**
   * Matches by reference, not by id, so only config instances already in the model are found; the
   * early return avoids a redundant action event.
   */
  public void selectServer(final WebServerConfig select) {
    if (getSelectedServer() == select) return;
    for (int i = 0; i < getComboBox().getModel().getSize(); i++) {
      final Item item = (Item)getComboBox().getModel().getElementAt(i);
      if (item.server == select) {
        getComboBox().setSelectedItem(item);
      }
    }
  }

  /**
   * Example: selection ("a1", "prod") with no server "a1" adds a placeholder "prod" and selects it
   * with a warning; a null selection selects ITEM_NONE when it is kept, else nothing.
   */
  public void reset(@Nullable Pair<String, String> selection) {
    final List<Item> items = new ArrayList<Item>();
    if (myKeepNoneItem) {
      items.add(ITEM_NONE);
    }
    Item select = null;
    for (WebServerConfig server : WebServersConfigManager.getInstance().getServers(myRemoteServersOnly)) {
      final Item item = new Item(server, true);
      items.add(item);
      if (selection != null && server.getId().equals(selection.first)) {
        select = item;
      }
    }
    if (selection == null && myKeepNoneItem) select = ITEM_NONE;
    // A placeholder needs a name; a missing id with a null name leaves no selection.
    if (select == null && selection != null && selection.second != null) {
      items.add(select = new Item(selection.second));
    }
    // Sorting by name puts ITEM_NONE first, since its empty name compares below any non-empty
    // string.
    Collections.sort(items);
    getComboBox().setModel(new CollectionComboBoxModel(items, select));
    updateTooltip();
  }

  @Nullable
  private Item getSelectedItem() {
    return (Item)getComboBox().getSelectedItem();
  }

  @Nullable
  public WebServerConfig getSelectedServer() {
    final Item selectedItem = getSelectedItem();
    return selectedItem != null ? selectedItem.server : null;
  }

  @Nullable
  public Pair<String, String> getSelectedIdAndName() {
    final Item selectedItem = getSelectedItem();
    return selectedItem != null ? selectedItem.getIdAndName() : null;
  }

  @Nullable
  public String getSelectedErrorMessage() {
    final Item selectedItem = getSelectedItem();
    return selectedItem != null ? selectedItem.getErrorMessage() : null;
  }

  /**
   * Returns the default server's item if present, otherwise the last item that has a server, or
   * null when only the empty entry and placeholders remain.
   */
  @Nullable
  private Item getSomeValidItem() {
    Item someItem = null;
    for (int i = 0; i < getComboBox().getModel().getSize(); i++) {
      final Item item = (Item)getComboBox().getModel().getElementAt(i);
      if (item.server != null) {
        if (Comparing.equal(PublishConfig.getInstance(myProject).getDefaultServerIdAndName().first, item.server.getId())) {
          return item;
        }
        someItem = item;
      }
    }
    return someItem;
  }

  public void addChangeListener(ChangeListener listener) {
    myEventDispatcher.addListener(listener);
  }

  public ComboBox getComboBox() {
    return (ComboBox)super.getComboBox();
  }

  /**
   * Runs only once a real server is chosen, then drops placeholders but keeps the empty entry;
   * items with a server but a validation error stay.
   */
  private void removeInvalidItems() {
    final Item newSelection = (Item)getComboBox().getSelectedItem();
    if (newSelection == null || newSelection.server == null) {
      return;
    }
    final List<Item> newItems = new ArrayList<Item>();
    for (int i = 0; i < getComboBox().getModel().getSize(); i++) {
      final Item item = (Item)getComboBox().getModel().getElementAt(i);
      if (item.server != null || item == ITEM_NONE) {
        newItems.add(item);
      }
    }
    Collections.sort(newItems);
    getComboBox().setModel(new CollectionComboBoxModel(newItems, newSelection));
  }

  /**
   * Either a real server with its validation result, or a placeholder with just a name and a "does
   * not exist" error.
   */
  private static class Item implements Comparable<Item> {

    @Nullable
    public final WebServerConfig server;
    @Nullable
    private final String serverName;
    @Nullable
    private final String errorMessage;

    /**
     * validateUrl chooses full server validation or only the file transfer check; reset always
     * passes true.
     */
    public Item(@NotNull final WebServerConfig server, boolean validateUrl) {
      this.server = server;
      this.serverName = null;
      this.errorMessage = validateUrl
                          ? server.validateFast()
                          : server.getFileTransferConfig().validateFast();
    }

    public Item(@NotNull final String serverName) {
      this.server = null;
      this.serverName = serverName;
      this.errorMessage = WDBundle.message("server.not.exists", serverName);
    }

    @Nullable
    protected String getErrorMessage() {
      return errorMessage;
    }

    /**
     * The bold name is XML-escaped because it is placed inside HTML; a server with an error gets
     * its transfer icon overlaid with a warning decorator.
     */
    public void render(final ListCellRendererWrapper wrapper, final boolean bold) {
      if (bold) {
        wrapper.setText("<html><b>" + StringUtil.escapeXml(getServerName()) + "</b></html>");
      } else {
        wrapper.setText(getServerName());
      }
      if (server == null) {
        wrapper.setIcon(UiConstants.WARNING_ICON);
        wrapper.setToolTipText(getErrorMessage());
      } else {
        final String msg = getErrorMessage();
        Icon icon = server.getFileTransferConfig().getIcon();
        if (msg != null) {
          icon = new LayeredIcon(icon, UiConstants.WARNING_DECORATOR);
        }
        wrapper.setIcon(icon);
        wrapper.setToolTipText(msg);
      }
    }

    @Override
    public String toString() {
      return getServerName();
    }

    @Override
    public int compareTo(Item other) {
      // Uses case-sensitive String ordering, so "Zeta" sorts before "alpha".
      return getServerName().compareTo(other.getServerName());
    }

    public boolean isValid() {
      return getErrorMessage() == null;
    }

    /**
     * The id is null for placeholders, so reset matches nothing by id and falls back to the name.
     */
    public Pair<String, String> getIdAndName() {
      return Pair.create(server != null ? server.getId() : null, getServerName());
    }

    @NotNull
    public String getServerName() {
      final String name = server != null ? server.getName() : serverName;
      // Both constructors set a server or a name, so this fires only if a server's getName returns
      // null.
      if (name == null) throw new IllegalStateException();
      return name;
    }
  }

  /**
   * Compared by identity throughout, so another Item with an empty name is not treated as the
   * empty entry.
   */
  private static final Item ITEM_NONE = new Item("");
}
