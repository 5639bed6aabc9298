/*
 * Gives an XML attribute value a soft reference to a JavaScript library file. getLibReference
 * returns the first such reference already on the value or null, and createReference builds a new
 * one. Resolving looks the value up through the scripting library manager and returns the matching
 * PSI file. The reference cannot be renamed or rebound, matches no target element and offers no
 * variants.
 */
package com.intellij.lang.javascript.library;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.roots.libraries.scripting.ScriptingLibraryManager;
import com.intellij.openapi.util.TextRange;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiManager;
import com.intellij.psi.PsiReference;
import com.intellij.psi.xml.XmlAttributeValue;
import com.intellij.util.IncorrectOperationException;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class JSLibReferenceResolver {
  private JSLibReferenceResolver() {
  }

  @Nullable
  public static PsiReference getLibReference(final XmlAttributeValue attributeValue) {
    for (PsiReference ref : attributeValue.getReferences()) {
      if (ref instanceof JSLibReference) {
        return ref;
      }
    }
    return null;
  }

  public static JSLibReference createReference(final XmlAttributeValue value) {
    return new JSLibReference(value);
  }

  public static class JSLibReference implements PsiReference {
    private final Project myProject;
    private XmlAttributeValue myAttributeValue;

    public JSLibReference(XmlAttributeValue attributeValue) {
      myProject = attributeValue.getProject();
      myAttributeValue = attributeValue;
    }

    public PsiElement getElement() {
      return myAttributeValue;
    }

    public TextRange getRangeInElement() {
      TextRange absValueRange = myAttributeValue.getValueTextRange();
      int offset = myAttributeValue.getTextRange().getStartOffset();
      
      // Makes the value range relative to the attribute start: an attribute at offset 100 whose
      // value text spans 101 to 110 gives the range 1 to 10.
      return new TextRange(absValueRange.getStartOffset() - offset, absValueRange.getEndOffset() - offset);
    }

    public PsiElement resolve() {
      // The raw value goes through makeUniqueFileName before matching; null is returned when no
      // library file matches.
      VirtualFile vf = (new ScriptingLibraryManager(myProject, JSLibraryType.getInstance())
        .getMatchingFile(JSLibraryUtil.makeUniqueFileName(myAttributeValue.getValue())));
      if (vf == null) return null;
      PsiManager psiManager = PsiManager.getInstance(myProject);
      return psiManager.findFile(vf);
    }

    @NotNull
    public String getCanonicalText() {
      return myAttributeValue.getValue();
    }

    public PsiElement handleElementRename(final String newElementName) throws IncorrectOperationException {
      throw new IncorrectOperationException();
    }

    public PsiElement bindToElement(@NotNull final PsiElement element) throws IncorrectOperationException {
      throw new IncorrectOperationException();
    }

    /**
     * Always false, so this reference never counts as pointing at any element.
     */
    public boolean isReferenceTo(final PsiElement element) {
      return false;
    }

    @NotNull
    public Object[] getVariants() {
      return new JSLibReference[0];
    }

    /**
     * Soft, so a value that does not resolve is not reported as an error.
     */
    public boolean isSoft() {
      return true;
    }
  }
}
