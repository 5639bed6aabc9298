/*
 * Lays out manage.py and mysite/settings.py, opens the folder, and drives the Django facet's
 * editor tab on a default configuration. It collects the settings panel's validators, resets the
 * tab, edits and applies the settings file field, and checks the configuration and the validators.
 * Validators are read by index in the order the panel registers them.
 */
package com.jetbrains.django.facet;

import com.intellij.facet.ui.FacetEditorContext;
import com.intellij.facet.ui.FacetEditorTab;
import com.intellij.facet.ui.FacetEditorValidator;
import com.intellij.facet.ui.FacetValidatorsManager;
import com.intellij.idea.Main;
import com.intellij.openapi.extensions.ExtensionPointName;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.module.ModuleManager;
import com.intellij.openapi.project.Project;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import javax.swing.JComponent;
import java.io.OutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import static org.junit.jupiter.api.Assertions.*;

class DjangoFacetTabTest {
  @Test
  void theFacetTabEditsTheConfigurationAndChecksItsFiles(@TempDir Path folder) throws Exception {
    Files.createDirectories(folder.resolve("mysite"));
    Files.writeString(folder.resolve("manage.py"), "");
    Files.writeString(folder.resolve("mysite/settings.py"), "");
    Project project = Main.start(folder, new PrintStream(OutputStream.nullOutputStream()));
    Module module = ModuleManager.getInstance(project).getModules()[0];
    // The facet type is taken from the facetType extensions by its class; orElseThrow fails the
    // test when it is missing.
    DjangoFacetType type = (DjangoFacetType)new ExtensionPointName<>("com.intellij.facetType").getExtensionList().stream()
      .filter(t -> t instanceof DjangoFacetType).findFirst().orElseThrow();
    DjangoFacetConfiguration configuration = DjangoFacetType.createDefaultConfiguration(project);

    // The context supplies only the project and module; the first tab returned is taken as the
    // Django tab.
    FacetEditorTab[] tabs = configuration.createEditorTabs(new FacetEditorContext() {
      @Override public Project getProject() { return project; }
      @Override public Module getModule() { return module; }
    }, null);
    DjangoFacetTab tab = (DjangoFacetTab)tabs[0];
    DjangoSettingsPanel panel = (DjangoSettingsPanel)tab.createComponent();
    List<FacetEditorValidator> validators = new ArrayList<>();
    // The manager records validators in registration order and its validate does nothing, so each
    // check runs only when check is called directly.
    panel.registerValidators(new FacetValidatorsManager() {
      @Override public void registerValidator(FacetEditorValidator validator, JComponent... componentsToWatch) { validators.add(validator); }
      @Override public void validate() { }
    });
    // reset loads the configuration into the panel, so the tab starts unmodified.
    tab.reset();
    assertFalse(tab.isModified());
    // settings.py is not in the root, mysite/settings.py is
    assertTrue(validators.get(0).check().isOk());
    assertFalse(validators.get(1).check().isOk());
    assertTrue(validators.get(2).check().isOk());

    // A new path marks the tab modified, and apply writes it into configuration, which the facet
    // built next carries.
    panel.mySettingsFileField.setText("mysite/settings.py");
    assertTrue(tab.isModified());
    tab.apply();
    // (the start's framework detection has already given the folder, which holds manage.py, a Django facet of its own)
    assertEquals("mysite/settings.py", type.createDjangoFacet(module, configuration).getConfiguration().getSettingsFilePath());
    assertTrue(validators.get(1).check().isOk());

    // Pointing the root at a folder that was never created fails the first validator, which shows
    // it checks the project root.
    panel.myProjectRootField.setText(folder.resolve("nowhere").toString());
    assertFalse(validators.get(0).check().isOk());
  }
}
