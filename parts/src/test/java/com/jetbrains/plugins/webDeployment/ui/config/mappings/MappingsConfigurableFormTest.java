/*
 * Builds a MappingsConfigurableForm for one server, using a stub ServerStateProvider and a
 * SharedDataHolder seeded with the mappings map and a default-server pair. The test then drives
 * the form's reset, isModified and apply cycle. reset fills the fields from the shared mappings,
 * and editing the deploy-path field marks the form as modified. apply writes a new mapping list
 * under the server id into the shared holder and leaves the seeded mapping object unchanged. The
 * form's disposable is disposed in finally.
 */
package com.jetbrains.plugins.webDeployment.ui.config.mappings;

import com.intellij.idea.Main;
import com.intellij.openapi.Disposable;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.TextFieldWithBrowseButton;
import com.intellij.openapi.util.Disposer;
import com.intellij.openapi.util.Pair;
import com.jetbrains.plugins.webDeployment.config.AccessType;
import com.jetbrains.plugins.webDeployment.config.DeploymentPathMapping;
import com.jetbrains.plugins.webDeployment.config.WebServerConfig;
import com.jetbrains.plugins.webDeployment.ui.config.DeploymentConfigurableTabProvider;
import com.jetbrains.plugins.webDeployment.ui.config.SharedDataHolder;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import javax.swing.event.ChangeListener;
import java.awt.Component;
import java.awt.Container;
import java.io.OutputStream;
import java.io.PrintStream;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static org.junit.jupiter.api.Assertions.*;

/** The Mappings tab of a server's settings (below the licence check, which refuses the settings page's server list). */
class MappingsConfigurableFormTest {
  /**
   * Walks the component tree depth first and collects every TextFieldWithBrowseButton in component
   * order. A match is still descended into, so any field nested inside it is collected too.
   */
  private static void collect(Component component, List<TextFieldWithBrowseButton> fields) {
    if (component instanceof TextFieldWithBrowseButton) fields.add((TextFieldWithBrowseButton)component);
    if (component instanceof Container) {
      for (Component child : ((Container)component).getComponents()) collect(child, fields);
    }
  }

  @Test
  void aServersMappingIsEditedAndKeptInTheSharedMappings(@TempDir Path folder) throws Exception {
    Project project = Main.start(folder, new PrintStream(OutputStream.nullOutputStream()));
    WebServerConfig server = new WebServerConfig("s1");
    server.setName("one");
    server.setUrl("http://localhost");
    server.getFileTransferConfig().setAccessType(AccessType.SFTP);
    DeploymentPathMapping mapping = new DeploymentPathMapping();
    mapping.setLocalPath(folder.toString());
    mapping.setDeployPath("/var/www");
    mapping.setWebPath("/");
    Map<String, List<DeploymentPathMapping>> mappings = new HashMap<>();
    // The key "s1" matches both the server's id and the provider's getServerId, which is how the
    // form finds this list.
    mappings.put("s1", List.of(mapping));
    SharedDataHolder shared = new SharedDataHolder();
    shared.putUserData(MappingsConfigurableTabProvider.MAPPINGS, mappings);
    // Both halves of the default-server pair are null.
    shared.putUserData(MappingsConfigurableTabProvider.DEFAULT_SERVER, Pair.create((String)null, (String)null));
    Disposable disposable = Disposer.newDisposable();
    MappingsConfigurableForm form = new MappingsConfigurableForm(project, new DeploymentConfigurableTabProvider.ServerStateProvider() {
      public WebServerConfig compute() { return server; }
      public String getServerId() { return "s1"; }
      public String getServerName() { return "one"; }
      public void addListener(ChangeListener listener, Disposable parentDisposable) { }
      public void updatePassword(WebServerConfig s) { }
    }, shared, disposable);
    try {
      // reset has to run before the fields are read, because it is what loads the mapping into
      // them.
      form.reset();
      List<TextFieldWithBrowseButton> fields = new ArrayList<>();
      collect(form.getContentPane(), fields);
      // Takes the first NoPathCompletion field as the deploy path. get() throws if the form has no
      // such field.
      TextFieldWithBrowseButton deployPath = fields.stream().filter(f -> f instanceof TextFieldWithBrowseButton.NoPathCompletion).findFirst().get();
      assertEquals("/var/www", deployPath.getText());
      // Straight after reset the form matches the shared data, so it reports no modification.
      assertFalse(form.isModified());

      deployPath.setText("/srv/site");
      assertTrue(form.isModified());
      form.apply();
      List<DeploymentPathMapping> applied = shared.getUserData(MappingsConfigurableTabProvider.MAPPINGS).get("s1");
      assertEquals(1, applied.size());
      assertEquals("/srv/site", applied.get(0).getDeployPath());
      // The seeded object still holds /var/www while the applied one holds /srv/site, so apply
      // stored a separate mapping instead of editing the original.
      assertEquals("/var/www", mapping.getDeployPath());
      // After apply the form and the shared mappings agree again.
      assertFalse(form.isModified());
    }
    finally {
      Disposer.dispose(disposable);
    }
  }
}
