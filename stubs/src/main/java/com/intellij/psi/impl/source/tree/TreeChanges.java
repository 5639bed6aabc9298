// Stand-in for the IDE host: changes of a parsed file's tree. The tree's listeners (psi.treeChangeListener) are told of
// each change, and the document of the tree's file takes it; a commit brings a tree parsed before its document's last
// edits in line with them, keeping the nodes whose text is unchanged.
package com.intellij.psi.impl.source.tree;

import com.intellij.lang.ASTFactory;
import com.intellij.openapi.editor.Document;
import com.intellij.openapi.fileEditor.FileDocumentManager;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiDocumentManager;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiTreeChangeEvent;
import com.intellij.psi.PsiTreeChangeListener;
import com.intellij.psi.impl.source.PsiFileImpl;
import com.intellij.psi.tree.IElementType;
import com.intellij.psi.tree.IFileElementType;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BiConsumer;

public final class TreeChanges {
  private TreeChanges() {
  }

  /** Puts the new element's node (taken from where it stands) in the element's place; the PSI of the node put there. */
  public static PsiElement replace(PsiElement element, PsiElement newElement) {
    if (!(element.getNode() instanceof TreeElement old) || !(newElement.getNode() instanceof TreeElement added)) return null;
    return edit(old, () -> {
      CompositeElement parent = old.myParent;
      if (parent == null) return null;
      PsiFile file = parent.getContainingFile();
      fire(file, parent, null, old.getPsi(), added.getPsi(), PsiTreeChangeListener::beforeChildReplacement);
      parent.addInternal(added, added, old, true);
      old.rawRemove();
      fire(file, parent, null, old.getPsi(), added.getPsi(), PsiTreeChangeListener::childReplaced);
      return added.getPsi();
    });
  }

  /**
   * Puts the element's node (taken from where it stands; a copy of it where it stands in the parent's own tree) into the
   * parent before or after the anchor (at the end without one).
   */
  public static PsiElement add(PsiElement parentElement, PsiElement element, PsiElement anchor, boolean before) {
    if (!(parentElement.getNode() instanceof CompositeElement parent) || !(element.getNode() instanceof TreeElement node)) return null;
    return edit(parent, () -> {
      // the copy is taken here, after the tree took the document's last edits
      TreeElement added = root(node) == root(parent) ? copy(node) : node;
      parent.addInternal(added, added, anchor == null ? null : anchor.getNode(), before);
      fire(parent.getContainingFile(), parent, added.getPsi(), null, null, PsiTreeChangeListener::childAdded);
      return added.getPsi();
    });
  }

  /** Makes the change in the node's tree and writes it into the document of the tree's file. */
  private static PsiElement edit(TreeElement node, java.util.function.Supplier<PsiElement> change) {
    TreeElement root = node;
    while (root.myParent != null) root = root.myParent;
    PsiFile file = root instanceof FileElement ? ((FileElement)root).getPsiFile() : null;
    VirtualFile virtualFile = file == null ? null : file.getVirtualFile();
    Document document = virtualFile == null ? null : FileDocumentManager.getInstance().getDocument(virtualFile);
    if (document == null) return change.get();
    // a tree parsed before the document's last edits takes them first (its listeners hear of them at the document's commit)
    if (!document.getText().contentEquals(root.getChars())) merge((FileElement)root, parse(file, document.getText()), file, false);
    String before = root.getText();
    PsiElement result = change.get();
    String after = root.getText();
    int start = 0;
    while (start < before.length() && start < after.length() && before.charAt(start) == after.charAt(start)) start++;
    int end = 0;
    while (end < before.length() - start && end < after.length() - start
           && before.charAt(before.length() - 1 - end) == after.charAt(after.length() - 1 - end)) end++;
    document.replaceString(start, before.length() - end, after.substring(start, after.length() - end));
    PsiDocumentManager.getInstance(file.getProject()).committed(document, file);
    return result;
  }

  /** A new tree of the file over the text (its nodes are then taken into the file's tree). */
  private static FileElement parse(PsiFile file, CharSequence text) {
    IElementType type = file instanceof PsiFileImpl ? ((PsiFileImpl)file).getContentElementType() : file.getNode().getElementType();
    LazyParseableElement element = type instanceof IFileElementType ? ASTFactory.lazy((IFileElementType)type, text) : null;
    FileElement root = element instanceof FileElement ? (FileElement)element : new FileElement(type, text);
    root.setPsiFile(file);
    return root;
  }

  /** Brings the file's tree in line with the document's text; the tree's listeners are told of each change. */
  public static void commit(PsiFile file, CharSequence text) {
    if (file.getNode() instanceof FileElement root && !root.getText().contentEquals(text)) merge(root, parse(file, text), file, true);
  }

  /**
   * Makes the old node's children those of the new one: the children alike (same type and text) at the start and at the
   * end are kept; of the changed ones between, one alike in both is kept too (those around it are brought in line apart), composites of the same type are brought in line in turn, pair by pair from
   * the first on; what is left is replaced one for one, or else removed and the new children added.
   */
  private static void merge(CompositeElement old, CompositeElement fresh, PsiFile file, boolean tell) {
    List<TreeElement> was = children(old), now = children(fresh);
    int a = 0;
    while (a < was.size() && a < now.size() && alike(was.get(a), now.get(a))) a++;
    int b = 0;
    while (b < was.size() - a && b < now.size() - a && alike(was.get(was.size() - 1 - b), now.get(now.size() - 1 - b))) b++;
    merge(old, was.subList(a, was.size() - b), now.subList(a, now.size() - b), b > 0 ? was.get(was.size() - b) : null, file, tell);
  }

  /** Brings the old children (those before the anchor, or at the end without one) in line with the new ones. */
  private static void merge(CompositeElement old, List<TreeElement> gone, List<TreeElement> come, TreeElement anchor, PsiFile file,
                            boolean tell) {
    // a child alike in both (one that only moved) is kept: the children before it and those after it are brought in line apart
    for (int i = 0; i < gone.size(); i++) {
      for (int j = 0; j < come.size(); j++) {
        if (alike(gone.get(i), come.get(j))) {
          merge(old, gone.subList(0, i), come.subList(0, j), gone.get(i), file, tell);
          merge(old, gone.subList(i + 1, gone.size()), come.subList(j + 1, come.size()), anchor, file, tell);
          return;
        }
      }
    }
    // changed composites of the same type are brought in line pair by pair, from the first on
    int paired = 0;
    while (paired < gone.size() && paired < come.size() && gone.get(paired) instanceof CompositeElement g
           && come.get(paired) instanceof CompositeElement c && g.getElementType() == c.getElementType()) {
      merge(g, c, file, tell);
      paired++;
    }
    gone = gone.subList(paired, gone.size());
    come = come.subList(paired, come.size());
    if (gone.size() == 1 && come.size() == 1) {
      TreeElement g = gone.get(0), c = come.get(0);
      if (tell) fire(file, old, null, g.getPsi(), c.getPsi(), PsiTreeChangeListener::beforeChildReplacement);
      old.addInternal(c, c, g, true);
      g.rawRemove();
      if (tell) fire(file, old, null, g.getPsi(), c.getPsi(), PsiTreeChangeListener::childReplaced);
      return;
    }
    for (TreeElement g : gone) {
      if (tell) fire(file, old, g.getPsi(), null, null, PsiTreeChangeListener::beforeChildRemoval);
      g.rawRemove();
      if (tell) fire(file, old, g.getPsi(), null, null, PsiTreeChangeListener::childRemoved);
    }
    for (TreeElement c : come) {
      old.addInternal(c, c, anchor, true);
      if (tell) fire(file, old, c.getPsi(), null, null, PsiTreeChangeListener::childAdded);
    }
  }

  private static TreeElement root(TreeElement node) {
    while (node.myParent != null) node = node.myParent;
    return node;
  }

  /** A copy of the node and its children (of the same types and text), standing in no tree. */
  private static TreeElement copy(TreeElement node) {
    if (!(node instanceof CompositeElement composite)) return ASTFactory.leaf(node.getElementType(), node.getChars());
    CompositeElement copy = ASTFactory.composite(node.getElementType());
    for (TreeElement child = composite.getFirstChildNode(); child != null; child = child.myNext) copy.rawAddChildren(copy(child));
    return copy;
  }

  private static List<TreeElement> children(CompositeElement node) {
    List<TreeElement> result = new ArrayList<>();
    for (TreeElement child = node.getFirstChildNode(); child != null; child = child.myNext) result.add(child);
    return result;
  }

  private static boolean alike(TreeElement one, TreeElement other) {
    return one.getElementType() == other.getElementType() && one.getText().equals(other.getText());
  }

  private static void fire(PsiFile file, CompositeElement parent, PsiElement child, PsiElement oldChild, PsiElement newChild,
                           BiConsumer<PsiTreeChangeListener, PsiTreeChangeEvent> kind) {
    PsiTreeChangeEvent event = new PsiTreeChangeEvent(file, parent.getPsi(), child, oldChild, newChild);
    for (Object listener : com.intellij.idea.Registry.extensions("com.intellij.psi.treeChangeListener")) {
      kind.accept((PsiTreeChangeListener)listener, event);
    }
  }
}
