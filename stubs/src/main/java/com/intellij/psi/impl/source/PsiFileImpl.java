// Stand-in for the IDE host: a file parsed in its language; its root node is parsed when first reached.
package com.intellij.psi.impl.source;

import com.intellij.lang.ASTFactory;
import com.intellij.lang.ASTNode;
import com.intellij.lang.Language;
import com.intellij.lang.LanguageParserDefinitions;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.FileViewProvider;
import com.intellij.psi.PsiDirectory;
import com.intellij.psi.PsiElementVisitor;
import com.intellij.psi.PsiFile;
import com.intellij.psi.impl.source.tree.FileElement;
import com.intellij.psi.impl.source.tree.LazyParseableElement;
import com.intellij.psi.tree.IElementType;
import com.intellij.psi.tree.IFileElementType;

public abstract class PsiFileImpl implements PsiFile {
  private final FileViewProvider myViewProvider;
  private final IElementType myElementType;
  private FileElement myTreeElement;
  private IElementType myContentElementType;

  protected PsiFileImpl(IElementType elementType, FileViewProvider viewProvider) {
    myElementType = elementType;
    myViewProvider = viewProvider;
  }

  protected PsiFileImpl(FileViewProvider viewProvider) {
    this(LanguageParserDefinitions.INSTANCE.forLanguage(viewProvider.getBaseLanguage()).getFileNodeType(), viewProvider);
  }

  @Override
  public synchronized FileElement getNode() {
    if (myTreeElement == null) {
      CharSequence text = myViewProvider.getContents();
      IElementType type = myContentElementType != null ? myContentElementType : myElementType;
      LazyParseableElement element = type instanceof IFileElementType ? ASTFactory.lazy((IFileElementType)type, text) : null;
      myTreeElement = element instanceof FileElement ? (FileElement)element : new FileElement(type, text);
      myTreeElement.setPsiFile(this);
    }
    return myTreeElement;
  }

  /** The type of the file's root node, where the view that made it gives one other than its language's (template data). */
  public synchronized void setContentElementType(IElementType contentElementType) {
    myContentElementType = contentElementType;
    myTreeElement = null;
  }

  public IElementType getContentElementType() {
    return myContentElementType != null ? myContentElementType : myElementType;
  }

  @Override public FileViewProvider getViewProvider() { return myViewProvider; }
  @Override public VirtualFile getVirtualFile() { return myViewProvider.getVirtualFile(); }
  @Override public String getName() { return getVirtualFile().getName(); }
  @Override public Project getProject() { return myViewProvider.getManager().getProject(); }
  @Override public PsiFile getContainingFile() { return this; }
  @Override public String getText() { return getNode().getText(); }
  @Override public Language getLanguage() { return myElementType.getLanguage(); }
  /**
   * Does nothing in this stub and always reports that it can navigate, unlike the platform's
   * PsiFileImpl, which opens the file in an editor here and asks the navigation support whether it
   * can.
   */
  @Override public void navigate(boolean requestFocus) { }
  @Override public boolean canNavigate() { return true; }
  @Override public boolean canNavigateToSource() { return true; }

  @Override
  public PsiDirectory getContainingDirectory() {
    VirtualFile folder = getVirtualFile().getParent();
    if (folder == null) return null;
    return new PsiDirectory(getManager(), folder);
  }

  /** Called when the file's tree changes; files that cache what they find in it drop the cache. */
  public void subtreeChanged() {
  }

  @Override
  public void accept(PsiElementVisitor visitor) {
    visitor.visitFile(this);
  }

  @Override
  public String toString() {
    return getClass().getSimpleName() + ":" + getName();
  }
}
