/*
 * Writes a small Python module, runs the ShowUmlDiagram action on it through the command-line
 * runner, and inspects the text form of the diagram it prints. Each class node lists its methods
 * and fields. Bases appear as SUBCLASS edges, including imported and unresolved ones, and the
 * metaclass appears as an INSTANCEOF edge.
 */
package com.jetbrains.python.uml;

import com.intellij.idea.Main;
import com.intellij.openapi.project.Project;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;

import static org.junit.jupiter.api.Assertions.*;

class PyDiagramModelTest {
  @Test
  void showsModuleClassesWithMembersBasesUnresolvedBasesAndMetaclasses(@TempDir Path folder) throws Exception {
    Files.writeString(folder.resolve("shapes.py"), """
      from collections import OrderedDict

      class Shape:
          sides = 0

          def area(self, scale=1):
              self.total = 0

      class Square(Shape):
          pass

      class Registry(OrderedDict, Unknown):
          pass

      class Meta(type):
          pass

      class WithMeta(Shape, metaclass=Meta):
          pass
      """);
    ByteArrayOutputStream output = new ByteArrayOutputStream();
    // Autoflush makes printed text reach the byte buffer before it is read.
    Project project = Main.start(folder, new PrintStream(output, true));
    Main.run(project, new String[]{"action", "ShowUmlDiagram", "shapes.py"});
    String printed = output.toString();
    // Cuts away the startup output. When the header is missing, indexOf gives -1 and substring
    // throws, failing the test.
    String diagram = printed.substring(printed.indexOf("diagram Python Class Diagram"));
    // Expected member order: the method with its parameters, then the attribute assigned inside
    // the method, then the class attribute.
    assertTrue(diagram.contains("  node Shape\n    area(self, scale=1)\n    total\n    sides\n"), diagram);
    assertTrue(diagram.contains("  edge Square -> Shape SUBCLASS\n"), diagram);
    // an imported base and a base that resolves nowhere are both drawn
    assertTrue(diagram.contains("  edge Registry -> OrderedDict SUBCLASS\n"), diagram);
    assertTrue(diagram.contains("  edge Registry -> Unknown SUBCLASS\n"), diagram);
    assertTrue(diagram.contains("  edge WithMeta -> Meta INSTANCEOF\n"), diagram);
    // Split with limit -1 keeps trailing empty pieces, so the number of pieces minus one is
    // exactly the number of node lines, expected to be eight.
    assertEquals(8, diagram.split("\n  node ", -1).length - 1, diagram);
  }
}
