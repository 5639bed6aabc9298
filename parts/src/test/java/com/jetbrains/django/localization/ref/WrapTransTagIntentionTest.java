/*
 * Checks the intention that wraps selected template text in a blocktrans tag. wrap lays out a
 * minimal Django project around a fixed template and starts it. It then checks that the intention
 * is registered, runs it on an offset range and returns the file's text afterwards. One test
 * expects the wrapped text plus an i18n load line placed after extends. The other selects a word
 * inside a tag and expects the file unchanged and a not-available message.
 */
package com.jetbrains.django.localization.ref;

import com.intellij.idea.Main;
import com.intellij.idea.Registry;
import com.intellij.openapi.project.Project;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;

import static org.junit.jupiter.api.Assertions.*;

/** The trans-tag intention registered for Django templates, performed through the start on a selection of a Django project's template. */
class WrapTransTagIntentionTest {
  /**
   * The first line is 26 characters including its newline. So the word content spans 35-42, and
   * Hello starts at 45.
   */
  private static final String TEMPLATE = "{% extends \"base.html\" %}\n{% block content %}Hello {{ name }}, welcome{% endblock %}\n";

  /** Opens a Django project (manage.py, settings.py, urls.py) with the template, performs the intention on the range; the template's text after it. */
  private static String wrap(Path folder, int start, int end, ByteArrayOutputStream output) throws Exception {
    Files.writeString(folder.resolve("manage.py"), "import os\nos.environ.setdefault(\"DJANGO_SETTINGS_MODULE\", \"settings\")\n");
    Files.writeString(folder.resolve("settings.py"), "INSTALLED_APPS = [\"django.contrib.admin\"]\nROOT_URLCONF = \"urls\"\n");
    Files.writeString(folder.resolve("urls.py"), "urlpatterns = []\n");
    Files.createDirectories(folder.resolve("templates"));
    Files.writeString(folder.resolve("templates/page.html"), TEMPLATE);
    Project project = Main.start(folder, new PrintStream(output, true));
    assertTrue(Registry.entries("com.intellij.intentionAction").stream().anyMatch(entry -> entry.instance instanceof WrapTransTagIntention));
    // The target is written as path:start-end, using character offsets into the template.
    Main.run(project, new String[]{"action", "WrapTransTagIntention", "templates/page.html:" + start + "-" + end});
    return Files.readString(folder.resolve("templates/page.html"));
  }

  @Test
  void aSelectionOverSeveralElementsIsWrappedInBlocktransAndI18nIsLoadedAfterExtends(@TempDir Path folder) throws Exception {
    // This selects 45-70, which is Hello {{ name }}, welcome: the text and variable between the
    // block's tags.
    String text = wrap(folder, TEMPLATE.indexOf("Hello"), TEMPLATE.indexOf("{% endblock"), new ByteArrayOutputStream());
    assertEquals("{% extends \"base.html\" %}\n{% load i18n %}\n"
                 + "{% block content %}{% blocktrans %}Hello {{ name }}, welcome{% endblocktrans %}{% endblock %}\n", text);
  }

  @Test
  void aSelectionInsideADjangoTagIsNotOffered(@TempDir Path folder) throws Exception {
    ByteArrayOutputStream output = new ByteArrayOutputStream();
    int content = TEMPLATE.indexOf("content");
    // 35-42 covers the block's name inside {% block content %}, so the file must come back exactly
    // as written.
    assertEquals(TEMPLATE, wrap(folder, content, content + "content".length(), output));
    assertTrue(output.toString().contains("intention WrapTransTagIntention is not available here"));
  }
}
