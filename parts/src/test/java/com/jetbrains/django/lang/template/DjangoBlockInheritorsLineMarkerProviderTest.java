/*
 * Builds a templates folder around a base.html with two blocks, content and side, makes it the
 * template folder of the project's first module, and asks the registered line marker provider for
 * slow markers on base.html's block names. Each marker becomes a string of the block name and the
 * sorted file names of its navigation targets, so the tests compare plain lists. The tests write
 * their extending templates before calling marks, because the project is started inside it.
 */
package com.jetbrains.django.lang.template;

import com.intellij.codeInsight.daemon.LineMarkerInfo;
import com.intellij.idea.Main;
import com.intellij.idea.Registry;
import com.intellij.openapi.module.ModuleManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiManager;
import com.intellij.psi.util.PsiTreeUtil;
import com.jetbrains.django.lang.template.psi.impl.DjangoBlockNameImpl;
import com.jetbrains.python.templateLanguages.TemplatesService;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.OutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import static org.junit.jupiter.api.Assertions.assertEquals;

/** A block that the templates extending its own override gets a gutter mark listing those blocks (the registered provider). */
class DjangoBlockInheritorsLineMarkerProviderTest {
  /** The marks of base.html's blocks: each marked block's name with the files of its inheritors. */
  private static List<String> marks(Path folder) throws Exception {
    Path templates = folder.resolve("templates");
    // createDirectories does nothing when the test has already made the folder, so a test may
    // write its templates first.
    Files.createDirectories(templates);
    Files.writeString(templates.resolve("base.html"), "<html>{% block content %}{% endblock %}{% block side %}{% endblock %}</html>");
    // The project starts only after every template is on disk.
    Project project = Main.start(folder, new PrintStream(OutputStream.nullOutputStream()));
    TemplatesService.getInstance(ModuleManager.getInstance(project).getModules()[0])
      .setTemplateFolders(LocalFileSystem.getInstance().findFileByPath(templates.toString()));
    DjangoBlockInheritorsLineMarkerProvider provider = null;
    // The loop keeps the last registered line marker provider of this class.
    for (Object extension : Registry.extensions("com.intellij.codeInsight.lineMarkerProvider")) {
      if (extension instanceof DjangoBlockInheritorsLineMarkerProvider) provider = (DjangoBlockInheritorsLineMarkerProvider)extension;
    }
    PsiElement base = PsiManager.getInstance(project)
      .findFile(LocalFileSystem.getInstance().findFileByPath(templates.resolve("base.html").toString()));
    List<LineMarkerInfo<?>> result = new ArrayList<>();
    // Only base.html's block names are passed in, so marks come only from base's blocks. A block
    // that no template overrides gets no mark, as side shows in the first test.
    provider.collectSlowLineMarkers(new ArrayList<>(PsiTreeUtil.findChildrenOfType(base, DjangoBlockNameImpl.class)), result);
    List<String> marks = new ArrayList<>();
    for (LineMarkerInfo<?> mark : result) {
      List<?> items = ((BlockInheritorsNavigationHandler)mark.getNavigationHandler()).items;
      // Sorting the file names makes the string independent of search order. For example,
      // inheritors b.html and a.html give "content <- a.html b.html".
      marks.add(mark.getElement().getText() + " <- " + items.stream().map(item -> ((PsiElement)item).getContainingFile().getName())
        .sorted().collect(Collectors.joining(" ")));
    }
    return marks;
  }

  @Test
  void anOverriddenBlockIsMarkedWithItsInheritors(@TempDir Path folder) throws Exception {
    Path templates = Files.createDirectories(folder.resolve("templates"));
    Files.writeString(templates.resolve("page.html"), "{% extends \"base.html\" %}{% block content %}page{% endblock %}");
    assertEquals(List.of("content <- page.html"), marks(folder));
  }

  @Test
  void onlyTemplatesThatExtendTheBlocksOwnInheritIt(@TempDir Path folder) throws Exception {
    Path templates = Files.createDirectories(folder.resolve("templates"));
    Files.writeString(templates.resolve("page.html"), "{% extends \"base.html\" %}{% block side %}page{% endblock %}");
    Files.writeString(templates.resolve("article.html"), "{% extends \"page.html\" %}{% block content %}article{% endblock %}");
    Files.writeString(templates.resolve("other.html"), "{% block content %}other{% endblock %}{% block side %}{% endblock %}");
    // other.html defines both blocks without extending anything, and article.html reaches
    // base.html through page.html. So content lists only article.html and side lists only
    // page.html.
    assertEquals(List.of("content <- article.html", "side <- page.html"), marks(folder));
  }
}
