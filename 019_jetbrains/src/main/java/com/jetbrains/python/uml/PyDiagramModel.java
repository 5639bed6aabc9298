/*
 * Builds the node and edge sets of a Python class diagram around one starting class. The
 * constructor first finds the `collections` module reachable from that class's file. `init` then
 * adds nodes for the class, its ancestors, their metaclasses, matching `collections` interfaces,
 * and placeholder classes for base expressions that don't resolve. Edges are added only by
 * `refreshDataModel`, which links each node to superclasses, metaclasses and interfaces that
 * already have nodes. Nodes are matched by qualified name, so edges only appear for classes added
 * before the refresh runs.
 */
package com.jetbrains.python.uml;

import com.intellij.diagram.DiagramDataModel;
import com.intellij.diagram.DiagramEdge;
import com.intellij.diagram.DiagramNode;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.ModificationTracker;
import com.intellij.psi.PsiDirectory;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiManager;
import com.intellij.psi.util.PsiModificationTracker;
import com.intellij.util.containers.hash.HashSet;
import com.jetbrains.python.PyNames;
import com.jetbrains.python.psi.LanguageLevel;
import com.jetbrains.python.psi.PyClass;
import com.jetbrains.python.psi.PyExpression;
import com.jetbrains.python.psi.PyFile;
import com.jetbrains.python.psi.PyUtil;
import com.jetbrains.python.psi.impl.PyQualifiedName;
import com.jetbrains.python.psi.resolve.ResolveImportUtil;
import com.jetbrains.python.psi.types.PyABCUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PyDiagramModel extends DiagramDataModel<PyClass> {
  private final HashSet<DiagramNode<PyClass>> myNodes = new HashSet<DiagramNode<PyClass>>();
  private final Collection<DiagramEdge<PyClass>> myEdges = new java.util.HashSet<DiagramEdge<PyClass>>();
  /**
   * Set only for Python 3 code, to the ancestor named "object"; classes with no resolved
   * superclasses get an implicit edge to it.
   */
  private PyClass myObjectClass;
  /**
   * Stays null when there is no starting class or `collections` doesn't resolve; then no interface
   * nodes or interface edges are produced.
   */
  private PyFile myCollectionsFile = null;

  private final PyClass myInitialElement;

  public PyDiagramModel(final Project project, @Nullable final PyClass element) {
    super(project, PyDiagramProvider.getInstance());
    myInitialElement = element;
    if (myInitialElement != null) {
      // A `PyFile` result is taken and ends the loop. A package directory supplies its
      // `__init__.py` but the loop goes on, so a later `PyFile` can still replace it.
      List<PsiElement> items = ResolveImportUtil.resolveModule(PyQualifiedName.fromDottedString("collections"),
                                                               element.getContainingFile(), false, 0);
      for (PsiElement item : items) {
        if (item instanceof PyFile) {
          myCollectionsFile = (PyFile)item;
          break;
        }
        if (item instanceof PsiDirectory) {
          myCollectionsFile = (PyFile)((PsiDirectory)item).findFile("__init__.py");
        }
      }
    }
    myNodes.clear();
    myEdges.clear();
    if ((myInitialElement != null) && myInitialElement.isValid()) {
      // For a `PyDummyFileClass`, each nested class is seeded on its own and the wrapper gets no
      // node.
      if (myInitialElement instanceof PyDummyFileClass) {
        for (PyClass cl : myInitialElement.getNestedClasses()) {
          init(cl);
        }
      }
      else {
        init(myInitialElement);
      }
    }
  }

  private void init(@NotNull final PyClass element) {
    final Project project = element.getProject();
    final PyFile file = (PyFile)element.getContainingFile();
    // Holds the names that already have nodes, so each unresolved base expression yields one
    // placeholder; for `class A(B, Missing)` with only B resolving, only "Missing" becomes a
    // `PythonDummyClass`.
    final Set<String> names = new HashSet<String>();
    myNodes.add(new PyDiagramNode(element));
    names.add(element.getName());

    addInterfaces(element);

    PyClass metaClass = PyUtil.getMetaClass(element);
    if (metaClass != null) {
      myNodes.add(new PyDiagramNode(metaClass));
      names.add(metaClass.getName());
    }

    Iterable<PyClass> superClasses = element.iterateAncestorClasses();
    for (PyClass aClass : superClasses) {
      // Ancestors with this name get no node, interfaces or metaclass, but the "object" check
      // below still sees them.
      if (!"___Classobj".equals(aClass.getName())) {
        myNodes.add(new PyDiagramNode(aClass));
        names.add(aClass.getName());

        addInterfaces(aClass);

        metaClass = PyUtil.getMetaClass(aClass);
        if (metaClass != null) {
          myNodes.add(new PyDiagramNode(metaClass));
          names.add(metaClass.getName());
        }
      }
      // The language level of the starting class decides this, so on Python 2 `myObjectClass` is
      // never set and no implicit object edges are drawn.
      if (LanguageLevel.forElement(element).isPy3K() && "object".equals(aClass.getName())) {
        myObjectClass = aClass;
      }
    }

    PyExpression[] classExpressions = element.getSuperClassExpressions();
    for (PyExpression e : classExpressions) {
      String name = e.getName();
      // Base expressions with no name are skipped.
      if (!names.contains(name) && name != null) {
        myNodes.add(new PyDiagramNode(new PythonDummyClass(name, project, file)));
        names.add(name);
      }
    }
  }

  /**
   * Adds a node for each builtin interface name the class is an ABC subclass of, resolved inside
   * the `collections` file. A class is not linked to its own name, and the method does nothing
   * without a `collections` file.
   */
  private void addInterfaces(@NotNull final PyClass element) {
    for (String name : PyNames.BuiltinInterfaces) {
      if (PyABCUtil.isSubclass(element, name, false) && !name.equals(element.getName()) && myCollectionsFile != null) {
        // interface
        PsiElement aClass = ResolveImportUtil.resolveChild(myCollectionsFile, name, myCollectionsFile, false, false);
        if (aClass instanceof PyClass) {
          myNodes.add(new PyDiagramNode((PyClass)aClass));
        }
      }

    }
  }

  @NotNull
  public Collection<DiagramNode<PyClass>> getNodes() {
    return myNodes;
  }

  @NotNull
  public Collection<DiagramEdge<PyClass>> getEdges() {
    return myEdges;
  }

  @NotNull
  public String getNodeName(@NotNull DiagramNode<PyClass> node) {
    final String name = node.getIdentifyingElement().getName();
    return name == null ? "" : name;
  }

  @Override
  public DiagramNode<PyClass> addElement(@NotNull PyClass element) {
    // Returns null, adding nothing, when a node with the same qualified name exists. Classes with
    // a null qualified name never count as drawn.
    if (isAlreadyDrawn(element)) {
      return null;
    }
    final PyDiagramNode node = new PyDiagramNode(element);
    if (!myNodes.contains(node)) {
      myNodes.add(node);
    }
    return node;
  }

  /**
   * Linear scan of all nodes, comparing qualified names; both must be non-null to match.
   */
  private boolean isAlreadyDrawn(final PyClass element) {
    if (element != null) {
      final String elementFQN = element.getQualifiedName();
      for (DiagramNode<PyClass> node : myNodes) {
        PyClass container = node.getIdentifyingElement();
        String nodeFQN = container.getQualifiedName();
        if (elementFQN != null && nodeFQN != null && elementFQN.equals(nodeFQN)) {
          return true;
        }
      }
    }
    return false;
  }

  public void removeNode(DiagramNode<PyClass> node) {
    removeElement(node.getIdentifyingElement());
  }


  private void removeElement(final PyClass element) {
    final DiagramNode deleted = findNode(element);
    if (deleted != null) {
      // Matching edges are gathered first and removed afterwards, because removing from `myEdges`
      // while iterating it would fail.
      Collection<DiagramEdge> edges = new ArrayList<DiagramEdge>();
      for (DiagramEdge edge : myEdges) {
        if (edge.getTarget().equals(deleted) || edge.getSource().equals(deleted)) {
          edges.add(edge);
        }
      }
      myEdges.removeAll(edges);
      myNodes.remove(deleted);
    }
  }

  /**
   * Returns the first node whose class has the same non-null qualified name, so classes sharing a
   * qualified name map to one node.
   */
  @Nullable
  private DiagramNode findNode(final PyClass element) {
    if (element == null) {
      return null;
    }
    final String elementFQN = element.getQualifiedName();
    for (DiagramNode<PyClass> node : myNodes) {
      PyClass container = node.getIdentifyingElement();
      String fqn = container.getQualifiedName();
      if (elementFQN != null && elementFQN.equals(fqn)) {
        return node;
      }
    }
    return null;
  }

  @Nullable
  private DiagramNode findNode(@Nullable final String elementFQN) {
    for (DiagramNode<PyClass> node : myNodes) {
      PyClass container = node.getIdentifyingElement();
      String fqn = container.getQualifiedName();
      if (elementFQN != null && elementFQN.equals(fqn)) {
        return node;
      }
    }
    return null;
  }

  public void refreshDataModel() {
    for (DiagramNode<PyClass> node : myNodes) {
      PyClass aClass = node.getIdentifyingElement();
      // A node named after a builtin interface gets no edges at all: a true result skips the
      // metaclass and interface steps.
      if (addSuperclassEdges(node, aClass)) continue;

      addMetaclassEdges(node, aClass);

      addInterfaceEdges(node, aClass);
    }
  }

  private void addInterfaceEdges(DiagramNode<PyClass> node, PyClass aClass) {
    for (String name : PyNames.BuiltinInterfaces) {
      if (PyABCUtil.isSubclass(aClass, name, false) && !name.equals(aClass.getName()) && myCollectionsFile != null) {
        // interface
        PsiElement interf = ResolveImportUtil.resolveChild(myCollectionsFile, name, myCollectionsFile, false, false);
        // Interface edges are drawn only for ABCs the class matches without subclassing the
        // resolved class.
        if (interf instanceof PyClass && !aClass.isSubclass(((PyClass)interf))) {
          final DiagramNode interfaceNode = findNode((PyClass)interf);

          if (interfaceNode != null && myNodes.contains(interfaceNode)) {
            final PyUmlEdge edge = new PyUmlEdge(node, interfaceNode, PyUmlRelationships.INTERFACE);
            myEdges.add(edge);
          }
        }
      }
    }
  }

  private void addMetaclassEdges(DiagramNode<PyClass> node, PyClass aClass) {
    PyClass metaClass = PyUtil.getMetaClass(aClass);
    if (metaClass == null) return;

    final DiagramNode metaclassNode = findNode(metaClass);

    if (metaclassNode != null && myNodes.contains(metaclassNode)) {
      // The edge points from the class to its metaclass and is marked as an instance-of relation.
      final PyUmlEdge edge = new PyUmlEdge(node, metaclassNode, PyUmlRelationships.INSTANCEOF);
      myEdges.add(edge);
    }
  }

  private boolean addSuperclassEdges(DiagramNode<PyClass> node, PyClass aClass) {
    if (PyNames.BuiltinInterfaces.contains(aClass.getName())) {
      // skip collections for now
      return true;
    }

    PyClass[] superClasses = aClass.getSuperClasses();
    // Names linked through resolved superclasses, so the expression pass below adds no second edge
    // for the same base.
    Set<String> processed = new HashSet<String>();
    for (PyClass clazz : superClasses) {
      final DiagramNode superclassNode = findNode(clazz);
      if (superclassNode != null && myNodes.contains(superclassNode)) {
        final PyUmlEdge edge = new PyUmlEdge(node, superclassNode, PyUmlRelationships.SUBCLASS);
        myEdges.add(edge);
        processed.add(clazz.getName());
      }
    }
    // This second pass links bases by their expression names, which covers placeholders for bases
    // that didn't resolve to classes.
    for (PyExpression clazz : aClass.getSuperClassExpressions()) {
      String name = clazz.getName();
      final DiagramNode superclassNode = findNode(name);
      if (superclassNode != null && !processed.contains(name) && myNodes.contains(superclassNode)) {
        final PyUmlEdge edge = new PyUmlEdge(node, superclassNode, PyUmlRelationships.SUBCLASS);
        myEdges.add(edge);
        processed.add(name);
      }
    }
    // "object" itself is excluded so it gets no edge to itself.
    if (superClasses.length == 0 && myObjectClass != null && !"object".equals(aClass.getName())) {
      // implicitly inherited from object
      DiagramNode classNode = findNode(aClass);
      DiagramNode objectNode = findNode(myObjectClass);
      if (classNode != null && objectNode != null) {
        final PyUmlEdge edge = new PyUmlEdge(classNode, objectNode, PyUmlRelationships.SUBCLASS);
        myEdges.add(edge);
      }
    }
    // False lets `refreshDataModel` go on to the metaclass and interface steps.
    return false;
  }

  @NotNull
  @Override
  public ModificationTracker getModificationTracker() {
    // Diagram freshness follows the project-wide PSI modification count, so any PSI change marks
    // the model out of date.
    PsiModificationTracker modificationTracker = PsiManager.getInstance(getProject()).getModificationTracker();
    assert modificationTracker != null;
    return modificationTracker;
  }

  @Override
  public void dispose() {
  }
}
