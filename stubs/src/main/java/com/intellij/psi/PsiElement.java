// Stand-in for the IDE host: an element of a parsed file.
package com.intellij.psi;

import com.intellij.lang.ASTNode;
import com.intellij.lang.Language;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.TextRange;

import java.util.ArrayList;
import java.util.List;

public interface PsiElement extends com.intellij.openapi.util.UserDataHolder {
  PsiElement[] EMPTY_ARRAY = new PsiElement[0];

  Project getProject();

  PsiFile getContainingFile();

  String getText();

  /** The syntax tree node of the element; null for an element that stands on no tree. */
  default ASTNode getNode() {
    return null;
  }

  /** User data of the element, kept on its syntax tree node (none for an element that stands on no tree). */
  default <T> T getUserData(com.intellij.openapi.util.Key<T> key) {
    ASTNode node = getNode();
    return node == null || node == this ? null : node.getUserData(key);
  }

  default <T> void putUserData(com.intellij.openapi.util.Key<T> key, T value) {
    ASTNode node = getNode();
    if (node != null && node != this) node.putUserData(key, value);
  }

  default Language getLanguage() {
    ASTNode node = getNode();
    return node == null ? Language.ANY : node.getElementType().getLanguage();
  }

  default boolean textMatches(PsiElement element) {
    return getText().equals(element.getText());
  }

  default boolean textMatches(CharSequence text) {
    return getText().contentEquals(text);
  }

  /** The element this one was copied from (for completion's copy of a file); itself here. */
  default PsiElement getOriginalElement() {
    return this;
  }

  default PsiManager getManager() {
    return PsiManager.getInstance(getProject());
  }

  default PsiElement getParent() {
    ASTNode node = getNode();
    ASTNode parent = node == null ? null : node.getTreeParent();
    return parent == null ? null : parent.getPsi();
  }

  default PsiElement[] getChildren() {
    List<PsiElement> result = new ArrayList<>();
    for (PsiElement child = getFirstChild(); child != null; child = child.getNextSibling()) result.add(child);
    return result.toArray(EMPTY_ARRAY);
  }

  default PsiElement getFirstChild() {
    ASTNode node = getNode();
    return psi(node == null ? null : node.getFirstChildNode());
  }

  default PsiElement getLastChild() {
    ASTNode node = getNode();
    return psi(node == null ? null : node.getLastChildNode());
  }

  default PsiElement getNextSibling() {
    ASTNode node = getNode();
    return psi(node == null ? null : node.getTreeNext());
  }

  default PsiElement getPrevSibling() {
    ASTNode node = getNode();
    return psi(node == null ? null : node.getTreePrev());
  }

  private static PsiElement psi(ASTNode node) {
    return node == null ? null : node.getPsi();
  }

  default TextRange getTextRange() {
    ASTNode node = getNode();
    return node == null ? new TextRange(0, getTextLength()) : node.getTextRange();
  }

  default int getTextOffset() {
    return getTextRange().getStartOffset();
  }

  default int getStartOffsetInParent() {
    PsiElement parent = getParent();
    return parent == null ? 0 : getTextRange().getStartOffset() - parent.getTextRange().getStartOffset();
  }

  default int getTextLength() {
    String text = getText();
    return text == null ? 0 : text.length();
  }

  default boolean isValid() {
    return true;
  }

  default PsiElement add(PsiElement element) {
    return null;
  }

  /** A copy of the element, detached from its file (the element itself here). */
  default PsiElement copy() {
    return this;
  }

  /** Puts the element (taken from where it stands) before the anchor; the file's document takes the change. */
  default PsiElement addBefore(PsiElement element, PsiElement anchor) {
    return com.intellij.psi.impl.source.tree.TreeChanges.add(this, element, anchor, true);
  }

  /** Puts the element (taken from where it stands) after the anchor; the file's document takes the change. */
  default PsiElement addAfter(PsiElement element, PsiElement anchor) {
    return com.intellij.psi.impl.source.tree.TreeChanges.add(this, element, anchor, false);
  }

  default void delete() {
  }

  default void deleteChildRange(PsiElement first, PsiElement last) {
  }

  /** The leaf at the offset, counted from the element's start. */
  default PsiElement findElementAt(int offset) {
    ASTNode node = getNode();
    if (node == null || offset < 0 || offset >= node.getTextLength()) return null;
    int absolute = node.getTextRange().getStartOffset() + offset;
    while (node.getFirstChildNode() != null) {
      ASTNode child = node.getFirstChildNode();
      while (child.getTreeNext() != null && child.getTextRange().getEndOffset() <= absolute) child = child.getTreeNext();
      node = child;
    }
    return node.getPsi();
  }

  /** Puts the new element (taken from where it stands) in this one's place; the file's document takes the change. */
  default PsiElement replace(PsiElement newElement) {
    return com.intellij.psi.impl.source.tree.TreeChanges.replace(this, newElement);
  }

  default javax.swing.Icon getIcon(int flags) {
    return null;
  }

  default PsiReference[] getReferences() {
    return PsiReference.EMPTY_ARRAY;
  }

  default void accept(PsiElementVisitor visitor) {
    visitor.visitElement(this);
  }

  default void acceptChildren(PsiElementVisitor visitor) {
    for (PsiElement child = getFirstChild(); child != null; child = child.getNextSibling()) child.accept(visitor);
  }

  /** The element this one is embedded in: its parent, or for an injected fragment the place it is injected into. */
  default PsiElement getContext() {
    return getParent();
  }

  default PsiReference getReference() {
    return null;
  }
}
