/*
 * Stands in for a whole Python file as a class-like node for diagrams. It keeps only a name, a
 * project and a file. A small set of queries give fixed answers: empty arrays and lists, null
 * lookups, `true` from the processors, and an icon. The file's top-level classes are returned as
 * nested classes, and the file is also the parent and containing file. The remaining methods throw
 * `DummyUmlNodeAccessException`, as do any methods that need text, an AST node, a stub or a tree
 * position, so callers must keep to the answered queries.
 */
package com.jetbrains.python.uml;

import com.intellij.lang.ASTNode;
import com.intellij.lang.Language;
import com.intellij.navigation.ItemPresentation;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Iconable;
import com.intellij.openapi.util.Key;
import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiElementVisitor;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiInvalidElementAccessException;
import com.intellij.psi.PsiManager;
import com.intellij.psi.PsiReference;
import com.intellij.psi.ResolveState;
import com.intellij.psi.scope.PsiScopeProcessor;
import com.intellij.psi.search.GlobalSearchScope;
import com.intellij.psi.search.SearchScope;
import com.intellij.psi.stubs.IStubElementType;
import com.intellij.util.IncorrectOperationException;
import com.intellij.util.PlatformIcons;
import com.intellij.util.Processor;
import com.jetbrains.python.psi.Property;
import com.jetbrains.python.psi.PyArgumentList;
import com.jetbrains.python.psi.PyClass;
import com.jetbrains.python.psi.PyClassRef;
import com.jetbrains.python.psi.PyDecoratorList;
import com.jetbrains.python.psi.PyElement;
import com.jetbrains.python.psi.PyExpression;
import com.jetbrains.python.psi.PyFile;
import com.jetbrains.python.psi.PyFunction;
import com.jetbrains.python.psi.PyStatementList;
import com.jetbrains.python.psi.PyStringLiteralExpression;
import com.jetbrains.python.psi.PyTargetExpression;
import com.jetbrains.python.psi.stubs.PyClassStub;
import com.jetbrains.python.psi.types.PyType;
import com.jetbrains.python.psi.types.TypeEvalContext;

import java.util.Collections;
import java.util.List;

import javax.swing.Icon;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

// Our diagrams have to use a stub 'PsiElement' objects. This class provides these objects.
public class PyDummyFileClass implements PyClass {

  /**
   * Returned unchanged by both `getName` and `getQualifiedName`, so no module prefix is ever added
   * to it.
   */
  @NotNull
  private final String myClassName;
  private final Project myProject;
  /**
   * The file this node represents; it is the parent, the containing file, and the source of nested
   * classes.
   */
  private final PyFile myFile;

  /**
   * Stores the three references as given; nothing is read from the file until `getNestedClasses`
   * is called.
   */
  public PyDummyFileClass(@NotNull String className, @NotNull Project project, @NotNull PyFile file) {
    myClassName = className;
    myProject = project;
    myFile = file;
  }

  @NotNull
  @Override
  public String getName() {
    return myClassName;
  }


  @Override
  public ASTNode getNameNode() {
    throw new DummyUmlNodeAccessException();
  }

  @NotNull
  @Override
  public PyStatementList getStatementList() {
    throw new DummyUmlNodeAccessException();
  }

  @Override
  public PyArgumentList getSuperClassExpressionList() {
    throw new DummyUmlNodeAccessException();
  }

  /**
   * Gives an empty array rather than throwing, as `getSuperClassElements` does, so callers reading
   * superclass expressions see a class with no bases.
   */
  @NotNull
  @Override
  public PyExpression[] getSuperClassExpressions() {
    return new PyExpression[0];
  }

  @NotNull
  @Override
  public PsiElement[] getSuperClassElements() {
    throw new DummyUmlNodeAccessException();
  }

  /**
   * No superclasses, so any walk up the hierarchy that starts here ends at once.
   */
  @NotNull
  @Override
  public PyClass[] getSuperClasses() {
    return new PyClass[0];
  }

  @NotNull
  @Override
  public PyFunction[] getMethods() {
    return new PyFunction[0];
  }

  /**
   * Returns null for every name, whatever the `inherited` flag says, which matches the empty
   * result of `getMethods`.
   */
  @Override
  public PyFunction findMethodByName(@Nullable @NonNls String name, boolean inherited) {
    return null;
  }

  @Override
  public PyFunction findInitOrNew(boolean inherited) {
    throw new DummyUmlNodeAccessException();
  }

  @Override
  public Property findProperty(@NotNull String name) {
    throw new DummyUmlNodeAccessException();
  }

  @Override
  public boolean visitMethods(Processor<PyFunction> processor, boolean inherited) {
    throw new DummyUmlNodeAccessException();
  }

  @Override
  public boolean visitClassAttributes(Processor<PyTargetExpression> processor, boolean inherited) {
    throw new DummyUmlNodeAccessException();
  }

  /**
   * Empty, and `findClassAttribute` answers null to match; `findInstanceAttribute`, however,
   * throws instead of answering null.
   */
  @Override
  public List<PyTargetExpression> getClassAttributes() {
    return Collections.emptyList();
  }

  @Override
  public PyTargetExpression findClassAttribute(@NotNull String name, boolean inherited) {
    return null;
  }

  @Override
  public List<PyTargetExpression> getInstanceAttributes() {
    return Collections.emptyList();
  }

  @Override
  public PyTargetExpression findInstanceAttribute(String name, boolean inherited) {
    throw new DummyUmlNodeAccessException();
  }

  /**
   * Treats the file's top-level classes as this node's nested classes. For example, a file
   * declaring classes A and B yields [A, B], in whatever order `getTopLevelClasses` lists them.
   * The array is sized up front from the list.
   */
  @Override
  public PyClass[] getNestedClasses() {
    List<PyClass> topLevelClasses = myFile.getTopLevelClasses();
    return topLevelClasses.toArray(new PyClass[topLevelClasses.size()]);
  }

  @Override
  public PyClass findNestedClass(String name, boolean inherited) {
    throw new DummyUmlNodeAccessException();
  }

  @Override
  public boolean isNewStyleClass() {
    throw new DummyUmlNodeAccessException();
  }

  @Override
  public Iterable<PyClassRef> iterateAncestors() {
    throw new DummyUmlNodeAccessException();
  }

  @Override
  public Iterable<PyClass> iterateAncestorClasses() {
    throw new DummyUmlNodeAccessException();
  }

  @NotNull
  @Override
  public List<PyClass> getMRO() {
    throw new DummyUmlNodeAccessException();
  }

  @Override
  public Property scanProperties(Processor<Property> processor, boolean inherited) {
    throw new DummyUmlNodeAccessException();
  }

  @Override
  public Property findPropertyByFunction(PyFunction function) {
    throw new DummyUmlNodeAccessException();
  }

  @Override
  public boolean isSubclass(PyClass parent) {
    throw new DummyUmlNodeAccessException();
  }

  @Override
  public boolean isSubclass(@NotNull String superClassQName) {
    throw new DummyUmlNodeAccessException();
  }

  /**
   * Same value as `getName`, so the qualified name carries no package or module part.
   */
  @Override
  public String getQualifiedName() {
    return myClassName;
  }

  @Override
  public List<String> getSlots() {
    throw new DummyUmlNodeAccessException();
  }

  @Override
  public String getDocStringValue() {
    throw new DummyUmlNodeAccessException();
  }

  /**
   * Returning `true` tells the scope processor to keep going, while no declarations are fed to it;
   * the instance-level variant below does the same.
   */
  @Override
  public boolean processClassLevelDeclarations(@NotNull PsiScopeProcessor processor) {
    return true;
  }

  @Override
  public boolean processInstanceLevelDeclarations(@NotNull PsiScopeProcessor processor, @Nullable PyExpression location) {
    return true;
  }

  @NotNull
  @Override
  public Iterable<PyElement> iterateNames() {
    throw new DummyUmlNodeAccessException();
  }

  @Override
  public PsiElement getElementNamed(String name) {
    throw new DummyUmlNodeAccessException();
  }

  @Override
  public boolean mustResolveOutside() {
    throw new DummyUmlNodeAccessException();
  }

  @Override
  public PyStringLiteralExpression getDocStringExpression() {
    throw new DummyUmlNodeAccessException();
  }

  @Override
  public PyType getType(@NotNull TypeEvalContext context) {
    throw new DummyUmlNodeAccessException();
  }

  @Override
  public ItemPresentation getPresentation() {
    throw new DummyUmlNodeAccessException();
  }

  @Override
  public void navigate(boolean requestFocus) {
    throw new DummyUmlNodeAccessException();
  }

  /**
   * Both navigation checks answer `false`, so callers that check first never reach `navigate`,
   * which throws.
   */
  @Override
  public boolean canNavigate() {
    return false;
  }

  @Override
  public boolean canNavigateToSource() {
    return false;
  }

  @Override
  public PsiElement getNameIdentifier() {
    throw new DummyUmlNodeAccessException();
  }

  @Override
  public PsiElement setName(@NonNls @NotNull String name) throws IncorrectOperationException {
    throw new DummyUmlNodeAccessException();
  }

  @Override
  public IStubElementType getElementType() {
    throw new DummyUmlNodeAccessException();
  }

  @Override
  public PyClassStub getStub() {
    throw new DummyUmlNodeAccessException();
  }

  @NotNull
  @Override
  public Project getProject() throws PsiInvalidElementAccessException {
    return myProject;
  }

  @NotNull
  @Override
  public Language getLanguage() {
    throw new DummyUmlNodeAccessException();
  }

  @Override
  public PsiManager getManager() {
    throw new DummyUmlNodeAccessException();
  }

  @NotNull
  @Override
  public PsiElement[] getChildren() {
    throw new DummyUmlNodeAccessException();
  }

  /**
   * The parent is the file itself, not a node inside it, so walking up from here reaches the file
   * in one step.
   */
  @Override
  public PsiElement getParent() {
    return myFile;
  }

  @Override
  public PsiElement getFirstChild() {
    throw new DummyUmlNodeAccessException();
  }

  @Override
  public PsiElement getLastChild() {
    throw new DummyUmlNodeAccessException();
  }

  @Override
  public PsiElement getNextSibling() {
    throw new DummyUmlNodeAccessException();
  }

  @Override
  public PsiElement getPrevSibling() {
    throw new DummyUmlNodeAccessException();
  }

  @Override
  public PsiFile getContainingFile() throws PsiInvalidElementAccessException {
    return myFile;
  }

  @Override
  public TextRange getTextRange() {
    throw new DummyUmlNodeAccessException();
  }

  @Override
  public int getStartOffsetInParent() {
    throw new DummyUmlNodeAccessException();
  }

  @Override
  public int getTextLength() {
    throw new DummyUmlNodeAccessException();
  }

  @Override
  public PsiElement findElementAt(int offset) {
    throw new DummyUmlNodeAccessException();
  }

  @Override
  public PsiReference findReferenceAt(int offset) {
    throw new DummyUmlNodeAccessException();
  }

  @Override
  public int getTextOffset() {
    throw new DummyUmlNodeAccessException();
  }

  @Override
  public String getText() {
    throw new DummyUmlNodeAccessException();
  }

  @NotNull
  @Override
  public char[] textToCharArray() {
    throw new DummyUmlNodeAccessException();
  }

  @Override
  public PsiElement getNavigationElement() {
    throw new DummyUmlNodeAccessException();
  }

  @Override
  public PsiElement getOriginalElement() {
    throw new DummyUmlNodeAccessException();
  }

  @Override
  public boolean textMatches(@NotNull @NonNls CharSequence text) {
    throw new DummyUmlNodeAccessException();
  }

  @Override
  public boolean textMatches(@NotNull PsiElement element) {
    throw new DummyUmlNodeAccessException();
  }

  @Override
  public boolean textContains(char c) {
    throw new DummyUmlNodeAccessException();
  }

  /**
   * The visitor is never called and nothing is thrown, so a tree walk treats this node as having
   * no content; `acceptChildren` behaves the same way.
   */
  @Override
  public void accept(@NotNull PsiElementVisitor visitor) {

  }

  @Override
  public void acceptChildren(@NotNull PsiElementVisitor visitor) {

  }

  @Override
  public PsiElement copy() {
    throw new DummyUmlNodeAccessException();
  }

  @Override
  public PsiElement add(@NotNull PsiElement element) throws IncorrectOperationException {
    throw new DummyUmlNodeAccessException();
  }

  @Override
  public PsiElement addBefore(@NotNull PsiElement element, @Nullable PsiElement anchor) throws IncorrectOperationException {
    throw new DummyUmlNodeAccessException();
  }

  @Override
  public PsiElement addAfter(@NotNull PsiElement element, @Nullable PsiElement anchor) throws IncorrectOperationException {
    throw new DummyUmlNodeAccessException();
  }

  /**
   * Performs no check and throws nothing; the actual `add` methods still throw
   * `DummyUmlNodeAccessException`.
   */
  @Override
  public void checkAdd(@NotNull PsiElement element) throws IncorrectOperationException {

  }

  @Override
  public PsiElement addRange(PsiElement first, PsiElement last) throws IncorrectOperationException {
    throw new DummyUmlNodeAccessException();
  }

  @Override
  public PsiElement addRangeBefore(@NotNull PsiElement first, @NotNull PsiElement last, PsiElement anchor) throws IncorrectOperationException {
    throw new DummyUmlNodeAccessException();
  }

  @Override
  public PsiElement addRangeAfter(PsiElement first, PsiElement last, PsiElement anchor) throws IncorrectOperationException {
    throw new DummyUmlNodeAccessException();
  }

  /**
   * `delete`, `checkDelete` and `deleteChildRange` do nothing, so the node and the file are left
   * as they were.
   */
  @Override
  public void delete() throws IncorrectOperationException {

  }

  @Override
  public void checkDelete() throws IncorrectOperationException {

  }

  @Override
  public void deleteChildRange(PsiElement first, PsiElement last) throws IncorrectOperationException {

  }

  @Override
  public PsiElement replace(@NotNull PsiElement newElement) throws IncorrectOperationException {
    throw new DummyUmlNodeAccessException();
  }

  /**
   * Reports the node as valid regardless of the file's state; there is no tree behind this node
   * that could be invalidated.
   */
  @Override
  public boolean isValid() {
    return true;
  }

  @Override
  public boolean isWritable() {
    throw new DummyUmlNodeAccessException();
  }

  @Override
  public PsiReference getReference() {
    throw new DummyUmlNodeAccessException();
  }

  /**
   * Empty, so reference searches find nothing here, whereas `getReference` throws.
   */
  @NotNull
  @Override
  public PsiReference[] getReferences() {
    return new PsiReference[0];
  }

  @Override
  public <T> T getCopyableUserData(Key<T> key) {
    throw new DummyUmlNodeAccessException();
  }

  @Override
  public <T> void putCopyableUserData(Key<T> key, @Nullable T value) {

  }

  @Override
  public boolean processDeclarations(@NotNull PsiScopeProcessor processor, @NotNull ResolveState state, @Nullable PsiElement lastParent, @NotNull PsiElement place) {
    throw new DummyUmlNodeAccessException();
  }

  @Override
  public PsiElement getContext() {
    throw new DummyUmlNodeAccessException();
  }

  /**
   * Marks the node as not backed by real source text, in line with the text methods that throw.
   */
  @Override
  public boolean isPhysical() {
    return false;
  }

  @NotNull
  @Override
  public GlobalSearchScope getResolveScope() {
    throw new DummyUmlNodeAccessException();
  }

  @NotNull
  @Override
  public SearchScope getUseScope() {
    throw new DummyUmlNodeAccessException();
  }

  @Override
  public ASTNode getNode() {
    throw new DummyUmlNodeAccessException();
  }

  @Override
  public boolean isEquivalentTo(PsiElement another) {
    throw new DummyUmlNodeAccessException();
  }

  /**
   * The same class icon is returned for every flag combination.
   */
  @Override
  public Icon getIcon(@Iconable.IconFlags int flags) {
    return PlatformIcons.CLASS_ICON;
  }

  @Override
  public PyDecoratorList getDecoratorList() {
    throw new DummyUmlNodeAccessException();
  }

  /**
   * Always null, and `putUserData` and `putCopyableUserData` discard their value, so data attached
   * to this node cannot be read back.
   */
  @Override
  public <T> T getUserData(@NotNull Key<T> key) {
    return null;
  }

  @Override
  public <T> void putUserData(@NotNull Key<T> key, @Nullable T value) {

  }

  /**
   * Subclasses `IncorrectOperationException`, so existing catch blocks for that type also catch
   * calls that this node refuses. Its constructor is package-private, so only code in this package
   * creates it.
   */
  public static class DummyUmlNodeAccessException extends IncorrectOperationException {
    DummyUmlNodeAccessException() {
      super("This method of a Dummy node is can't be accessed");
    }
  }
}
