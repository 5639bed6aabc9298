package com.jetbrains.test.ide.datagen.settings;

import com.intellij.idea.Main;
import com.intellij.idea.Registry;
import com.intellij.openapi.options.Configurable;
import com.intellij.openapi.project.Project;
import com.intellij.ui.components.JBList;
import com.intellij.ui.components.JBTextField;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import javax.swing.*;
import java.awt.*;
import java.io.OutputStream;
import java.io.PrintStream;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static org.junit.jupiter.api.Assertions.*;

/** 017's test data generator settings page (`settings test.datagen.settings`): the project's custom generators in a list;
 *  the selected one's name, dictionary and an example drawn from it; an edited name is stored on apply. */
class GeneratorConfigurableTest {
  @Test
  void selectedGeneratorShowsItsDictionaryAndAnExampleAndAnEditedNameIsApplied(@TempDir Path folder) throws Exception {
    Project project = Main.start(folder, new PrintStream(OutputStream.nullOutputStream()));
    TestDataGeneratorSettingsState store = TestDataGeneratorSettingsState.Companion.getInstance(project);
    store.update(new GeneratorSettings(List.of(
      new CustomGeneratorSettings("Colour", CustomGeneratorType.Dictionary, new LinkedHashMap<>(Map.of("dictionary", "red\ngreen")), "colour"))));

    Configurable page = (Configurable)Registry.entries("com.intellij.projectConfigurable").stream()
      .filter(entry -> "test.datagen.settings".equals(entry.attributes.get("id"))).findFirst().orElseThrow().instance;
    // as the settings dialog does: the component first, then the stored values
    JComponent component = page.createComponent();
    page.reset();
    JBList<?> list = (JBList<?>)collect(component).stream().filter(c -> c instanceof JBList).findFirst().orElseThrow();
    assertEquals(1, list.getModel().getSize());
    list.setSelectedIndex(0);
    SwingUtilities.invokeAndWait(() -> { });  // the example is written into its editor later on the UI thread

    List<Component> shown = collect(component);
    List<String> areas = shown.stream().filter(c -> c instanceof JTextArea).map(c -> ((JTextArea)c).getText()).toList();
    assertTrue(areas.contains("red\ngreen"), areas.toString());
    assertTrue(areas.contains("red") || areas.contains("green"), areas.toString());

    assertFalse(page.isModified());
    JBTextField name = (JBTextField)shown.stream().filter(c -> c instanceof JBTextField && "Colour".equals(((JBTextField)c).getText()))
      .findFirst().orElseThrow();
    name.setText("");  // an empty name is not taken
    assertFalse(page.isModified());
    name.setText("Shade");
    assertTrue(page.isModified());
    page.apply();
    assertEquals("Shade", store.getState().getUserDefinedGenerators().get(0).getName());
  }

  private static List<Component> collect(Component component) {
    List<Component> into = new ArrayList<>();
    into.add(component);
    if (component instanceof Container container) for (Component child : container.getComponents()) into.addAll(collect(child));
    return into;
  }
}
