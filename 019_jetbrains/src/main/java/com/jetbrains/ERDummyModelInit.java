/*
 * Stands in for a whole module as a PyClass node in a diagram, where no real Python class exists.
 * An instance is built from a Module, caches that module's project, and can later be given a
 * directory through setElement; ERUmlElementManager.findInDataContext creates it and attaches that
 * directory. A small set of members answer with fixed or cached values: the "#"-prefixed name, the
 * project, validity, an empty reference array, null user data, and no-op visitor, delete and
 * user-data calls. Any other PSI or Python class query throws DummyUmlNodeAccessException, so code
 * handling diagram nodes must check for this type before asking for class contents.
 */
package com.jetbrains;

import com.intellij.lang.ASTNode;
import com.intellij.lang.Language;
import com.intellij.navigation.ItemPresentation;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Iconable;
import com.intellij.openapi.util.Key;
import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiDirectory;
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
import com.intellij.util.Processor;
import com.jetbrains.python.psi.Property;
import com.jetbrains.python.psi.PyArgumentList;
import com.jetbrains.python.psi.PyClass;
import com.jetbrains.python.psi.PyClassRef;
import com.jetbrains.python.psi.PyDecoratorList;
import com.jetbrains.python.psi.PyElement;
import com.jetbrains.python.psi.PyExpression;
import com.jetbrains.python.psi.PyFunction;
import com.jetbrains.python.psi.PyStatementList;
import com.jetbrains.python.psi.PyStringLiteralExpression;
import com.jetbrains.python.psi.PyTargetExpression;
import com.jetbrains.python.psi.stubs.PyClassStub;
import com.jetbrains.python.psi.types.PyType;
import com.jetbrains.python.psi.types.TypeEvalContext;

import java.util.List;

import javax.swing.Icon;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

// Placeholder diagram node standing for a whole module; most PSI methods are unsupported.
public class ERDummyModelInit implements PyClass {
  /**
   * Module this node represents; set once by the constructor and the source of both the displayed
   * name and the cached project.
   */
  private Module myModule;
  /**
   * Directory tied to the node; stays null until setElement is called, which findInDataContext
   * does with the selected directory or the directory that holds the selected file.
   */
  private PsiDirectory myElement;
  /**
   * Project read from the module at construction, so getProject can answer without any of the PSI
   * methods that throw here.
   */
  private Project myProject;

  /**
   * Returns null if setElement was never called.
   */
  public PsiDirectory getElement() {
    return myElement;
  }

  public void setElement(PsiDirectory element) {
    myElement = element;
  }

  /**
   * The module is required and read immediately, because its project is fetched right here in the
   * constructor.
   */
  public ERDummyModelInit(@NotNull Module module) {
    myModule = module;
    myProject = module.getProject();
  }

  /**
   * Thrown from methods that have no throws clause, so callers receive it as an unchecked
   * IncorrectOperationException; the package-private constructor means only code in com.jetbrains
   * can create one.
   */
  public static class DummyUmlNodeAccessException extends IncorrectOperationException {
    DummyUmlNodeAccessException() {
      super("This method of a Dummy node is can't be accessed");
    }
  }

  public Module getModule() {
    return myModule;
  }

  /**
   * Prefixes the module name with "#", so a module named core is shown as "#core";
   * ERUmlElementManager.getElementTitle builds the same text itself.
   */
  @NotNull
  public String getName() {
    return "#" + myModule.getName();
  }

  public ASTNode getNameNode() {
    throw new DummyUmlNodeAccessException();
  }

  @NotNull
  public PyStatementList getStatementList() {
    throw new DummyUmlNodeAccessException();
  }

  public PyArgumentList getSuperClassExpressionList() {
    throw new DummyUmlNodeAccessException();
  }

  @NotNull
  public PyExpression[] getSuperClassExpressions() {
    throw new DummyUmlNodeAccessException();
  }

  @NotNull
  public PsiElement[] getSuperClassElements() {
    throw new DummyUmlNodeAccessException();
  }

  @NotNull
  public PyClass[] getSuperClasses() {
    throw new DummyUmlNodeAccessException();
  }

  @NotNull
  public PyFunction[] getMethods() {
    throw new DummyUmlNodeAccessException();
  }

  public PyFunction findMethodByName(@Nullable @NonNls String name, boolean inherited) {
    throw new DummyUmlNodeAccessException();
  }

  public PyFunction findInitOrNew(boolean inherited) {
    throw new DummyUmlNodeAccessException();
  }

  public Property findProperty(@NotNull String name) {
    throw new DummyUmlNodeAccessException();
  }

  /**
   * Like the other class-content queries, this throws instead of reporting zero methods, so a
   * caller cannot treat the dummy as an empty class.
   */
  public boolean visitMethods(Processor<PyFunction> processor, boolean inherited) {
    throw new DummyUmlNodeAccessException();
  }

  public boolean visitClassAttributes(Processor<PyTargetExpression> processor, boolean inherited) {
    throw new DummyUmlNodeAccessException();
  }

  public List<PyTargetExpression> getClassAttributes() {
    throw new DummyUmlNodeAccessException();
  }

  public PyTargetExpression findClassAttribute(@NotNull String name, boolean inherited) {
    throw new DummyUmlNodeAccessException();
  }

  public List<PyTargetExpression> getInstanceAttributes() {
    throw new DummyUmlNodeAccessException();
  }

  public PyTargetExpression findInstanceAttribute(String name, boolean inherited) {
    throw new DummyUmlNodeAccessException();
  }

  public PyClass[] getNestedClasses() {
    throw new DummyUmlNodeAccessException();
  }

  public PyClass findNestedClass(String name, boolean inherited) {
    throw new DummyUmlNodeAccessException();
  }

  public boolean isNewStyleClass() {
    throw new DummyUmlNodeAccessException();
  }

  public Iterable<PyClassRef> iterateAncestors() {
    throw new DummyUmlNodeAccessException();
  }

  public Iterable<PyClass> iterateAncestorClasses() {
    throw new DummyUmlNodeAccessException();
  }

  @NotNull
  public List<PyClass> getMRO() {
    throw new DummyUmlNodeAccessException();
  }

  public Property scanProperties(Processor<Property> processor, boolean inherited) {
    throw new DummyUmlNodeAccessException();
  }

  public Property findPropertyByFunction(PyFunction function) {
    throw new DummyUmlNodeAccessException();
  }

  public boolean isSubclass(PyClass parent) {
    throw new DummyUmlNodeAccessException();
  }

  public boolean isSubclass(@NotNull String superClassQName) {
    throw new DummyUmlNodeAccessException();
  }

  /**
   * Throws, which is why ERUmlElementManager.getElementTitle checks for this type before it asks
   * for a qualified name.
   */
  public String getQualifiedName() {
    throw new DummyUmlNodeAccessException();
  }

  public List<String> getSlots() {
    throw new DummyUmlNodeAccessException();
  }

  public String getDocStringValue() {
    throw new DummyUmlNodeAccessException();
  }

  /**
   * Returning true tells the scope processor to keep going, and because nothing is fed to it,
   * resolution passes over this node without finding any declarations.
   */
  public boolean processClassLevelDeclarations(@NotNull PsiScopeProcessor processor) {
    return true;
  }

  /**
   * Same as the class-level variant: processing continues, no declarations are offered, and the
   * location is ignored.
   */
  public boolean processInstanceLevelDeclarations(@NotNull PsiScopeProcessor processor,
                                                  @Nullable PyExpression location) {
    return true;
  }

  @NotNull
  public Iterable<PyElement> iterateNames() {
    throw new DummyUmlNodeAccessException();
  }

  public PsiElement getElementNamed(String name) {
    throw new DummyUmlNodeAccessException();
  }

  public boolean mustResolveOutside() {
    throw new DummyUmlNodeAccessException();
  }

  public PyStringLiteralExpression getDocStringExpression() {
    throw new DummyUmlNodeAccessException();
  }

  public PyType getType(@NotNull TypeEvalContext context) {
    throw new DummyUmlNodeAccessException();
  }

  public ItemPresentation getPresentation() {
    throw new DummyUmlNodeAccessException();
  }

  public void navigate(boolean requestFocus) {
    throw new DummyUmlNodeAccessException();
  }

  public boolean canNavigate() {
    throw new DummyUmlNodeAccessException();
  }

  public boolean canNavigateToSource() {
    throw new DummyUmlNodeAccessException();
  }

  public PsiElement getNameIdentifier() {
    throw new DummyUmlNodeAccessException();
  }

  public PsiElement setName(@NonNls @NotNull String name) throws IncorrectOperationException {
    throw new DummyUmlNodeAccessException();
  }

  public IStubElementType getElementType() {
    throw new DummyUmlNodeAccessException();
  }

  public PyClassStub getStub() {
    throw new DummyUmlNodeAccessException();
  }

  /**
   * Returns the project cached by the constructor, so it never throws, even though most other PSI
   * accessors here do.
   */
  @NotNull
  public Project getProject() throws PsiInvalidElementAccessException {
    return myProject;
  }

  @NotNull
  public Language getLanguage() {
    throw new DummyUmlNodeAccessException();
  }

  public PsiManager getManager() {
    throw new DummyUmlNodeAccessException();
  }

  @NotNull
  public PsiElement[] getChildren() {
    throw new DummyUmlNodeAccessException();
  }

  public PsiElement getParent() {
    throw new DummyUmlNodeAccessException();
  }

  public PsiElement getFirstChild() {
    throw new DummyUmlNodeAccessException();
  }

  public PsiElement getLastChild() {
    throw new DummyUmlNodeAccessException();
  }

  public PsiElement getNextSibling() {
    throw new DummyUmlNodeAccessException();
  }

  public PsiElement getPrevSibling() {
    throw new DummyUmlNodeAccessException();
  }

  /**
   * The node has no backing file, so callers get null here rather than an exception.
   */
  public PsiFile getContainingFile() throws PsiInvalidElementAccessException {
    return null;
  }

  public TextRange getTextRange() {
    throw new DummyUmlNodeAccessException();
  }

  public int getStartOffsetInParent() {
    throw new DummyUmlNodeAccessException();
  }

  public int getTextLength() {
    throw new DummyUmlNodeAccessException();
  }

  public PsiElement findElementAt(int offset) {
    throw new DummyUmlNodeAccessException();
  }

  public PsiReference findReferenceAt(int offset) {
    throw new DummyUmlNodeAccessException();
  }

  public int getTextOffset() {
    throw new DummyUmlNodeAccessException();
  }

  public String getText() {
    throw new DummyUmlNodeAccessException();
  }

  @NotNull
  public char[] textToCharArray() {
    throw new DummyUmlNodeAccessException();
  }

  public PsiElement getNavigationElement() {
    throw new DummyUmlNodeAccessException();
  }

  public PsiElement getOriginalElement() {
    throw new DummyUmlNodeAccessException();
  }

  public boolean textMatches(@NotNull @NonNls CharSequence text) {
    throw new DummyUmlNodeAccessException();
  }

  public boolean textMatches(@NotNull PsiElement element) {
    throw new DummyUmlNodeAccessException();
  }

  public boolean textContains(char c) {
    throw new DummyUmlNodeAccessException();
  }

  /**
   * Does nothing, so a visitor passed in never sees this node.
   */
  public void accept(@NotNull PsiElementVisitor visitor) {

  }

  /**
   * The node has no children, so visitors are not called.
   */
  public void acceptChildren(@NotNull PsiElementVisitor visitor) {

  }

  public PsiElement copy() {
    throw new DummyUmlNodeAccessException();
  }

  public PsiElement add(@NotNull PsiElement element) throws IncorrectOperationException {
    throw new DummyUmlNodeAccessException();
  }

  public PsiElement addBefore(@NotNull PsiElement element, @Nullable PsiElement anchor) throws IncorrectOperationException {
    throw new DummyUmlNodeAccessException();
  }

  public PsiElement addAfter(@NotNull PsiElement element, @Nullable PsiElement anchor) throws IncorrectOperationException {
    throw new DummyUmlNodeAccessException();
  }

  /**
   * Accepts any element without complaint, even though add itself throws.
   */
  public void checkAdd(@NotNull PsiElement element) throws IncorrectOperationException {

  }

  public PsiElement addRange(PsiElement first, PsiElement last) throws IncorrectOperationException {
    throw new DummyUmlNodeAccessException();
  }

  public PsiElement addRangeBefore(@NotNull PsiElement first, @NotNull PsiElement last, PsiElement anchor) throws IncorrectOperationException {
    throw new DummyUmlNodeAccessException();
  }

  public PsiElement addRangeAfter(PsiElement first, PsiElement last, PsiElement anchor) throws IncorrectOperationException {
    throw new DummyUmlNodeAccessException();
  }

  /**
   * Deleting the node is silently ignored; the module and its directory are left as they are.
   */
  public void delete() throws IncorrectOperationException {

  }

  public void checkDelete() throws IncorrectOperationException {

  }

  public void deleteChildRange(PsiElement first, PsiElement last) throws IncorrectOperationException {

  }

  public PsiElement replace(@NotNull PsiElement newElement) throws IncorrectOperationException {
    throw new DummyUmlNodeAccessException();
  }

  /**
   * Always reports the node as valid, whatever state the module is in.
   */
  public boolean isValid() {
    return true;
  }

  public boolean isWritable() {
    throw new DummyUmlNodeAccessException();
  }

  public PsiReference getReference() {
    throw new DummyUmlNodeAccessException();
  }

  @NotNull
  public PsiReference[] getReferences() {
    // Returns a new empty array to honour the @NotNull contract, where getReference throws
    // instead.
    return new PsiReference[0];
  }

  public <T> T getCopyableUserData(Key<T> key) {
    throw new DummyUmlNodeAccessException();
  }

  /**
   * The value is discarded, so a later getCopyableUserData call still throws rather than returning
   * it.
   */
  public <T> void putCopyableUserData(Key<T> key, @Nullable T value) {

  }

  public boolean processDeclarations(@NotNull PsiScopeProcessor processor, @NotNull ResolveState state, @Nullable PsiElement lastParent, @NotNull PsiElement place) {
    throw new DummyUmlNodeAccessException();
  }

  public PsiElement getContext() {
    throw new DummyUmlNodeAccessException();
  }

  public boolean isPhysical() {
    throw new DummyUmlNodeAccessException();
  }

  @NotNull
  public GlobalSearchScope getResolveScope() {
    throw new DummyUmlNodeAccessException();
  }

  @NotNull
  public SearchScope getUseScope() {
    throw new DummyUmlNodeAccessException();
  }

  public ASTNode getNode() {
    throw new DummyUmlNodeAccessException();
  }

  public boolean isEquivalentTo(PsiElement another) {
    throw new DummyUmlNodeAccessException();
  }

  /**
   * Icons are not provided by the node; asking for one throws.
   */
  public Icon getIcon(@Iconable.IconFlags int flags) {
    throw new DummyUmlNodeAccessException();
  }

  public PyDecoratorList getDecoratorList() {
    throw new DummyUmlNodeAccessException();
  }

  /**
   * Always null, because putUserData keeps nothing, so every key reads as unset.
   */
  public <T> T getUserData(@NotNull Key<T> key) {
    return null;
  }

  public <T> void putUserData(@NotNull Key<T> key, @Nullable T value) {

  }
}
