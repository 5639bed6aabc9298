/*
 * Reads and writes one server's path mappings in the project's RemoteMappingsManager, under the
 * key made from the prefix fixed at construction and the server id last given to updateServerId.
 * updateServerId refreshes visibility, tooltip and presentation through the abstract hooks.
 * editPathMappings parses the edited text and replaces the stored mappings. It then refreshes
 * through updateServerId and hands the new list to the onChange callback.
 */
package com.jetbrains.plugins.remotesdk.ui;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.DialogBuilder;
import com.intellij.remote.RemoteSdkAdditionalData;
import com.intellij.util.PathMappingSettings;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import javax.swing.JScrollPane;
import javax.swing.JTextArea;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The user's path mappings of one remote server, edited in a dialog (one "local=remote" line a mapping) and kept by
 * the project's remote mappings manager. Subclasses show them (a text, a tooltip) where they are offered.
 */
public abstract class RemoteMappingsHolder {
  @NotNull private final Project myProject;
  @NotNull private final String myPrefix;
  @NotNull private final Consumer<List<PathMappingSettings.PathMapping>> myOnChange;
  /**
   * Null until updateServerId names a server; while it is null the component is hidden and
   * disabled.
   */
  @Nullable private String myServerId;

  protected RemoteMappingsHolder(@NotNull Project project, @NotNull String prefix,
                                 @NotNull Consumer<List<PathMappingSettings.PathMapping>> onChange) {
    myProject = project;
    myPrefix = prefix;
    myOnChange = onChange;
  }

  /** Shows the mappings of this server (of the given SDK). */
  public void updateServerId(@Nullable String serverId, @Nullable RemoteSdkAdditionalData data) {
    myServerId = serverId;
    final List<PathMappingSettings.PathMapping> mappings = getMappings();
    setVisible(serverId != null);
    setEnabled(serverId != null);
    // No mappings give null, so the tooltip and presentation show nothing.
    final String text = mappings.isEmpty() ? null : toText(mappings);
    setToolTipText(text);
    updatePresentation(text);
  }

  /** Opens the editor; the mappings of an accepted edit replace the server's. */
  public void editPathMappings() {
    final JTextArea area = new JTextArea(toText(getMappings()), 10, 60);
    final DialogBuilder dialog = new DialogBuilder(myProject);
    dialog.setTitle("Edit Project Path Mappings");
    dialog.setCenterPanel(new JScrollPane(area));
    dialog.addOkAction();
    dialog.addCancelAction();
    // Cancel returns here, leaving the stored mappings untouched.
    if (!dialog.showAndGet()) return;
    final List<PathMappingSettings.PathMapping> mappings = new ArrayList<>();
    // Only the first "=" splits a line, and both sides are trimmed: " /home/a = /srv/a=b " gives
    // local "/home/a" and remote "/srv/a=b"; lines with no "=" or starting with it are dropped.
    for (String line : area.getText().split("\n")) {
      final int eq = line.indexOf('=');
      if (eq > 0) mappings.add(new PathMappingSettings.PathMapping(line.substring(0, eq).trim(), line.substring(eq + 1).trim()));
    }
    // The whole list is replaced, so deleting every line stores an empty list.
    final RemoteMappingsManager.Mappings stored = new RemoteMappingsManager.Mappings();
    stored.setServerId(myPrefix, myServerId);
    stored.setSettings(mappings);
    RemoteMappingsManager.getInstance(myProject).setForServer(stored);
    updateServerId(myServerId, null);
    myOnChange.accept(mappings);
  }

  @NotNull
  private List<PathMappingSettings.PathMapping> getMappings() {
    final RemoteMappingsManager.Mappings mappings = RemoteMappingsManager.getInstance(myProject).getForServer(myPrefix, myServerId);
    // A server with nothing stored gets a fresh empty list that is not saved; otherwise the stored
    // list itself is returned.
    return mappings == null ? new ArrayList<>() : mappings.getSettings();
  }

  private static String toText(List<PathMappingSettings.PathMapping> mappings) {
    final StringBuilder text = new StringBuilder();
    for (PathMappingSettings.PathMapping mapping : mappings) {
      // Every line ends in a newline, matching the split in editPathMappings, so the text
      // round-trips.
      text.append(mapping.getLocalRoot()).append('=').append(mapping.getRemoteRoot()).append('\n');
    }
    return text.toString();
  }

  protected abstract void setToolTipText(String toolTipText);

  protected abstract void setVisible(boolean visible);

  protected abstract void setEnabled(boolean enabled);

  protected abstract void updatePresentation(@Nullable String text);

  protected abstract String getPresentation();
}
