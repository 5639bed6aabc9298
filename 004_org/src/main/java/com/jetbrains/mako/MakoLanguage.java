/*
 * Defines the single Mako language instance on the Python template language base; the constructor
 * registers five annotator classes, and the class exposes that set with the language's names, file
 * type and a content check.
 */
package com.jetbrains.mako;

import com.jetbrains.mako.validation.MakoAnnotator;
import com.jetbrains.mako.validation.MakoCallArgumentsAnnotator;
import com.jetbrains.mako.validation.MakoCodeBlockAnnotator;
import com.jetbrains.mako.validation.MakoCommentAnnotator;
import com.jetbrains.mako.validation.MakoHighlightingAnnotator;
import com.jetbrains.mako.validation.MakoUnresolvedTemplateAnnotator;
import com.jetbrains.python.PythonProBundle;
import com.jetbrains.python.templateLanguages.PythonTemplateLanguage;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

import org.jetbrains.annotations.NotNull;

public final class MakoLanguage extends PythonTemplateLanguage {

  public static final MakoLanguage INSTANCE = new MakoLanguage();

  /**
   * As a copy-on-write set, it stores each class once, and iteration sees a snapshot.
   */
  private final Set<Class<? extends MakoAnnotator>> myAnnotators = new CopyOnWriteArraySet<Class<? extends MakoAnnotator>>();

  private MakoLanguage() {
    super("Mako");

    myAnnotators.add(MakoCommentAnnotator.class);
    myAnnotators.add(MakoCodeBlockAnnotator.class);
    myAnnotators.add(MakoHighlightingAnnotator.class);
    myAnnotators.add(MakoUnresolvedTemplateAnnotator.class);
    myAnnotators.add(MakoCallArgumentsAnnotator.class);
  }

  @NotNull
  @Override
  public String getTemplateLanguageName() {
    return "Mako";
  }

  @Override
  public boolean isFileLeadsToLanguageSelection(@NotNull String text) {
    // Any "<%" anywhere counts: "a <% b" gives true, while text without it gives false.
    return text.contains("<%");
  }

  @NotNull
  @Override
  public String getDisplayName() {
    return PythonProBundle.message("mako.display.name");
  }

  @Override
  public MakoFileType getAssociatedFileType() {
    return MakoFileType.INSTANCE;
  }

  public Set<Class<? extends MakoAnnotator>> getAnnotators() {
    // This returns the live set, so additions through it reach every caller.
    return myAnnotators;
  }
}
