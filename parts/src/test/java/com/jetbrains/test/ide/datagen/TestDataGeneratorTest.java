/*
 * Checks the data generators, each case on a freshly started project. One runs the UUID action on
 * a file at a given position and expects a version-4 UUID inserted there. The other stores two
 * custom generators in the project settings: one draws from a newline-separated dictionary and one
 * from a regex. It then samples each ten times through the action group built from those settings.
 */
package com.jetbrains.test.ide.datagen;

import com.intellij.idea.Main;
import com.intellij.openapi.project.Project;
import com.jetbrains.test.ide.datagen.generators.custom.CustomGeneratorsActionGroup;
import com.jetbrains.test.ide.datagen.settings.CustomGeneratorSettings;
import com.jetbrains.test.ide.datagen.settings.CustomGeneratorType;
import com.jetbrains.test.ide.datagen.settings.GeneratorSettings;
import com.jetbrains.test.ide.datagen.settings.TestDataGeneratorSettingsState;
import com.jetbrains.test.ide.datagen.generators.TestDataGeneratorAction;
import com.intellij.openapi.actionSystem.AnAction;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static org.junit.jupiter.api.Assertions.*;

/** 017's test data generator, from the start's action command. */
class TestDataGeneratorTest {
  @Test
  void uuidIsInsertedAtTheCaretOfTheOpenFile(@TempDir Path folder) throws Exception {
    Files.writeString(folder.resolve("data.txt"), "id = \nend\n");
    Project project = Main.start(folder, new PrintStream(new ByteArrayOutputStream(), true));
    // The argument has the form path:offset; offset 5 is just after "id = ", at the end of the
    // first line.
    Main.run(project, new String[]{"action", "TestDataGenerator.Uuid", "data.txt:5"});
    // The third group must begin with 4, the version digit of a random UUID, and the rest of the
    // file must be unchanged.
    assertTrue(Files.readString(folder.resolve("data.txt")).matches("id = \\p{XDigit}{8}-\\p{XDigit}{4}-4\\p{XDigit}{3}-\\p{XDigit}{4}-\\p{XDigit}{12}\nend\n"),
               Files.readString(folder.resolve("data.txt")));
  }

  @Test
  void customGeneratorsOfTheProjectSettingsDrawFromTheirDictionaryOrRegex(@TempDir Path folder) throws Exception {
    Project project = Main.start(folder, new PrintStream(new ByteArrayOutputStream(), true));
    // The maps are copied into LinkedHashMap so the settings get mutable maps instead of the
    // immutable Map.of results.
    Map<String, String> words = new LinkedHashMap<>(Map.of("dictionary", "red\ngreen\n"));
    Map<String, String> regex = new LinkedHashMap<>(Map.of("regex", "[A-Z]{3}-\\d{2}"));
    TestDataGeneratorSettingsState.Companion.getInstance(project).update(new GeneratorSettings(List.of(
      new CustomGeneratorSettings("Colour", CustomGeneratorType.Dictionary, words, "colour"),
      new CustomGeneratorSettings("Plate", CustomGeneratorType.Regex, regex, "plate"))));
    // Children are expected in the order the generators were stored, which the index-based casts
    // below rely on.
    AnAction[] generators = new CustomGeneratorsActionGroup(project).getChildren(null);
    assertEquals(2, generators.length);
    // Each of ten draws is checked against the dictionary or the pattern, so a generator that
    // ignores its source is likely to be caught.
    for (int i = 0; i < 10; i++) {
      assertTrue(List.of("red", "green").contains(((TestDataGeneratorAction)generators[0]).generate()));
      assertTrue(((TestDataGeneratorAction)generators[1]).generate().matches("[A-Z]{3}-\\d{2}"));
    }
  }
}
