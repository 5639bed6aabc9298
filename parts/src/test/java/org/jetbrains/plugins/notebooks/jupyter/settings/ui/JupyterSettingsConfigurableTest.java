/*
 * Tests the Jupyter settings page. The page is first opened through Main.run's settings command;
 * then the page object is taken from the registry entry with id "Jupyter Settings", and its Swing
 * component is built. The test flips the line-separators checkbox and applies the change. A
 * message-bus subscription records the before and after values published on the settings topic.
 * The finally block disconnects the subscription and restores the original value, because
 * JupyterSettings is shared by the whole application.
 */
package org.jetbrains.plugins.notebooks.jupyter.settings.ui;

import com.intellij.idea.Main;
import com.intellij.idea.Registry;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.options.Configurable;
import com.intellij.openapi.project.Project;
import com.intellij.util.messages.MessageBusConnection;
import org.jetbrains.plugins.notebooks.jupyter.editor.preview.JupyterSettingsChangeListenerKt;
import org.jetbrains.plugins.notebooks.jupyter.settings.JupyterSettings;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import javax.swing.JCheckBox;
import javax.swing.JComponent;
import java.awt.Component;
import java.awt.Container;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import static org.junit.jupiter.api.Assertions.*;

class JupyterSettingsConfigurableTest {
  /** The registered Jupyter page opens from the start; applying a changed box stores it and tells the topic's subscribers the values before and after. */
  @Test
  void applyStoresTheChangeAndPublishesItsBeforeAndAfter(@TempDir Path folder) throws Exception {
    ByteArrayOutputStream output = new ByteArrayOutputStream();
    Project project = Main.start(folder, new PrintStream(output, true));
    Main.run(project, new String[]{"settings", "Jupyter"});
    assertTrue(output.toString().contains("JLabel \"Number of Virtual Lines in Code Cell Start/End\""), output.toString());

    // Picks the applicationConfigurable registry entry whose id attribute is "Jupyter Settings";
    // orElseThrow fails the test if no such page is registered.
    Configurable page = (Configurable)Registry.entries("com.intellij.applicationConfigurable").stream()
      .filter(entry -> "Jupyter Settings".equals(entry.attributes.get("id"))).findFirst().orElseThrow().instance;
    JComponent component = page.createComponent();
    // reset loads the stored settings into the freshly built component, so the page starts
    // unmodified.
    page.reset();
    assertFalse(page.isModified());
    JupyterSettings settings = JupyterSettings.Companion.getInstance();
    boolean separators = settings.getShowLineSeparators();
    List<JupyterSettings> published = new ArrayList<>();
    MessageBusConnection connection = ApplicationManager.getApplication().getMessageBus().connect();
    connection.subscribe(JupyterSettingsChangeListenerKt.getJUPYTER_SETTINGS_TOPIC(),
      (before, after) -> { published.add(before); published.add(after); });
    try {
      JCheckBox box = find(component, JCheckBox.class).stream().filter(b -> b.getText().contains("Line Separators")).findFirst().orElseThrow();
      box.setSelected(!separators);
      assertTrue(page.isModified());
      page.apply();
      assertEquals(!separators, settings.getShowLineSeparators());
      assertFalse(page.isModified());
      assertEquals(2, published.size());
      assertEquals(separators, published.get(0).getShowLineSeparators());
      // after is the live settings instance itself, while before still holds the old value, so
      // before is a separate snapshot.
      assertSame(settings, published.get(1));
    }
    finally {
      connection.disconnect();
      settings.setShowLineSeparators(separators);
    }
  }

  /**
   * Collects root and every descendant that is an instance of type, depth first and in each
   * container's component order.
   */
  private static <T extends Component> List<T> find(Component root, Class<T> type) {
    List<T> found = new ArrayList<>();
    if (type.isInstance(root)) found.add(type.cast(root));
    if (root instanceof Container container) {
      for (Component child : container.getComponents()) found.addAll(find(child, type));
    }
    return found;
  }
}
