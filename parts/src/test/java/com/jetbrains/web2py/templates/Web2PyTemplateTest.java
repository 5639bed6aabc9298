/*
 * Writes a web2py application whose view uses extend, a for block, an output expression, a
 * multi-line code block and an empty tag, plus a layout with include. It then opens the view
 * through Main with the module's template language set to Web2Py. The printed dump is checked for
 * file type, token and tag offsets and an empty-tag error. The PSI file is checked for its single
 * extend tag and for a tag named for.
 */
package com.jetbrains.web2py.templates;

import com.intellij.idea.Main;
import com.intellij.openapi.module.ModuleManager;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiManager;
import com.intellij.psi.util.PsiTreeUtil;
import com.jetbrains.python.templateLanguages.TemplatesService;
import com.jetbrains.web2py.templates.psi.Web2PyExtendIncludeTag;
import com.jetbrains.web2py.templates.psi.Web2PyFile;
import com.jetbrains.web2py.templates.psi.Web2PyTag;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import static org.junit.jupiter.api.Assertions.*;

class Web2PyTemplateTest {
  /**
   * Offsets in this text: the extend tag spans 0-24, the for tag 30-52, the code block runs from
   * its opening braces at 87 to the end of its closing braces at 152, and the empty tag sits at
   * 153-157.
   */
  private static final String VIEW = "{{extend 'layout.html'}}\n<ul>\n{{for item in items:}}\n<li>{{=item}}</li>\n{{pass}}\n</ul>\n{{\n" +
                                     "total = len(items)\nif total:\n    response.write(total)\npass\n}}\n{{}}\n";

  /** A web2py application's view, opened in a module whose template language is web2py (as the web2py project generator sets it). */
  @Test
  void opensViewAsTagsOverHtml(@TempDir Path folder) throws Exception {
    Path views = Files.createDirectories(folder.resolve("applications/shop/views/default"));
    Files.createDirectories(folder.resolve("applications/shop/controllers"));
    Files.createDirectories(folder.resolve("applications/shop/models"));
    Files.writeString(views.resolve("index.html"), VIEW);
    Files.writeString(folder.resolve("applications/shop/views/layout.html"), "<html>{{include}}</html>\n");
    ByteArrayOutputStream output = new ByteArrayOutputStream();
    Project project = Main.start(folder, new PrintStream(output, true));
    // The language is set on the module before the view is opened, so the open command below sees
    // it.
    TemplatesService.getInstance(ModuleManager.getInstance(project).getModules()[0]).setTemplateLanguage("Web2Py");
    // Drops what startup printed, so printed holds only the open command's output.
    output.reset();
    Main.run(project, new String[]{"open", "applications/shop/views/default/index.html"});
    String printed = output.toString();

    assertTrue(printed.contains("file type Web2Py, language Web2Py"), printed);
    assertTrue(printed.contains("WEB2PY_EXTEND 'extend'"), printed);
    assertTrue(printed.contains("WEB2PY_TAG Web2PyExtendIncludeTag (0,24)"), printed);
    assertTrue(printed.contains("WEB2PY_TAG Web2PyTag (30,52)"), printed);
    assertTrue(printed.contains("WEB2PY_TAG Web2PyTag (87,152)"), printed);
    // Takes everything from the first problems: marker on; substring(-1) throws if the dump has no
    // such marker.
    String problems = printed.substring(printed.indexOf("problems:"));
    // the empty tag "{{}}" is flagged at its end
    assertTrue(problems.contains("155-157 ERROR: python.web2py.error.empty.tag"), problems);

    PsiFile file = PsiManager.getInstance(project).findFile(project.getBaseDir().findFileByRelativePath("applications/shop/views/default/index.html"));
    assertInstanceOf(Web2PyFile.class, file);
    // Only index.html is parsed here, so the layout's include does not count and the single tag
    // found is the extend.
    List<Web2PyExtendIncludeTag> tags = ((Web2PyFile)file).getIncludeExtendTags();
    assertEquals(1, tags.size());
    assertTrue(tags.get(0).isExtend());
    assertTrue(PsiTreeUtil.findChildrenOfType(file, Web2PyTag.class).stream().anyMatch(tag -> "for".equals(tag.getName())), printed);
  }
}
