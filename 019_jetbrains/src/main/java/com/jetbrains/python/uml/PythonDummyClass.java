/*
 * Implements PyClass for a Python module, which has no class body. It holds only a display name, a
 * project and a file, and none of them changes after construction. The queries a diagram node
 * needs get empty or fixed answers: both getName and getQualifiedName return the name, getParent
 * and getContainingFile return the file, and the member, attribute, superclass and reference lists
 * are empty. Most of the other methods throw DummyUmlNodeAccessException, including those for
 * text, tree navigation, resolution and structural edits. Some write-style calls, such as delete,
 * accept, checkAdd and putUserData, silently do nothing, so callers must keep to the subset that
 * does not throw.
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

/**
 * This class represents Python module in UML hierarchy
 */
public class PythonDummyClass implements PyClass {
    /**
     * Returned unchanged by getName and getQualifiedName, so a qualified-name lookup sees this
     * plain name with no package prefix.
     */
    @NotNull
    private final String myClassName;
    /**
     * Read only by getProject.
     */
    private final Project myProject;
    /**
     * Returned as both the parent and the containing file, which ties this node into the PSI tree
     * even though it has no AST node, text range or children of its own.
     */
    private final PyFile myFile;


    /**
     * It extends IncorrectOperationException, so code that already catches that type around PSI
     * operations also catches these failures. Its constructor is package-private, so only code in
     * this package can create one.
     */
    public static class DummyUmlNodeAccessException extends IncorrectOperationException {
        DummyUmlNodeAccessException() {
            super("This method of a Dummy node is can't be accessed");
        }
    }

    /**
     * @param className name of python file
     * @param project reference to project
     * @param file reference to corresponding PsiFile
     */
    public PythonDummyClass(@NotNull final String className, @NotNull final Project project, @NotNull PyFile file) {
        // The arguments are stored as given, with no checks or changes; the name appears verbatim
        // wherever getName or getQualifiedName is shown.
        myClassName = className;
        myProject = project;
        myFile = file;
    }

    @Override
    @NotNull
    public String getName() {
        return myClassName;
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

    @Override
    @NotNull
    public PyExpression[] getSuperClassExpressions() {
        // Each call returns a new zero-length array. Code reading supertypes through this method
        // or getSuperClasses finds none, whereas iterateAncestors, iterateAncestorClasses and
        // getMRO throw instead.
        PyExpression[] expressions = new PyExpression[0];
        return expressions;
    }

    @NotNull
    public PsiElement[] getSuperClassElements() {
        throw new DummyUmlNodeAccessException();
    }

    @SuppressWarnings({"NullableProblems"})
    @Override
    @NotNull
    public PyClass[] getSuperClasses() {
        PyClass[] pcs = new PyClass[0];
        return pcs;
    }

    @Override
    @NotNull
    public PyFunction[] getMethods() {
        // With no methods, no nested classes and empty attribute lists, a member listing built
        // from these four queries comes out empty.
        PyFunction[] functions = new PyFunction[0];
        return functions;
    }

    public PyFunction findMethodByName(@Nullable @NonNls final String name, final boolean inherited) {
        // Returns null for every name, including null, and ignores the inherited flag, while the
        // related findInitOrNew and findProperty throw.
        return null;
    }

    public PyFunction findInitOrNew(final boolean inherited) {
        throw new DummyUmlNodeAccessException();
    }

    public Property findProperty(@NotNull final String name) {
        throw new DummyUmlNodeAccessException();
    }

    public boolean visitMethods(final Processor<PyFunction> processor, final boolean inherited) {
        throw new DummyUmlNodeAccessException();
    }

    public boolean visitClassAttributes(final Processor<PyTargetExpression> processor, final boolean inherited) {
        throw new DummyUmlNodeAccessException();
    }

    @Override
    public List<PyTargetExpression> getClassAttributes() {
        // Collections.emptyList is immutable, so a caller that tries to add to the returned list
        // gets UnsupportedOperationException.
        return Collections.emptyList();
    }

    @Override
    public PyTargetExpression findClassAttribute(@NotNull final String name, final boolean inherited) {
        // Returns null for every name, whether or not inherited lookups are requested.
        return null;
    }

    @Override
    public List<PyTargetExpression> getInstanceAttributes() {
        return Collections.emptyList();
    }

    public PyTargetExpression findInstanceAttribute(final String name, final boolean inherited) {
        throw new DummyUmlNodeAccessException();
    }

    @Override
    public PyClass[] getNestedClasses() {
        return new PyClass[0];
    }

    public PyClass findNestedClass(final String name, final boolean inherited) {
        throw new DummyUmlNodeAccessException();
    }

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
    public List<PyClass> getMRO() {
        throw new DummyUmlNodeAccessException();
    }

    public Property scanProperties(final Processor<Property> processor, final boolean inherited) {
        throw new DummyUmlNodeAccessException();
    }

    public Property findPropertyByFunction(final PyFunction function) {
        throw new DummyUmlNodeAccessException();
    }

    @Override
    public boolean isSubclass(final PyClass parent) {
        throw new DummyUmlNodeAccessException();
    }

    public boolean isSubclass(@NotNull final String superClassQName) {
        throw new DummyUmlNodeAccessException();
    }

    @Override
    public String getQualifiedName() {
        // Same value as getName, so simple and qualified names never differ for this node.
        return myClassName;
    }

    public List<String> getSlots() {
        throw new DummyUmlNodeAccessException();
    }

    public String getDocStringValue() {
        throw new DummyUmlNodeAccessException();
    }

    public boolean processClassLevelDeclarations(@NotNull final PsiScopeProcessor processor) {
        // Nothing is passed to the processor, and returning true follows the PsiScopeProcessor
        // convention of letting the search go on, so class-level lookups here find no declarations
        // and do not stop the search.
        return true;
    }

    public boolean processInstanceLevelDeclarations(@NotNull final PsiScopeProcessor processor, @Nullable final PyExpression location) {
        return true;
    }

    @NotNull
    public Iterable<PyElement> iterateNames() {
        throw new DummyUmlNodeAccessException();
    }

    public PsiElement getElementNamed(final String name) {
        throw new DummyUmlNodeAccessException();
    }

    public boolean mustResolveOutside() {
        throw new DummyUmlNodeAccessException();
    }

    public PyStringLiteralExpression getDocStringExpression() {
        throw new DummyUmlNodeAccessException();
    }

    public PyType getType(@NotNull final TypeEvalContext context) {
        throw new DummyUmlNodeAccessException();
    }

    public ItemPresentation getPresentation() {
        throw new DummyUmlNodeAccessException();
    }

    public void navigate(final boolean requestFocus) {
        throw new DummyUmlNodeAccessException();
    }

    public boolean canNavigate() {
        // Reporting false here and in canNavigateToSource lets callers that check first avoid
        // navigate, which throws.
        return false;
    }

    public boolean canNavigateToSource() {
        return false;
    }

    public PsiElement getNameIdentifier() {
        throw new DummyUmlNodeAccessException();
    }

    public PsiElement setName(@NonNls @NotNull final String name) throws IncorrectOperationException {
        throw new DummyUmlNodeAccessException();
    }

    public IStubElementType getElementType() {
        throw new DummyUmlNodeAccessException();
    }

    @Override
    public PyClassStub getStub() {
        throw new DummyUmlNodeAccessException();
    }

    @Override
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
        // The file is the parent, yet getChildren and the sibling and child accessors throw, so a
        // tree walk can go upward from this node but not down or sideways.
        return myFile;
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

    @Override
    public PsiFile getContainingFile() throws PsiInvalidElementAccessException {
        return myFile;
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

    public PsiElement findElementAt(final int offset) {
        throw new DummyUmlNodeAccessException();
    }

    public PsiReference findReferenceAt(final int offset) {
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

    public boolean textMatches(@NotNull @NonNls final CharSequence text) {
        throw new DummyUmlNodeAccessException();
    }

    public boolean textMatches(@NotNull final PsiElement element) {
        throw new DummyUmlNodeAccessException();
    }

    public boolean textContains(final char c) {
        throw new DummyUmlNodeAccessException();
    }

    /**
     * The visitor gets no callback at all, so a traversal that reaches this node, or asks for its
     * children, just skips it.
     */
    public void accept(@NotNull final PsiElementVisitor visitor) {
    }

    public void acceptChildren(@NotNull final PsiElementVisitor visitor) {
    }

    public PsiElement copy() {
       throw new DummyUmlNodeAccessException();
    }

    public PsiElement add(@NotNull final PsiElement element) throws IncorrectOperationException {
        throw new DummyUmlNodeAccessException();
    }

    public PsiElement addBefore(@NotNull final PsiElement element, @Nullable final PsiElement anchor) throws IncorrectOperationException {
        throw new DummyUmlNodeAccessException();
    }

    public PsiElement addAfter(@NotNull final PsiElement element, @Nullable final PsiElement anchor) throws IncorrectOperationException {
        throw new DummyUmlNodeAccessException();
    }

    /**
     * The check passes silently, but add still throws, so check-then-add code fails only at the
     * add step.
     */
    public void checkAdd(@NotNull final PsiElement element) throws IncorrectOperationException {
    }

    public PsiElement addRange(final PsiElement first, final PsiElement last) throws IncorrectOperationException {
        throw new DummyUmlNodeAccessException();
    }

    public PsiElement addRangeBefore(@NotNull final PsiElement first, @NotNull final PsiElement last, final PsiElement anchor) throws IncorrectOperationException {
        throw new DummyUmlNodeAccessException();
    }

    public PsiElement addRangeAfter(final PsiElement first, final PsiElement last, final PsiElement anchor) throws IncorrectOperationException {
        throw new DummyUmlNodeAccessException();
    }

    /**
     * Delete and deleteChildRange leave both this object and the underlying file untouched, and
     * checkDelete always passes.
     */
    public void delete() throws IncorrectOperationException {
    }

    public void checkDelete() throws IncorrectOperationException {
    }

    public void deleteChildRange(final PsiElement first, final PsiElement last) throws IncorrectOperationException {
    }

    public PsiElement replace(@NotNull final PsiElement newElement) throws IncorrectOperationException {
        throw new DummyUmlNodeAccessException();
    }

    @Override
    public boolean isValid() {
        // Returns true regardless of whether myFile is still valid.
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
        // An empty array is returned even though getReference throws, so code that enumerates
        // references sees none rather than failing.
        PsiReference[] references = new PsiReference[0];
        return references;
    }

    public <T> T getCopyableUserData(final Key<T> key) {
        throw new DummyUmlNodeAccessException();
    }

    /**
     * The value is dropped, and a later getCopyableUserData throws rather than returning it.
     */
    public <T> void putCopyableUserData(final Key<T> key, @Nullable final T value) {
    }

    public boolean processDeclarations(@NotNull final PsiScopeProcessor processor, @NotNull final ResolveState state, @Nullable final PsiElement lastParent, @NotNull final PsiElement place) {
        throw new DummyUmlNodeAccessException();
    }

    public PsiElement getContext() {
        throw new DummyUmlNodeAccessException();
    }

    public boolean isPhysical() {
        // Returns false, marking the element as non-physical.
        return false;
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

    public boolean isEquivalentTo(final PsiElement another) {
        throw new DummyUmlNodeAccessException();
    }

    public Icon getIcon(@Iconable.IconFlags final int flags) {
        // The plain class icon is used for every flag combination.
        return PlatformIcons.CLASS_ICON;
    }

    public PyDecoratorList getDecoratorList() {
        throw new DummyUmlNodeAccessException();
    }


    public <T> T getUserData(@NotNull final Key<T> key) {
        // Returns null for every key, because putUserData keeps nothing, so any data cached on
        // this element is lost and has to be recomputed on each lookup.
        return null;
    }

    public <T> void putUserData(@NotNull final Key<T> key, @Nullable final T value) {
    }

}
