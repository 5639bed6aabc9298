/*
 * Represents a CSS stylesheet and gathers its rulesets into one cached array, including rulesets
 * pulled in by screen imports that resolve to other CSS files. getRulesets walks imports
 * recursively with a shared set of visited stylesheets. initCache records the containing file of
 * every visited stylesheet with its modification stamp, and checkIfCached rebuilds when any of
 * those stamps moves. addRuleset edits the ruleset list and drops the cache. When it sits inside
 * an XML tag, the stylesheet also answers tag-child queries about its parent and siblings.
 */
package com.intellij.psi.css.impl;

import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiElementVisitor;
import com.intellij.psi.PsiFile;
import com.intellij.psi.css.CssElementVisitor;
import com.intellij.psi.css.CssFile;
import com.intellij.psi.css.CssImport;
import com.intellij.psi.css.CssRuleset;
import com.intellij.psi.css.CssRulesetList;
import com.intellij.psi.css.CssStylesheet;
import com.intellij.psi.search.PsiElementProcessor;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.psi.xml.XmlTag;
import com.intellij.psi.xml.XmlTagChild;
import com.intellij.util.ArrayUtil;
import com.intellij.util.IncorrectOperationException;
import com.intellij.util.containers.ContainerUtil;
import com.intellij.xml.util.XmlUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

final class CssStylesheetImpl extends CssLazyElementImpl implements CssStylesheet, XmlTagChild {
  private static final CssImport[] ZERO_IMPORTS = new CssImport[0];
  private static final CssRuleset[] ZERO_RULESETS = new CssRuleset[0];
  private CssRuleset[] myRulesets;
  /**
   * Index-aligned with myDependentFilesStamps, so entry i there is the stamp file i had when
   * myRulesets was built; it stays null until the first build, which is what forces that build.
   */
  private PsiFile[] myDependentFiles;
  private long[] myDependentFilesStamps;

  CssStylesheetImpl(CharSequence text) {
    super(CssElementTypes.CSS_STYLESHEET, text);
  }

  public CssRulesetList getRulesetList() {
    return (CssRulesetList) PsiTreeUtil.getChildOfType(this, CssRulesetListImpl.class);
  }

  private CssImportListImpl getImportList() {
    return (CssImportListImpl) PsiTreeUtil.getChildOfType(this, CssImportListImpl.class);
  }

  public CssRuleset[] getRulesets() {
    checkIfCached();
    return myRulesets;
  }

  protected void initCache() {
    Set<CssStylesheet> hashSet = new HashSet<CssStylesheet>();
    CssRuleset[] rulesets = getRulesets(hashSet);

    // The visited set always contains this stylesheet, so its own file is tracked along with every
    // imported file.
    PsiFile[] psiFiles = new PsiFile[hashSet.size()];
    long[] stamps = new long[hashSet.size()];
    int i = 0;
    for (CssStylesheet s : hashSet) {
      PsiFile containingFile = s.getContainingFile();
      psiFiles[i] = containingFile;
      stamps[i] = containingFile.getModificationStamp();
      i++;
    }

    myDependentFiles = psiFiles;
    myDependentFilesStamps = stamps;
    myRulesets = rulesets;
  }

  @Override
  protected void checkIfCached() {
    // Rebuilds if the cache was never built or if any tracked file changed, for example an
    // imported file edited after the last build, then refreshes the inherited stamp.
    if (myDependentFiles == null || isDependentFilesChanged()) {
      initCache();
      updateModificationStamp();
    }
  }

  private boolean isDependentFilesChanged() {
    for (int i = 0; i < myDependentFiles.length; i++) {
      if (myDependentFilesStamps[i] != myDependentFiles[i].getModificationStamp()) {
        return true;
      }
    }
    return false;
  }

  private CssRuleset[] getRulesets(Set<CssStylesheet> includedFiles) {
    // A stylesheet already visited contributes nothing, so a cycle such as A importing B importing
    // A ends, and a file imported twice is counted once.
    if (includedFiles.contains(this)) {
      return ZERO_RULESETS;
    }
    else {
      includedFiles.add(this);
    }
    Collection<CssRuleset> collection = new ArrayList<CssRuleset>();
    // Imported rulesets come first, in import order, and the stylesheet's own rulesets are
    // appended after them.
    for (CssImport cssImport : getImports()) {
      if (cssImport.isScreen()) {
        // Imports that fail to resolve, or that resolve to something other than a CSS file, are
        // skipped.
        PsiElement cssFile = cssImport.resolve();
        if (cssFile instanceof CssFile) {
          CssRuleset[] rulesets = ((CssStylesheetImpl) ((CssFile) cssFile).getStylesheet()).getRulesets(includedFiles);
          ContainerUtil.addAll(collection, rulesets);
        }
      }
    }
    ContainerUtil.addAll(collection, getRulesetList().getRulesets());
    return ArrayUtil.toObjectArray(collection, CssRuleset.class);
  }

  public CssImport[] getImports() {
    CssImportListImpl importList = getImportList();
    CssImport[] imports;
    // A stylesheet with no import list yields the shared empty array rather than null.
    if (importList == null) {
      imports = ZERO_IMPORTS;
    }
    else {
      imports = importList.getImports();
    }
    return imports;
  }

  public CssRuleset addRuleset(CssRuleset ruleset) throws IncorrectOperationException {
    PsiElement psiElement = getRulesetList().add(ruleset);
    // Clears the cached rulesets so the next getRulesets call rebuilds them with the added one.
    invalidateCache();
    return (CssRuleset) psiElement;
  }

  public XmlTag getParentTag() {
    PsiElement parent = getParent();
    // Returns null when the stylesheet's direct parent is not an XML tag.
    if (parent instanceof XmlTag) {
      return (XmlTag) parent;
    }
    else {
      return null;
    }
  }

  public XmlTagChild getNextSiblingInTag() {
    PsiElement nextSibling = getNextSibling();
    // Siblings that are not XML tag children are reported as null, as in getPrevSiblingInTag.
    if (nextSibling instanceof XmlTagChild) {
      return (XmlTagChild) nextSibling;
    }
    else {
      return null;
    }
  }

  public XmlTagChild getPrevSiblingInTag() {
    PsiElement prevSibling = getPrevSibling();
    if (prevSibling instanceof XmlTagChild) {
      return (XmlTagChild) prevSibling;
    }
    else {
      return null;
    }
  }

  public boolean processElements(PsiElementProcessor processor, PsiElement place) {
    return XmlUtil.processXmlElements(this, processor, false);
  }

  public void accept(@NotNull PsiElementVisitor visitor) {
    if (visitor instanceof CssElementVisitor) {
      ((CssElementVisitor)visitor).visitCssStylesheet(this);
    } else {
      visitor.visitElement(this);
    }
  }
}
