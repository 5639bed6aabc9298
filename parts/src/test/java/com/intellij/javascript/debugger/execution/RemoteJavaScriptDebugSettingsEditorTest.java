/*
 * Sets up a remote JavaScript debug configuration with a URL and three mappings and loads it into
 * its settings editor. It then changes the URL field and the browser combo, applies the editor
 * back, and checks the resulting settings and mappings. The Swing components are found by walking
 * the editor's component tree with find.
 */
package com.intellij.javascript.debugger.execution;

import com.intellij.idea.Main;
import com.intellij.ide.browsers.BrowserFamily;
import com.intellij.openapi.options.SettingsEditor;
import com.intellij.openapi.project.Project;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import javax.swing.*;
import java.awt.*;
import java.io.OutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import static org.junit.jupiter.api.Assertions.*;

class RemoteJavaScriptDebugSettingsEditorTest {
  @Test
  void editsTheUrlTheBrowserAndTheMappingsOfAFileThatExists(@TempDir Path folder) throws Exception {
    // index.js is written as an empty file so its two mappings point at something on disk; gone.js
    // is never created.
    Files.writeString(folder.resolve("index.js"), "");
    // The console output is thrown away; only the returned project is used.
    Project project = Main.start(folder, new PrintStream(OutputStream.nullOutputStream()));
    RemoteJavaScriptDebugConfiguration configuration =
      (RemoteJavaScriptDebugConfiguration)JavascriptDebugConfigurationType.getTypeInstance().getRemoteFactory().createTemplateConfiguration(project);
    RemoteJavaScriptDebugConfiguration.JSRemoteDebuggerConfigurationSettings settings = configuration.getSettings();
    settings.setFileUrl("http://localhost:8000/");
    String local = folder.resolve("index.js").toString();
    settings.getMappings().add(new RemoteJavaScriptDebugConfiguration.RemoteUrlMappingBean(local, "http://localhost:8000/old.js"));
    settings.getMappings().add(new RemoteJavaScriptDebugConfiguration.RemoteUrlMappingBean(local, "http://localhost:8000/index.js"));
    settings.getMappings().add(new RemoteJavaScriptDebugConfiguration.RemoteUrlMappingBean(folder.resolve("gone.js").toString(), "http://x/"));

    SettingsEditor<RemoteJavaScriptDebugConfiguration> editor = configuration.getConfigurationEditor();
    // resetFrom copies the configuration into the editor's fields, which the next assertion reads.
    editor.resetFrom(configuration);
    // get(0) relies on the URL field being the first JTextField met in the walk; the browser combo
    // below relies on the same thing.
    JTextField url = find(editor.getComponent(), JTextField.class).get(0);
    assertEquals("http://localhost:8000/", url.getText());
    url.setText("http://localhost:8000/app.html");
    JComboBox<?> browsers = find(editor.getComponent(), JComboBox.class).get(0);
    browsers.setSelectedItem(BrowserFamily.CHROME);
    // applyTo writes the edited fields back, and the assertions read them through the settings
    // object taken before editing.
    editor.applyTo(configuration);

    assertEquals("http://localhost:8000/app.html", settings.getFileUrl());
    assertEquals(BrowserFamily.CHROME, settings.getBrowser());
    // a mapping of a missing file is dropped; of two for one file, the later stays
    assertEquals(1, settings.getMappings().size());
    assertEquals(local, settings.getMappings().get(0).getLocalFilePath());
    assertEquals("http://localhost:8000/index.js", settings.getMappings().get(0).getRemoteUrl());
  }

  /**
   * Searches depth-first from component itself, adding a match before any matches among its
   * children, which are visited in getComponents order, so index 0 is the first match on that
   * walk.
   */
  private static <T> List<T> find(Component component, Class<T> type) {
    List<T> result = new ArrayList<>();
    if (type.isInstance(component)) result.add(type.cast(component));
    if (component instanceof Container) for (Component child : ((Container)component).getComponents()) result.addAll(find(child, type));
    return result;
  }
}
