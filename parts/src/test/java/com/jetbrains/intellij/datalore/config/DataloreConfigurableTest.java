/*
 * Opens the registered publishing settings page both through the headless "settings" command and
 * as a Configurable taken from the registry, then edits it through its Swing fields. The test
 * stores the current token and the upload-dialog choice first, and puts them back in a finally
 * block, because both live in application-wide services that other tests share. The find helper
 * walks the component tree so the test can reach the fields without knowing how the page is laid
 * out.
 */
package com.jetbrains.intellij.datalore.config;

import com.intellij.idea.Main;
import com.intellij.idea.Registry;
import com.intellij.openapi.options.Configurable;
import com.intellij.openapi.project.Project;
import com.jetbrains.intellij.datalore.services.AuthService;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JTextField;
import java.awt.Component;
import java.awt.Container;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import static org.junit.jupiter.api.Assertions.*;

class DataloreConfigurableTest {
  /** The registered publishing settings page opens from the start; an entered token is stored trimmed, the upload-dialog choice as ticked. */
  @Test
  void thePageOpensFromTheStartAndStoresTheTrimmedTokenAndTheUploadDialogChoice(@TempDir Path folder) throws Exception {
    ByteArrayOutputStream output = new ByteArrayOutputStream();
    Project project = Main.start(folder, new PrintStream(output, true));
    Main.run(project, new String[]{"settings", "datalore.settings"});
    // The rendered page is printed with label keys rather than translated text, so the test
    // matches the key.
    assertTrue(output.toString().contains("JLabel \"datalore.publishing.token.label\""), output.toString());

    // Picks the registered application configurable whose id attribute matches; orElseThrow fails
    // the test if the page is not registered.
    Configurable page = (Configurable)Registry.entries("com.intellij.applicationConfigurable").stream()
      .filter(entry -> "datalore.settings".equals(entry.attributes.get("id"))).findFirst().orElseThrow().instance;
    JComponent component = page.createComponent();
    // reset loads the stored values into the fields, which the checkbox and isModified assertions
    // rely on.
    page.reset();
    AuthService auth = AuthService.getInstance();
    PluginConfig config = PluginConfig.getInstance();
    String token = auth.getPublishingToken();
    boolean showUpload = config.getShowUploadDialog();
    try {
      // The first text field and the first checkbox in depth-first order are taken as the token
      // field and the upload-dialog box.
      JTextField tokenField = find(component, JTextField.class).get(0);
      JCheckBox showUploadBox = find(component, JCheckBox.class).get(0);
      assertEquals(showUpload, showUploadBox.isSelected());
      assertFalse(page.isModified());
      tokenField.setText("  typed-token  ");
      showUploadBox.setSelected(!showUpload);
      assertTrue(page.isModified());
      page.apply();
      assertEquals("typed-token", auth.getPublishingToken());
      // Storing a token typed in by hand does not count as a publishing sign-in.
      assertFalse(auth.isPublishedSignedIn());
      assertEquals(!showUpload, config.getShowUploadDialog());
    }
    finally {
      // A null original token is restored as an empty string.
      auth.setPublishingToken(token == null ? "" : token);
      config.setShowUploadDialog(showUpload);
    }
  }

  /**
   * Pre-order, depth-first search: the root is tested before its children, and matches are
   * returned in that order.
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
