// Stand-in for the IDE host (the Python plug-in): a Python class.
package com.jetbrains.python.psi;

import com.intellij.lang.ASTNode;
import com.intellij.navigation.ItemPresentation;
import com.intellij.openapi.util.Key;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiReference;
import com.intellij.psi.ResolveState;
import com.intellij.psi.scope.PsiScopeProcessor;
import com.intellij.psi.search.GlobalSearchScope;
import com.intellij.psi.search.SearchScope;
import com.intellij.psi.stubs.IStubElementType;
import com.intellij.util.Processor;
import com.jetbrains.python.psi.stubs.PyClassStub;
import com.jetbrains.python.psi.types.PyType;
import com.jetbrains.python.psi.types.TypeEvalContext;

import java.util.ArrayList;
import java.util.List;

/**
 * Models a Python class whose default members answer as a bare class: empty ancestors, methods and
 * nested classes, null lookups, and true from the visit and process methods. Only
 * findClassAttribute, getMethods(true) and the isSubclass checks compute anything, from
 * getClassAttributes and iterateAncestorClasses.
 */
public interface PyClass extends PyElement, PyStatement {
  String getName();

  String getQualifiedName();

  /** The ancestors, as iterateAncestorClasses gives them. */
  default List<PyClass> getAncestorClasses() {
    List<PyClass> result = new ArrayList<>();
    for (PyClass ancestor : iterateAncestorClasses()) result.add(ancestor);
    return result;
  }

  /**
   * Empty by default, so every ancestor-based default here finds nothing unless overridden; the
   * plug-in's class walks the resolved bases.
   */
  default Iterable<PyClass> iterateAncestorClasses() { return List.of(); }
  default Iterable<PyClassRef> iterateAncestors() { return List.of(); }
  default List<PyClass> getMRO() { return List.of(); }
  default PyClass[] getSuperClasses() { return new PyClass[0]; }
  default PyExpression[] getSuperClassExpressions() { return new PyExpression[0]; }
  default PsiElement[] getSuperClassElements() { return getSuperClassExpressions(); }
  default PyArgumentList getSuperClassExpressionList() { return null; }
  default boolean isSubclass(PyClass parent) { return getAncestorClasses().contains(parent); }
  default boolean isSubclass(String superClassQName) {
    for (PyClass ancestor : iterateAncestorClasses()) if (superClassQName.equals(ancestor.getQualifiedName())) return true;
    return false;
  }
  default boolean isSubclass(String superClassQName, TypeEvalContext context) { return isSubclass(superClassQName); }
  default boolean isNewStyleClass() { return true; }
  default PyFunction[] getMethods() { return new PyFunction[0]; }
  default PyFunction[] getMethods(boolean inherited) {
    if (!inherited) return getMethods();
    java.util.List<PyFunction> result = new ArrayList<>(java.util.Arrays.asList(getMethods()));
    for (PyClass ancestor : iterateAncestorClasses()) result.addAll(java.util.Arrays.asList(ancestor.getMethods()));
    return result.toArray(new PyFunction[0]);
  }
  /**
   * Always null here, even for a method the class defines, unlike the plug-in, which looks the
   * name up.
   */
  default PyFunction findMethodByName(String name, boolean inherited) { return null; }
  default PyFunction findMethodByName(String name, boolean inherited, com.jetbrains.python.psi.types.TypeEvalContext context) { return findMethodByName(name, inherited); }
  default PyFunction findInitOrNew(boolean inherited) { return null; }
  default boolean visitMethods(Processor<PyFunction> processor, boolean inherited) { return true; }
  default PyClass[] getNestedClasses() { return new PyClass[0]; }
  default PyClass findNestedClass(String name, boolean inherited) { return null; }
  default List<PyTargetExpression> getInstanceAttributes() { return List.of(); }
  default PyTargetExpression findInstanceAttribute(String name, boolean inherited) { return null; }
  /**
   * Searches only this class's own getClassAttributes and ignores inherited, unlike the plug-in.
   */
  default PyTargetExpression findClassAttribute(String name, boolean inherited) {
    for (PyTargetExpression attribute : getClassAttributes()) if (name.equals(attribute.getName())) return attribute;
    return null;
  }
  default PyTargetExpression findClassAttribute(String name, boolean inherited, com.jetbrains.python.psi.types.TypeEvalContext context) { return findClassAttribute(name, inherited); }
  default boolean visitClassAttributes(Processor<PyTargetExpression> processor, boolean inherited) { return true; }
  default List<String> getSlots() { return null; }
  default Iterable<PyElement> iterateNames() { return List.of(); }
  default PsiElement getElementNamed(String name) { return null; }
  default Property findProperty(String name) { return null; }
  default Property findPropertyByFunction(PyFunction function) { return null; }
  default Property scanProperties(Processor<Property> processor, boolean inherited) { return null; }
  default PyStatementList getStatementList() { return null; }
  default PyDecoratorList getDecoratorList() { return null; }
  default PyStringLiteralExpression getDocStringExpression() { return null; }
  default String getDocStringValue() { return null; }
  default PyType getType(TypeEvalContext context) { return null; }
  default PyClassStub getStub() { return null; }
  default IStubElementType getElementType() { return null; }
  default ASTNode getNameNode() { return null; }
  default PsiElement getNameIdentifier() { return null; }
  /**
   * Returns the class without renaming it, unlike the plug-in.
   */
  default PsiElement setName(String name) { return this; }
  default boolean mustResolveOutside() { return false; }
  default boolean processClassLevelDeclarations(PsiScopeProcessor processor) { return true; }
  default boolean processInstanceLevelDeclarations(PsiScopeProcessor processor, PyExpression location) { return true; }
  default boolean processDeclarations(PsiScopeProcessor processor, ResolveState state, PsiElement lastParent, PsiElement place) { return true; }

  // what PSI elements are, as the fake classes (modules and unresolved bases shown as classes) answer it
  default <T> T getUserData(Key<T> key) { return null; }
  default <T> void putUserData(Key<T> key, T value) { }
  default <T> T getCopyableUserData(Key<T> key) { return null; }
  default <T> void putCopyableUserData(Key<T> key, T value) { }
  default GlobalSearchScope getResolveScope() { return null; }
  default SearchScope getUseScope() { return null; }
  default ItemPresentation getPresentation() { return null; }
  default PsiElement getNavigationElement() { return this; }
  default PsiElement getOriginalElement() { return this; }
  default PsiElement copy() { return this; }
  default PsiElement findElementAt(int offset) { return null; }
  default PsiReference findReferenceAt(int offset) { return null; }
  default boolean textMatches(CharSequence text) { return text.toString().equals(getText()); }
  default boolean textMatches(PsiElement element) { return textMatches(element.getText()); }
  default boolean textContains(char c) { return getText() != null && getText().indexOf(c) >= 0; }
  default char[] textToCharArray() { return getText() == null ? new char[0] : getText().toCharArray(); }
  default boolean isPhysical() { return true; }
  default boolean isWritable() { return false; }
  default boolean isEquivalentTo(PsiElement another) { return this == another; }
  default void checkAdd(PsiElement element) { }
  default void checkDelete() { }
  default void deleteChildRange(PsiElement first, PsiElement last) { }
  default PsiElement addRange(PsiElement first, PsiElement last) { return null; }
  default PsiElement addRangeBefore(PsiElement first, PsiElement last, PsiElement anchor) { return null; }
  default PsiElement addRangeAfter(PsiElement first, PsiElement last, PsiElement anchor) { return null; }
  default void navigate(boolean requestFocus) { }
  default boolean canNavigate() { return false; }
  default boolean canNavigateToSource() { return false; }

  List<PyTargetExpression> getClassAttributes();

  default Property findProperty(String name, boolean inherited) {
    return null;
  }
}
