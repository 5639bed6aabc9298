package com.jetbrains.test.ide.onboarding.editors;

import com.intellij.idea.Main;
import com.intellij.openapi.fileEditor.FileEditor;
import com.intellij.openapi.fileEditor.FileEditorManager;
import com.intellij.openapi.fileTypes.FileTypeManager;
import com.intellij.openapi.project.Project;
import com.intellij.testFramework.LightVirtualFile;
import com.jetbrains.test.ide.onboarding.settings.OnboardingPageSettings;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import javax.swing.*;
import java.awt.*;
import java.io.OutputStream;
import java.io.PrintStream;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import static org.junit.jupiter.api.Assertions.*;

/** 017's onboarding page: the in-memory page file the start-up activity makes opens in the registered page editor, which
 *  shows the plug-in's sections; its "don't show again" box sets whether the page opens at the next start. */
class OnboardingPageEditorTest {
  @Test
  void pageFileOpensInThePageEditorWithThePluginSections(@TempDir Path folder) throws Exception {
    Project project = Main.start(folder, new PrintStream(OutputStream.nullOutputStream()));
    LightVirtualFile file = new LightVirtualFile("onboarding", FileTypeManager.getInstance().findFileTypeByName("OnboardingPageVirtualFile"), "");
    FileEditor[] editors = FileEditorManager.getInstance(project).openFile(file, false);
    assertEquals(1, editors.length);
    assertInstanceOf(OnboardingPageEditor.class, editors[0]);

    List<Component> components = new ArrayList<>();
    collect(editors[0].getComponent(), components);
    List<String> labels = components.stream().filter(c -> c instanceof JLabel).map(c -> ((JLabel)c).getText()).toList();
    // not the test IDE: the plug-in's sections (the test data generator's and the TMS's), not the IDE's own
    assertTrue(labels.contains("section.generate.data.name"), labels.toString());
    assertTrue(labels.contains("section.tms.integration.name"), labels.toString());
    assertFalse(labels.contains("Database"), labels.toString());

    OnboardingPageSettings settings = OnboardingPageSettings.Companion.getInstance();
    // nothing stored: the page is not shown at start, so the box is ticked; unticking it switches the page on
    assertFalse(settings.getState().getShowOnIdeStartup());
    JCheckBox dontShow = (JCheckBox)components.stream().filter(c -> c instanceof JCheckBox).findFirst().orElseThrow();
    assertTrue(dontShow.isSelected());
    dontShow.doClick();
    assertTrue(settings.getState().getShowOnIdeStartup());
  }

  private static void collect(Component component, List<Component> into) {
    into.add(component);
    if (component instanceof Container container) for (Component child : container.getComponents()) collect(child, into);
  }
}
