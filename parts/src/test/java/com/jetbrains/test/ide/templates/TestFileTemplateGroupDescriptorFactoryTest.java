/*
 * Starts the application and finds this factory among the fileTemplateGroup extensions. It then
 * checks that the factory's group lists exactly the Java, Kotlin and Python generated-test-class
 * templates, in that order.
 */
package com.jetbrains.test.ide.templates;

import com.intellij.ide.fileTemplates.FileTemplateGroupDescriptor;
import com.intellij.ide.fileTemplates.FileTemplateGroupDescriptorFactory;
import com.intellij.idea.Main;
import com.intellij.openapi.extensions.ExtensionPointName;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.OutputStream;
import java.io.PrintStream;
import java.nio.file.Path;
import java.util.List;

import static org.junit.jupiter.api.Assertions.*;

/** 017's templates of test files generated from TMS cases: the registered group holds what every registered
 *  language provider adds. */
class TestFileTemplateGroupDescriptorFactoryTest {
  @Test
  void groupHoldsTheTemplatesOfTheRegisteredProviders(@TempDir Path folder) throws Exception {
    Main.start(folder, new PrintStream(OutputStream.nullOutputStream()));
    // Looked up through the extension point rather than constructed, so the test also covers the
    // factory's registration.
    FileTemplateGroupDescriptorFactory factory = ExtensionPointName.<FileTemplateGroupDescriptorFactory>create("com.intellij.fileTemplateGroup")
      .findExtension(TestFileTemplateGroupDescriptorFactory.class);
    FileTemplateGroupDescriptor group = factory.getFileTemplatesDescriptor();
    assertEquals(List.of("TMS Generated Test Class.java", "TMS Generated Test Class.kt", "TMS Generated Test Class.py"), group.getTemplates());
  }
}
