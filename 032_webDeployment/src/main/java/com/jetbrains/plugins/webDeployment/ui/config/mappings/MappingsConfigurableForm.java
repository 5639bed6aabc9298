package com.jetbrains.plugins.webDeployment.ui.config.mappings;

import com.intellij.ProjectTopics;
import com.intellij.ide.BrowserUtil;
import com.intellij.openapi.Disposable;
import com.intellij.openapi.fileChooser.FileChooser;
import com.intellij.openapi.fileChooser.FileChooserDescriptor;
import com.intellij.openapi.progress.ProgressManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.roots.ModuleRootEvent;
import com.intellij.openapi.roots.ModuleRootListener;
import com.intellij.openapi.roots.ProjectFileIndex;
import com.intellij.openapi.roots.ProjectRootManager;
import com.intellij.openapi.ui.ComponentWithBrowseButton;
import com.intellij.openapi.ui.Messages;
import com.intellij.openapi.ui.TextComponentAccessor;
import com.intellij.openapi.ui.TextFieldWithBrowseButton;
import com.intellij.openapi.ui.ex.MultiLineLabel;
import com.intellij.openapi.util.Disposer;
import com.intellij.openapi.util.NullableComputable;
import com.intellij.openapi.util.Pair;
import com.intellij.openapi.util.Ref;
import com.intellij.openapi.util.SystemInfo;
import com.intellij.openapi.util.io.FileUtil;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.openapi.vfs.VfsUtil;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.openapi.wm.IdeFocusManager;
import com.intellij.ui.DocumentAdapter;
import com.intellij.ui.HoverHyperlinkLabel;
import com.intellij.ui.HyperlinkLabel;
import com.intellij.ui.components.JBScrollPane;
import com.intellij.ui.table.TableView;
import com.intellij.uiDesigner.core.GridConstraints;
import com.intellij.uiDesigner.core.GridLayoutManager;
import com.intellij.uiDesigner.core.Spacer;
import com.intellij.util.ui.AbstractTableCellEditor;
import com.intellij.util.ui.CellEditorComponentWithBrowseButton;
import com.intellij.util.ui.ChangesTrackingTableView;
import com.intellij.util.ui.ColumnInfo;
import com.intellij.util.ui.ListTableModel;
import com.intellij.util.ui.LocalPathCellEditor;
import com.jetbrains.plugins.webDeployment.DeploymentPathUtils;
import com.jetbrains.plugins.webDeployment.WDBundle;
import com.jetbrains.plugins.webDeployment.config.AccessType;
import com.jetbrains.plugins.webDeployment.config.DeploymentPathMapping;
import com.jetbrains.plugins.webDeployment.config.FileTransferConfig;
import com.jetbrains.plugins.webDeployment.config.PublishConfig;
import com.jetbrains.plugins.webDeployment.config.WebServerConfig;
import com.jetbrains.plugins.webDeployment.ui.ServerBrowserDialog;
import com.jetbrains.plugins.webDeployment.ui.UiConstants;
import com.jetbrains.plugins.webDeployment.ui.WarningIconCellRenderer;
import com.jetbrains.plugins.webDeployment.ui.config.DeploymentConfigurableTab;
import com.jetbrains.plugins.webDeployment.ui.config.DeploymentConfigurableTabProvider;
import com.jetbrains.plugins.webDeployment.ui.config.SharedDataHolder;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.DocumentEvent;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class MappingsConfigurableForm implements Disposable {
  private JPanel myContentPane;

  private TableView<DeploymentPathMapping> myPathsTable;
  private JLabel myMessageLabel;
  private JButton myAddButton;
  private JButton myRemoveButton;
  private HyperlinkLabel myFixLink;
  private MultiLineLabel myLegendLabel;
  private JButton myUseAsDefaultButton;
  private JPanel myComplexViewPanel;
  private JPanel mySimpleViewPanel;
  private JTextField myWebPathField;
  private HoverHyperlinkLabel myUrlLabel;
  private TextFieldWithBrowseButton myLocalPathField;
  private TextFieldWithBrowseButton myDeployPathField;
  private JLabel myLocalPathLabel;
  private JLabel myDeployPathLabel;
  private JLabel myWebPathLabel;
  private JButton myAddAnotherMappingButton;

  private List<DeploymentPathMapping> myPathMappings;

  private final Project myProject;
  private final Map<DeploymentPathMapping, String> myWarnings = new HashMap<DeploymentPathMapping, String>();

  @Nullable
  private Runnable myFixRunnable;

  private final DeploymentConfigurableTabProvider.ServerStateProvider myServerStateProvider;
  private final SharedDataHolder mySharedData;

  private interface SetterColumn {
    void doSetValue(DeploymentPathMapping item, String value);
  }

  private class IconColumn extends ColumnInfo<DeploymentPathMapping, Object> {
    public IconColumn() {
      super(" ");
    }

    public String valueOf(DeploymentPathMapping deploymentPathMapping) {
      return null;
    }

    @Override
    public int getWidth(JTable table) {
      return UiConstants.WARNING_ICON.getIconWidth() + 2;
    }

    @Override
    public TableCellRenderer getRenderer(final DeploymentPathMapping pathMapping) {
      return new WarningIconCellRenderer(new NullableComputable<String>() {
        @Override
        public String compute() {
            return myWarnings.get(pathMapping);
        }
      });
    }
  }

  private class LocalPathColumn extends ColumnInfo<DeploymentPathMapping, String> implements SetterColumn {
    public LocalPathColumn() {
      super(WDBundle.message("local.path.column.name"));
    }

    @Override
    public String valueOf(DeploymentPathMapping deploymentPathMapping) {
      return deploymentPathMapping.getLocalPath();
    }

    @Override
    public boolean isCellEditable(DeploymentPathMapping deploymentPathMapping) {
      return true;
    }

    @Override
    public void setValue(DeploymentPathMapping deploymentPathMapping, String value) {
      doSetValue(deploymentPathMapping, (String) value);
      updateMessage(null, null);
    }

    @Override
    public void doSetValue(DeploymentPathMapping deploymentPathMapping, String value) {
      deploymentPathMapping.setLocalPath(value);
    }

    @Override
    public TableCellEditor getEditor(DeploymentPathMapping pathMapping) {
      return new LocalPathCellEditor(WDBundle.message("mappings.choose.local.path.title"));
    }
  }

  private class DeployPathColumn extends ColumnInfo<DeploymentPathMapping, String> implements SetterColumn {
    private DeployPathColumn() {
      super(WDBundle.message("deploy.path.column.name"));
    }

    @Override
    public String valueOf(DeploymentPathMapping deploymentPathMapping) {
      return deploymentPathMapping.getDeployPath();
    }

    @Override
    public boolean isCellEditable(DeploymentPathMapping deploymentPathMapping) {
      return true;
    }

    @Override
    public void setValue(DeploymentPathMapping deploymentPathMapping, String value) {
      doSetValue(deploymentPathMapping, (String) value);
      updateMessage(null, null);
    }

    @Override
    public void doSetValue(DeploymentPathMapping deploymentPathMapping, String value) {
      deploymentPathMapping.setDeployPath(value);
    }

    public TableCellEditor getEditor(DeploymentPathMapping pathMapping) {
      return new AbstractTableCellEditor() {
        CellEditorComponentWithBrowseButton<JTextField> myComponent;

        @Override
        public Object getCellEditorValue() {
          return myComponent.getChildComponent().getText();
        }

        @Override
        public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {
          ActionListener listener = new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
              chooseDeploymentPath(myComponent.getChildComponent());
            }
          };
          myComponent = new CellEditorComponentWithBrowseButton<JTextField>(new TextFieldWithBrowseButton.NoPathCompletion(listener), this);
          myComponent.getChildComponent().setText((String) value);
          return myComponent;
        }
      };
    }
  }

  private class WebPathColumn extends ColumnInfo<DeploymentPathMapping, String> implements SetterColumn {
    private WebPathColumn() {
      super(WDBundle.message("web.path.column.name"));
    }

    @Override
    public String valueOf(DeploymentPathMapping deploymentPathMapping) {
      return deploymentPathMapping.getWebPath();
    }

    @Override
    public boolean isCellEditable(DeploymentPathMapping deploymentPathMapping) {
      return true;
    }

    @Override
    public void setValue(DeploymentPathMapping deploymentPathMapping, String value) {
      doSetValue(deploymentPathMapping, (String) value);
      updateMessage(null, null);
    }

    @Override
    public void doSetValue(DeploymentPathMapping deploymentPathMapping, String value) {
      deploymentPathMapping.setWebPath(value);
    }

    public TableCellEditor getEditor(DeploymentPathMapping pathMapping) {
      return new AbstractTableCellEditor() {
        JTextField myComponent;

        @Override
        public Object getCellEditorValue() {
          return myComponent.getText();
        }

        @Override
        public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {
          myComponent = new JTextField();
          myComponent.setText((String) value);
          return myComponent;
        }
      };
    }
  }

  private void createUIComponents() {
    myPathsTable = new ChangesTrackingTableView<DeploymentPathMapping>() {
      @Override
      protected void onCellValueChanged(int row, int column, Object value) {
        DeploymentPathMapping mapping = myPathMappings.get(row);
        DeploymentPathMapping override = mapping.clone();
        ColumnInfo columnInfo = ((ListTableModel) myPathsTable.getModel()).getColumnInfos()[column];
        ((SetterColumn) columnInfo).doSetValue(override, (String) value);
        updateMessage(mapping, override);
      }

      @Override
      protected void onEditingStopped() {
        updateMessage(null, null);
      }
    };
    // rows must fit both the warning icon and a text field editor
    myPathsTable.setRowHeight(Math.max(UiConstants.WARNING_ICON.getIconHeight() + 2,
                                       new JTextField().getPreferredSize().height));

    myUrlLabel = new HoverHyperlinkLabel(null);
  }

  public MappingsConfigurableForm(Project project,
                                  final DeploymentConfigurableTabProvider.ServerStateProvider serverStateProvider,
                                  SharedDataHolder sharedData,
                                  Disposable parentDisposable) {
    $$$setupUI$$$();
    Disposer.register(parentDisposable, this);

    myProject = project;
    myServerStateProvider = serverStateProvider;

    mySharedData = sharedData;
    mySharedData.addListener(
      MappingsConfigurableTabProvider.DEFAULT_SERVER,
      new ChangeListener() {

        @Override
        public void stateChanged(ChangeEvent e) {
          updateUseAsDefaultButton();
        }
      },
      this
    );

    project.getMessageBus().connect(project).subscribe(ProjectTopics.PROJECT_ROOTS, new ModuleRootListener() {
      @Override
      public void beforeRootsChange(ModuleRootEvent event) {
      }

      @Override
      public void rootsChanged(ModuleRootEvent event) {
        if (myPathMappings == null) {
          return;
        }
        updateMessage(null, null); // update validation messages corresponding to new project structure.
      }
    });

    myServerStateProvider.addListener(
      new ChangeListener() {
        @Override
        public void stateChanged(ChangeEvent e) {
          WebServerConfig state = myServerStateProvider.compute();

          // update default server name
          Pair<String, String> defaultServer = MappingsConfigurableForm.this.mySharedData.getUserData(
            MappingsConfigurableTabProvider.DEFAULT_SERVER
          );
          if (defaultServer != null && state.getId().equals(defaultServer.first)) {
            mySharedData.putUserData(
              MappingsConfigurableTabProvider.DEFAULT_SERVER,
              Pair.create(state.getId(), state.getName())
            );
          }

          updateLegend(state);
          updateUi();
        }
      },
      this
    );

    myPathsTable.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
      public void valueChanged(ListSelectionEvent e) {
        updateButtons();
      }
    });

    myAddButton.addActionListener(new ActionListener() {
      @Override
      public void actionPerformed(ActionEvent e) {
        addMapping();
      }
    });

    myRemoveButton.addActionListener(new ActionListener() {
      @Override
      public void actionPerformed(ActionEvent e) {
        myPathsTable.stopEditing();
        int[] rows = myPathsTable.getSelectedRows();
        for (int i = rows.length - 1; i >= 0; i--) {
          myPathMappings.remove(rows[i]);
        }
        updateUi();
      }
    });

    myFixLink.setHyperlinkText(WDBundle.message("fix"));
    myFixLink.addHyperlinkListener(new HyperlinkListener() {
      public void hyperlinkUpdate(HyperlinkEvent e) {
        if (e.getEventType() == HyperlinkEvent.EventType.ACTIVATED) {
          if (myFixRunnable != null) {
            myFixRunnable.run();
          }
        }
      }
    });

    myMessageLabel.setIcon(UiConstants.WARNING_ICON);

    myUseAsDefaultButton.addActionListener(new ActionListener() {
      @Override
      public void actionPerformed(ActionEvent e) {
        Pair<String, String> idAndName = Pair.create(
          myServerStateProvider.getServerId(),
          myServerStateProvider.getServerName()
        );
        mySharedData.putUserData(MappingsConfigurableTabProvider.DEFAULT_SERVER, idAndName);
        updateUseAsDefaultButton();
      }
    });

    myLocalPathLabel.setLabelFor(myLocalPathField);
    myDeployPathLabel.setLabelFor(myDeployPathField);

    myLocalPathField.getTextField().getDocument().addDocumentListener(
      new DocumentAdapter() {
        @Override
        protected void textChanged(DocumentEvent documentEvent) {
          if (myPathMappings.isEmpty()) {
            myPathMappings.add(new DeploymentPathMapping());
          }
          myPathMappings.get(0).setLocalPath(myLocalPathField.getText());
          updateMessage(null, null);
        }
      }
    );

    myDeployPathField.getTextField().getDocument().addDocumentListener(
      new DocumentAdapter() {
        @Override
        protected void textChanged(DocumentEvent documentEvent) {
          if (myPathMappings.isEmpty()) {
            myPathMappings.add(new DeploymentPathMapping());
          }
          myPathMappings.get(0).setDeployPath(myDeployPathField.getText());
          updateMessage(null, null);
        }
      }
    );

    myWebPathField.getDocument().addDocumentListener(
      new DocumentAdapter() {
        @Override
        protected void textChanged(DocumentEvent documentEvent) {
          if (myPathMappings.isEmpty()) {
            myPathMappings.add(new DeploymentPathMapping());
          }
          myPathMappings.get(0).setWebPath(myWebPathField.getText());
          updateMessage(null, null);

          updateUrl();
        }
      }
    );

    myUrlLabel.addHyperlinkListener(new HyperlinkListener() {
      @Override
      public void hyperlinkUpdate(HyperlinkEvent e) {
        BrowserUtil.launchBrowser(myUrlLabel.getOriginalText());
      }
    });

    myAddAnotherMappingButton.addActionListener(
      new ActionListener() {
        @Override
        public void actionPerformed(ActionEvent e) {
          addMapping();
        }
      }
    );

    final FileChooserDescriptor descriptor = new FileChooserDescriptor(false, true, false, false, false, false);
    myLocalPathField.addActionListener(
      new ComponentWithBrowseButton.BrowseFolderActionListener<JTextField>(
        null,
        "",
        myLocalPathField,
        null,
        descriptor,
        TextComponentAccessor.TEXT_FIELD_WHOLE_TEXT
      )
    );
    myDeployPathField.addActionListener(
      new ActionListener() {
        @Override
        public void actionPerformed(ActionEvent e) {
          chooseDeploymentPath(myDeployPathField.getTextField());
        }
      }
    );
  }

  private void addMapping() {
    myPathMappings.add(new DeploymentPathMapping());
    if (myPathMappings.size() == 1) {
      myPathMappings.add(new DeploymentPathMapping());
    }
    updateUi();

    if (myPathMappings.size() >= 2) {
      // enter editing mode
      int row = myPathMappings.size() - 1;
      myPathsTable.getSelectionModel().setSelectionInterval(row, row);
      myPathsTable.scrollRectToVisible(myPathsTable.getCellRect(row, 0, true));
      if (StringUtil.isEmpty(myPathMappings.get(0).getLocalPath())) {
        myPathsTable.editCellAt(0, 1);
      }
      else {
        myPathsTable.editCellAt(row, 1);
      }

      IdeFocusManager.getInstance(myProject).requestFocus(
        myPathsTable.getEditorComponent(),
        true
      );
    }
  }

  private void updateUrl() {
    String url = DeploymentPathUtils.joinWebPath(
      myServerStateProvider.compute().getUrl(),
      myWebPathField.getText()
    );
    myUrlLabel.setText(url);
  }

  public void addItemPresentationChangeListener(
    DeploymentConfigurableTab.ItemPresentationChangeListener listener,
    Disposable parentDisposable
  ) {
    mySharedData.addListener(
      MappingsConfigurableTabProvider.DEFAULT_SERVER,
      new ChangeListener() {
        @Override
        public void stateChanged(ChangeEvent e) {
          Pair<String, String> defaultServer = mySharedData.getUserData(
            MappingsConfigurableTabProvider.DEFAULT_SERVER
          );
          listener.presentationChanged(defaultServer.first == MappingsConfigurableForm.this.myServerStateProvider.getServerId());
        }
      },
      parentDisposable
    );
  }

  private void updateButtons() {
    myRemoveButton.setEnabled(myPathsTable.getSelectedRow() != -1);
  }

  private void updateUi() {
    WebServerConfig server = myServerStateProvider.compute();
    String serverName = myServerStateProvider.getServerName();

    if (myPathMappings.size() < 2) {
      mySimpleViewPanel.setVisible(true);
      myComplexViewPanel.setVisible(false);

      if (server != null && server.needsTransfer()) {
        myDeployPathLabel.setVisible(true);
        myDeployPathField.setVisible(true);

        String text;
        if (server.getFileTransferConfig().getAccessType() == AccessType.MOUNT) {
          text = WDBundle.message(
            "mappings.deploy.path.label.mounted",
            StringUtil.isNotEmpty(serverName) ? ("'" + serverName + "'") : "",
            FileUtil.toSystemDependentName(server.getFileTransferConfig().getMountedFolder())
          );
        }
        else {
          text = WDBundle.message("mappings.deploy.path.label.protocolbased", StringUtil.isNotEmpty(serverName) ? ("'" + serverName + "'") : "");
        }
        myDeployPathLabel.setText(text);
      }
      else {
        myDeployPathLabel.setVisible(false);
        myDeployPathField.setVisible(false);
      }

      myLocalPathField.setText(myPathMappings.isEmpty() ? null : myPathMappings.get(0).getLocalPath());
      myDeployPathField.setText(myPathMappings.isEmpty() ? null : myPathMappings.get(0).getDeployPath());
      myWebPathLabel.setText(WDBundle.message("mappings.web.path.label", StringUtil.isNotEmpty(serverName) ? ("'" + serverName + "'") : ""));
      myWebPathField.setText(myPathMappings.isEmpty() ? null : myPathMappings.get(0).getWebPath());

      updateUrl();

      updateMessage(null, null);
    }
    else {
      if (myPathsTable.isEditing()) {
        myPathsTable.stopEditing();
      }
      mySimpleViewPanel.setVisible(false);
      myComplexViewPanel.setVisible(true);

      ColumnInfo[] columns;
      if (server != null && !server.needsTransfer()) {
        columns = new ColumnInfo[]{
          new IconColumn(),
          new LocalPathColumn(),
          new WebPathColumn()
        };
      }
      else {
        columns = new ColumnInfo[]{
          new IconColumn(),
          new LocalPathColumn(),
          new DeployPathColumn(),
          new WebPathColumn()
        };
      }
      myPathsTable.setModel(new ListTableModel(columns, myPathMappings, -1)); // no sort column
      updateMessage(null, null);
      updateButtons();
    }
  }

  public JComponent getContentPane() {
    return myContentPane;
  }

  public boolean isModified() {
    if (myPathsTable.getCellEditor() != null) {
      DeploymentPathMapping original = myPathMappings.get(myPathsTable.getEditingRow());
      DeploymentPathMapping override = original.clone();
      ColumnInfo columnInfo = ((ListTableModel<DeploymentPathMapping>) myPathsTable.getModel()).getColumnInfos()[myPathsTable.getEditingColumn()];

      ((SetterColumn) columnInfo).doSetValue(override, (String) myPathsTable.getCellEditor().getCellEditorValue());

      if (!original.equals(override)) {
        return true;
      }
    }

    List<DeploymentPathMapping> configMappings = mySharedData.getUserData(MappingsConfigurableTabProvider.MAPPINGS).get(
      myServerStateProvider.getServerId()
    );

    if (configMappings.size() != myPathMappings.size()) {
      return true;
    }

    for (int i = 0; i < myPathMappings.size(); i++) {
      if (!myPathMappings.get(i).equals(configMappings.get(i))) {
        return true;
      }
    }

    return false;
  }

  public void apply() {
    applyTo(myServerStateProvider.getServerId());
  }

  public void applyTo(WebServerConfig server) {
    applyTo(server.getId());
  }

  public void applyTo(String serverId) {
    myPathsTable.stopEditing();
    mySharedData.getUserData(MappingsConfigurableTabProvider.MAPPINGS).put(
      serverId,
      PublishConfig.clone(myPathMappings, false)
    );
  }

  public void reset() {
    myPathsTable.stopEditing();
    final List<DeploymentPathMapping> mappings = mySharedData.getUserData(
      MappingsConfigurableTabProvider.MAPPINGS
    ).get(myServerStateProvider.getServerId());

    this.myPathMappings = PublishConfig.clone(mappings, false);

    updateUseAsDefaultButton();
    updateUi();
    updateLegend(myServerStateProvider.compute());

  }

  private void updateUseAsDefaultButton() {
    Pair<String, String> defaultServer = mySharedData.getUserData(
      MappingsConfigurableTabProvider.DEFAULT_SERVER
    );
    myUseAsDefaultButton.setEnabled(defaultServer.first != this.myServerStateProvider.getServerId());
  }

  private void updateLegend(@Nullable WebServerConfig server) {
    String host = server != null ? server.getFileTransferConfig().getHost() : null;
    String rootFolder = server != null ? server.getFileTransferConfig().getRootFolder() : null;
    String url = server != null ? server.getUrl() : null;

    String accessType;
    if (server != null) {
      accessType = server.getFileTransferConfig().getAccessType().getTitle();
    } else {
      StringBuilder sb = new StringBuilder();
      for (AccessType type : AccessType.values()) {
        if (sb.length() > 0) {
          sb.append("/");
        }
        sb.append(type.getTitle());
      }
      accessType  = sb.toString();
    }

    String deployPathText;
    if (server != null) {
      if (server.needsTransfer()) {
        if (server.getFileTransferConfig().getAccessType().isProtocolBased()) {
          deployPathText = WDBundle.message(
            "legend.deploy.path.text.remote",
            accessType,
            StringUtil.isNotEmpty(host) ? (" '" + host + rootFolder + "'") : ""
          );
        }
        else {
          String mounted = server.getFileTransferConfig().getMountedFolder();
          deployPathText = WDBundle.message("legend.deploy.path.text.mounted", StringUtil.isNotEmpty(mounted) ? (" '" + mounted + "'") : "");
        }
      }
      else {
        deployPathText = "";
      }
    }
    else {
      deployPathText = WDBundle.message("legend.deploy.path.text.no.server");
    }

    myLegendLabel.setText(
      WDBundle.message(
        "legend.text",
        deployPathText,
        StringUtil.isNotEmpty(url) && !"http://".equals(url) ? (": " + url) : ""
      )
    );
  }

  private void updateMessage(@Nullable DeploymentPathMapping mapping, @Nullable DeploymentPathMapping override) {
    Pair<String, Runnable> messageAndFix = validate(mapping, override);
    if (messageAndFix != null) {
      myMessageLabel.setText(messageAndFix.first);
      myMessageLabel.setVisible(true);

      myFixRunnable = messageAndFix.second;
      myFixLink.setVisible(myFixRunnable != null);
    }
    else {
      myMessageLabel.setVisible(false);
      myFixLink.setVisible(false);

      myFixRunnable = null;
    }
    myPathsTable.repaint();
  }

  @Nullable
  private Pair<String, Runnable> validate(@Nullable DeploymentPathMapping original, @Nullable DeploymentPathMapping override) {
    if (myPathMappings == null || myProject.isDisposed()) {
      return null;
    }

    final ProjectFileIndex index = ProjectRootManager.getInstance(myProject).getFileIndex();
    final Set<String> unmappedContentRoots = new HashSet<String>();
    for (VirtualFile contentRoot : ProjectRootManager.getInstance(myProject).getContentRoots()) {
      unmappedContentRoots.add(contentRoot.getPresentableUrl());
    }

    WebServerConfig server = myServerStateProvider.compute();

    String mappingsMessage = null;

    Map<String, DeploymentPathMapping> existing = new HashMap<String, DeploymentPathMapping>();
    List<DeploymentPathMapping> mappingsToValidate = myPathMappings.isEmpty() ? Collections.singletonList(new DeploymentPathMapping()) : myPathMappings;
    for (DeploymentPathMapping pathMapping : mappingsToValidate) {
      DeploymentPathMapping effective = pathMapping == original ? override : pathMapping;

      String message = validate(server, effective, index, unmappedContentRoots, mappingsToValidate.size() == 1);
      myWarnings.put(pathMapping, message);
      if (mappingsMessage == null) {
        mappingsMessage = message;
      }

      if (StringUtil.isNotEmpty(effective.getLocalPath())) {
        String localPath = effective.getPresentableLocalPath();
        if (!SystemInfo.isFileSystemCaseSensitive) {
          localPath = localPath.toLowerCase();
        }
        DeploymentPathMapping existingMapping = existing.put(localPath, pathMapping);
        if (existingMapping != null) {
          if (myWarnings.get(existingMapping) == null) {
            myWarnings.put(existingMapping, WDBundle.message("duplicate.local.path"));
          }
          if (myWarnings.get(pathMapping) == null) {
            myWarnings.put(pathMapping, WDBundle.message("duplicate.local.path"));
          }
        }
      }
    }
    if (mappingsMessage != null) {
      return Pair.create(mappingsMessage, (Runnable) null);
    }

    if (!unmappedContentRoots.isEmpty()) {
      Runnable fix = new Runnable() {
        @Override
        public void run() {
          if (myPathsTable.isEditing()) {
            myPathsTable.stopEditing();
          }

          Collection<DeploymentPathMapping> missingMappings = new ArrayList<DeploymentPathMapping>(unmappedContentRoots.size());
          for (String contentRoot : unmappedContentRoots) {
            DeploymentPathMapping mapping = new DeploymentPathMapping();
            mapping.setLocalPath(contentRoot);
            missingMappings.add(mapping);
          }
          myPathMappings.addAll(missingMappings);
          updateUi();
        }
      };

      String message;
      if (unmappedContentRoots.size() == 1) {
        message = WDBundle.message("content.root.is.not.mapped", unmappedContentRoots.iterator().next());
      }
      else {
        message = WDBundle.message("content.roots.are.not.mapped");
      }

      return Pair.create(message, fix);
    }

    return null;
  }

  @Nullable
  private static String validate(
    WebServerConfig server,
    DeploymentPathMapping pathMapping,
    @NotNull ProjectFileIndex index,
    @Nullable Set<String> unmappedContentRoots,
    boolean single
  ) {
    if (StringUtil.isEmpty(pathMapping.getLocalPath())) {
      return WDBundle.message("local.path.is.empty");
    }
    if (server.getFileTransferConfig().getAccessType() != AccessType.LOCAL) {
      if (StringUtil.isEmpty(pathMapping.getDeployPath())) {
        if (single) {
          return WDBundle.message("deploy.path.is.empty");
        }
        else {
          return WDBundle.message("deploy.path.is.empty.for", pathMapping.getPresentableLocalPath());
        }
      }

      String deployPathError = DeploymentPathMapping.validateDeployPath(
        pathMapping.getDeployPath(),
        server.getFileTransferConfig().getAccessType().isProtocolBased()
      );

      if (deployPathError != null) {
        return deployPathError;
      }
    }
    if (StringUtil.isEmpty(pathMapping.getWebPath())) {
      if (single) {
        return WDBundle.message("web.path.is.empty");
      }
      else {
        return WDBundle.message("web.path.is.empty.for", pathMapping.getPresentableLocalPath());
      }
    }

    VirtualFile file = LocalFileSystem.getInstance().findFileByPath(pathMapping.getPresentableLocalPath());
    if (file == null) {
      return WDBundle.message("local.item.not.found", pathMapping.getPresentableLocalPath());
    }

    VirtualFile contentRoot = index.getContentRootForFile(file);
    if (contentRoot == null) {
      return WDBundle.message("item.is.out.of.project", pathMapping.getPresentableLocalPath());
    }

    if (unmappedContentRoots != null) {
      unmappedContentRoots.remove(contentRoot.getPresentableUrl());
    }

    return null;
  }

  public JComponent getPreferredFocusedComponent() {
    if (this.myPathMappings.size() > 1) {
      return myPathsTable;
    }

    if (StringUtil.isEmpty(myLocalPathField.getText())) {
      return myLocalPathField.getTextField();
    }

    if (StringUtil.isEmpty(myDeployPathField.getText())) {
      return myDeployPathField.getTextField();
    }

    if (StringUtil.isEmpty(myWebPathField.getText())) {
      return myWebPathField;
    }

    return myLocalPathField.getTextField();
  }

  @Override
  public void dispose() {
  }

  private void chooseDeploymentPath(final JTextField textField) {
    final WebServerConfig server = myServerStateProvider.compute();

    String error = server.getFileTransferConfig().validateFast();
    if (error != null) {
      Messages.showErrorDialog(
        this.myContentPane,
        WDBundle.message(
          "server.invalid",
          myServerStateProvider.getServerName(),
          error
        )
      );
      return;
    }

    if (server.getFileTransferConfig().getAccessType().isProtocolBased()) {
      WebServerConfig.RemotePath initialPath = new WebServerConfig.RemotePath(textField.getText());

      ServerBrowserDialog browserDialog = new ServerBrowserDialog(
        textField,
        server,
        WDBundle.message("choose.deployment.path"),
        true,
        FileTransferConfig.Origin.Default,
        initialPath
      );
      browserDialog.show();

      myServerStateProvider.updatePassword(server);

      if (browserDialog.isOK()) {
        WebServerConfig.RemotePath path = browserDialog.getPath();
        if (path != null) {
          textField.setText(path.path);
        }
      }
    }
    else {
      final Ref<VirtualFile> mountedRoot = new Ref<VirtualFile>();
      ProgressManager.getInstance().runProcessWithProgressSynchronously(
        new Runnable() {
          @Override
          public void run() {
            mountedRoot.set(LocalFileSystem.getInstance().findFileByPath(server.getFileTransferConfig().getMountedFolder()));
          }
        },
        WDBundle.message("resolving.mounted.root"),
        false,
        myProject
      );

      if (mountedRoot.isNull() || !mountedRoot.get().isValid()) {
        Messages.showErrorDialog(
          this.myContentPane,
          WDBundle.message(
            "mounted.folder.not.found",
            FileUtil.toSystemDependentName(server.getFileTransferConfig().getMountedFolder())
          )
        );
        return;
      }

      FileChooserDescriptor descriptor = new FileChooserDescriptor(false, true, false, true, false, false) {
        @Override
        public boolean isFileSelectable(VirtualFile file) {
          return VfsUtil.isAncestor(mountedRoot.get(), file, false);
        }
      };
      descriptor.setTitle(WDBundle.message("choose.deployment.path"));


      String relativePath = textField.getText();
      VirtualFile[] files = FileChooser.chooseFiles(textField, descriptor, VfsUtil.findRelativeFile(relativePath, mountedRoot.get()));
      if (files.length == 1 && files[0] != null) {
        String newRelativePath = VfsUtil.getRelativePath(files[0], mountedRoot.get(), File.separatorChar);
        if (newRelativePath.length() == 0) {
          newRelativePath = File.separator;
        }

        textField.setText(newRelativePath);
      }
    }
  }

  /**
   * Method generated by IntelliJ IDEA GUI Designer
   * >>> IMPORTANT!! <<<
   * DO NOT edit this method OR call it in your code!
   *
   * @noinspection ALL
   */
  private void $$$setupUI$$$() {
    createUIComponents();
    myContentPane = new JPanel();
    myContentPane.setLayout(new GridLayoutManager(5, 1, new Insets(0, 0, 0, 0), -1, -1, false, false));
    final JPanel panel1 = new JPanel();
    panel1.setLayout(new GridLayoutManager(1, 3, new Insets(0, 0, 0, 0), -1, -1, false, false));
    myContentPane.add(panel1,
                      new GridConstraints(4, 0, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_BOTH,
                                          GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW,
                                          GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, null, null, null));
    myMessageLabel = new JLabel();
    myMessageLabel.setText("Label");
    panel1.add(myMessageLabel,
               new GridConstraints(0, 0, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED,
                                   GridConstraints.SIZEPOLICY_FIXED, null, null, null));
    final Spacer spacer1 = new Spacer();
    panel1.add(spacer1, new GridConstraints(0, 2, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_HORIZONTAL,
                                            GridConstraints.SIZEPOLICY_WANT_GROW | GridConstraints.SIZEPOLICY_CAN_GROW, 1, null, null, null));
    myFixLink = new HyperlinkLabel();
    panel1.add(myFixLink, new GridConstraints(0, 1, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_HORIZONTAL,
                                              GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW,
                                              GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, null, null,
                                              null));
    myUseAsDefaultButton = new JButton();
    myUseAsDefaultButton.setText("Use this server as default");
    myUseAsDefaultButton.setMnemonic('U');
    myUseAsDefaultButton.setDisplayedMnemonicIndex(0);
    myContentPane.add(myUseAsDefaultButton,
                      new GridConstraints(0, 0, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE,
                                          GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW,
                                          GridConstraints.SIZEPOLICY_FIXED, null, null, null));
    myComplexViewPanel = new JPanel();
    myComplexViewPanel.setLayout(new GridLayoutManager(4, 1, new Insets(0, 0, 0, 0), -1, -1, false, false));
    myContentPane.add(myComplexViewPanel,
                      new GridConstraints(2, 0, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_BOTH,
                                          GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW,
                                          GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, null, null, null));
    myLegendLabel = new MultiLineLabel();
    myLegendLabel.setText("legend");
    myComplexViewPanel.add(myLegendLabel, new GridConstraints(1, 0, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_HORIZONTAL,
                                                              GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW,
                                                              GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW,
                                                              null, null, null));
    final JBScrollPane jBScrollPane1 = new JBScrollPane();
    myComplexViewPanel.add(jBScrollPane1, new GridConstraints(2, 0, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_BOTH,
                                                              GridConstraints.SIZEPOLICY_WANT_GROW | GridConstraints.SIZEPOLICY_CAN_SHRINK |
                                                              GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_WANT_GROW |
                                                                                                   GridConstraints.SIZEPOLICY_CAN_SHRINK |
                                                                                                   GridConstraints.SIZEPOLICY_CAN_GROW,
                                                              null, null, null));
    myPathsTable.putClientProperty("terminateEditOnFocusLost", new Boolean(true));
    jBScrollPane1.setViewportView(myPathsTable);
    final JPanel panel2 = new JPanel();
    panel2.setLayout(new GridLayoutManager(1, 3, new Insets(0, 0, 0, 0), -1, -1, false, false));
    myComplexViewPanel.add(panel2,
                           new GridConstraints(3, 0, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_BOTH,
                                               GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW,
                                               GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, null, null, null));
    myAddButton = new JButton();
    myAddButton.setText("Add");
    myAddButton.setMnemonic('D');
    myAddButton.setDisplayedMnemonicIndex(1);
    panel2.add(myAddButton, new GridConstraints(0, 0, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_HORIZONTAL,
                                                GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW,
                                                GridConstraints.SIZEPOLICY_FIXED, null, null, null));
    myRemoveButton = new JButton();
    myRemoveButton.setText("Remove");
    myRemoveButton.setMnemonic('M');
    myRemoveButton.setDisplayedMnemonicIndex(2);
    panel2.add(myRemoveButton, new GridConstraints(0, 1, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_HORIZONTAL,
                                                   GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW,
                                                   GridConstraints.SIZEPOLICY_FIXED, null, null, null));
    final Spacer spacer2 = new Spacer();
    panel2.add(spacer2, new GridConstraints(0, 2, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_HORIZONTAL,
                                            GridConstraints.SIZEPOLICY_WANT_GROW | GridConstraints.SIZEPOLICY_CAN_GROW, 1, null, null, null));
    final JLabel label1 = new JLabel();
    label1.setText("Paths:");
    label1.setDisplayedMnemonic('P');
    label1.setDisplayedMnemonicIndex(0);
    myComplexViewPanel.add(label1,
                           new GridConstraints(0, 0, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE,
                                               GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null,
                                               new Dimension(478, 14), null));
    mySimpleViewPanel = new JPanel();
    mySimpleViewPanel.setLayout(new GridLayoutManager(11, 3, new Insets(0, 0, 0, 0), 0, -1, false, false));
    myContentPane.add(mySimpleViewPanel,
                      new GridConstraints(1, 0, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_BOTH,
                                          GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW,
                                          GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, null, null, null));
    myLocalPathField = new TextFieldWithBrowseButton();
    mySimpleViewPanel.add(myLocalPathField, new GridConstraints(2, 0, 1, 3, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_HORIZONTAL,
                                                                GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW,
                                                                GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, null,
                                                                null, null));
    myDeployPathLabel = new JLabel();
    myDeployPathLabel.setText("Deployment path on server:");
    myDeployPathLabel.setDisplayedMnemonic('E');
    myDeployPathLabel.setDisplayedMnemonicIndex(1);
    mySimpleViewPanel.add(myDeployPathLabel,
                          new GridConstraints(4, 0, 1, 3, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE,
                                              GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
    myWebPathLabel = new JLabel();
    myWebPathLabel.setText("Web path on server (open in browser):");
    myWebPathLabel.setDisplayedMnemonic('W');
    myWebPathLabel.setDisplayedMnemonicIndex(0);
    mySimpleViewPanel.add(myWebPathLabel,
                          new GridConstraints(7, 0, 1, 3, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE,
                                              GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
    myDeployPathField = new TextFieldWithBrowseButton.NoPathCompletion();
    mySimpleViewPanel.add(myDeployPathField, new GridConstraints(5, 0, 1, 3, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_HORIZONTAL,
                                                                 GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW,
                                                                 GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, null,
                                                                 null, null));
    myWebPathField = new JTextField();
    mySimpleViewPanel.add(myWebPathField,
                          new GridConstraints(8, 0, 1, 3, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_HORIZONTAL,
                                              GridConstraints.SIZEPOLICY_WANT_GROW | GridConstraints.SIZEPOLICY_CAN_GROW,
                                              GridConstraints.SIZEPOLICY_FIXED, null, new Dimension(150,
                                                                                                    -1),
                                              null));
    myUrlLabel.setText("http://");
    mySimpleViewPanel.add(myUrlLabel,
                          new GridConstraints(9, 1, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE,
                                              GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW,
                                              GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, null, null, null));
    final JLabel label2 = new JLabel();
    label2.setText("Project URL:");
    mySimpleViewPanel.add(label2,
                          new GridConstraints(9, 0, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE,
                                              GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
    myLocalPathLabel = new JLabel();
    myLocalPathLabel.setText("Local path:");
    myLocalPathLabel.setDisplayedMnemonic('L');
    myLocalPathLabel.setDisplayedMnemonicIndex(0);
    mySimpleViewPanel.add(myLocalPathLabel,
                          new GridConstraints(1, 0, 1, 3, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE,
                                              GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
    final Spacer spacer3 = new Spacer();
    mySimpleViewPanel.add(spacer3, new GridConstraints(9, 2, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_HORIZONTAL,
                                                       GridConstraints.SIZEPOLICY_WANT_GROW | GridConstraints.SIZEPOLICY_CAN_GROW, 1, null, null, null));
    final Spacer spacer4 = new Spacer();
    mySimpleViewPanel.add(spacer4, new GridConstraints(6, 2, 1, 1, GridConstraints.ANCHOR_NORTH, GridConstraints.FILL_NONE,
                                                       GridConstraints.SIZEPOLICY_CAN_SHRINK, GridConstraints.SIZEPOLICY_FIXED,
                                                       null, new Dimension(-1, 5), null));
    final Spacer spacer5 = new Spacer();
    mySimpleViewPanel.add(spacer5, new GridConstraints(3, 2, 1, 1, GridConstraints.ANCHOR_NORTH, GridConstraints.FILL_NONE,
                                                       GridConstraints.SIZEPOLICY_CAN_SHRINK, GridConstraints.SIZEPOLICY_FIXED,
                                                       null, new Dimension(-1, 5), null));
    final Spacer spacer6 = new Spacer();
    mySimpleViewPanel.add(spacer6, new GridConstraints(0, 2, 1, 1, GridConstraints.ANCHOR_NORTH, GridConstraints.FILL_NONE,
                                                       GridConstraints.SIZEPOLICY_CAN_SHRINK, GridConstraints.SIZEPOLICY_FIXED,
                                                       null, new Dimension(-1, 5), null));
    myAddAnotherMappingButton = new JButton();
    myAddAnotherMappingButton.setText("Add another mapping");
    myAddAnotherMappingButton.setMnemonic('D');
    myAddAnotherMappingButton.setDisplayedMnemonicIndex(1);
    mySimpleViewPanel.add(myAddAnotherMappingButton,
                          new GridConstraints(10, 0, 1, 3, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE,
                                              GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW,
                                              GridConstraints.SIZEPOLICY_FIXED, null, null, null));
    final Spacer spacer7 = new Spacer();
    myContentPane.add(spacer7, new GridConstraints(3, 0, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_VERTICAL,
                                                   GridConstraints.SIZEPOLICY_CAN_SHRINK,
                                                   GridConstraints.SIZEPOLICY_WANT_GROW | GridConstraints.SIZEPOLICY_CAN_GROW, null, null,
                                                   null));
    label1.setLabelFor(jBScrollPane1);
    myWebPathLabel.setLabelFor(myWebPathField);
  }

  /**
   * @noinspection ALL
   */
  public JComponent $$$getRootComponent$$$() {
    return myContentPane;
  }
}
