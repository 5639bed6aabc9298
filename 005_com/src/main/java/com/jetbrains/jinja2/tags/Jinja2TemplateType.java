/*
 * Presents a Jinja2 template file as a Python type whose members are the macros defined in it.
 * Member resolution and completion both go through processMacros. That method takes the file's
 * Jinja2 PSI tree from its view provider and walks it with a tag visitor, passing each macro tag
 * to a callback that fills a local list. Resolution keeps each macro whose name equals the
 * requested one. Completion turns every named macro into a lookup item with the method icon.
 */
package com.jetbrains.jinja2.tags;

import com.intellij.codeInsight.lookup.LookupElementBuilder;
import com.intellij.psi.PsiFile;
import com.intellij.util.PlatformIcons;
import com.intellij.util.ProcessingContext;
import com.intellij.util.Processor;
import com.jetbrains.jinja2.Jinja2Language;
import com.jetbrains.python.psi.AccessDirection;
import com.jetbrains.python.psi.PyExpression;
import com.jetbrains.python.psi.resolve.PyResolveContext;
import com.jetbrains.python.psi.resolve.RatedResolveResult;
import com.jetbrains.python.psi.types.PyType;
import com.jetbrains.python.psi.types.TypeEvalContext;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.Nullable;

public class Jinja2TemplateType implements PyType {
  private final PsiFile file;

  public Jinja2TemplateType(PsiFile file) {
    this.file = file;
  }

  public List<? extends RatedResolveResult> resolveMember(final String name, @Nullable PyExpression location, AccessDirection direction, PyResolveContext resolveContext) {
    final List<RatedResolveResult> result = new ArrayList<>();
    processMacros(new Processor<Jinja2MacroTag>() {
      public boolean process(Jinja2MacroTag tag) {
        if (name.equals(tag.getName())) {
          // Each macro with the requested name adds its own result, so duplicate macro names give
          // several results, all rated 0.
          result.add(new RatedResolveResult(0, tag));
        }
        return true;
      }
    });
    return result;
  }

  private void processMacros(Processor<Jinja2MacroTag> processor) {
    // Only the Jinja2 tree of the view provider holds macro tags, so a file without one reports no
    // macros at all.
    PsiFile psi = file.getViewProvider().getPsi(Jinja2Language.INSTANCE);
    if (psi == null) return;
    psi.acceptChildren(new Jinja2TagVisitor() {
      @Override
      public void visitJinjaMacro(Jinja2MacroTag node) {
        // A false result from the processor skips super.visitJinjaMacro for this node, but both
        // callers here always return true.
        if (!processor.process(node)) return;
        super.visitJinjaMacro(node);
      }
    });
  }

  public Object[] getCompletionVariants(final String completePrefix, PyExpression location, ProcessingContext context) {
    final List<Object> result = new ArrayList<>();
    processMacros(new Processor<Jinja2MacroTag>() {
      public boolean process(Jinja2MacroTag tag) {
        String macroName = tag.getName();
        if (macroName != null) {
          result.add(LookupElementBuilder.create(tag, macroName).withIcon(PlatformIcons.METHOD_ICON));
        }
        return true;
      }
    });
    return result.toArray(new Object[result.size()]);
  }

  public String getName() {
    return "Jinja2TemplateType(" + file.getName() + ")";
  }

  public boolean isBuiltin(TypeEvalContext context) {
    return false;
  }

  public void assertValid(String message) {
  }
}
