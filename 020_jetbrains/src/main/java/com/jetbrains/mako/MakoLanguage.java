/*
 * Defines the single Mako language instance, registered as a template language under the id
 * "Mako". It also keeps the set of annotator classes attached to the language. The constructor
 * adds five annotator classes, and getAnnotators lets other code read or change that set.
 */
package com.jetbrains.mako;

import com.intellij.lang.Language;
import com.intellij.psi.templateLanguages.TemplateLanguage;
import com.jetbrains.mako.validation.MakoAnnotator;
import com.jetbrains.mako.validation.MakoCallArgumentsAnnotator;
import com.jetbrains.mako.validation.MakoCodeBlockAnnotator;
import com.jetbrains.mako.validation.MakoCommentAnnotator;
import com.jetbrains.mako.validation.MakoHighlightingAnnotator;
import com.jetbrains.mako.validation.MakoUnresolvedTemplateAnnotator;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

public class MakoLanguage extends Language implements TemplateLanguage {
  public static final MakoLanguage INSTANCE = new MakoLanguage();

  /**
   * A copy-on-write set ignores duplicate classes. Iterating over it sees a snapshot, so adding a
   * class during an iteration does not throw.
   */
  private final Set<Class<? extends MakoAnnotator>> annotators = new CopyOnWriteArraySet<Class<? extends MakoAnnotator>>();

  private MakoLanguage() {
    super("Mako");
    annotators.add(MakoCommentAnnotator.class);
    annotators.add(MakoCodeBlockAnnotator.class);
    annotators.add(MakoHighlightingAnnotator.class);
    annotators.add(MakoUnresolvedTemplateAnnotator.class);
    annotators.add(MakoCallArgumentsAnnotator.class);
  }

  @Override
  public String getDisplayName() {
    return "Mako template file";
  }

  @Override
  public MakoFileType getAssociatedFileType() {
    return MakoFileType.INSTANCE;
  }

  /**
   * Returns the live set, not a copy, so additions or removals made by callers affect every later
   * reader.
   */
  public Set<Class<? extends MakoAnnotator>> getAnnotators() {
    return annotators;
  }
}
