/*
 * Builds an entity-relationship diagram of SQLAlchemy model classes found in a project's Python
 * model files. The constructor runs init, which gathers candidate files, keeps the Python files
 * that are project content and not library classes, and finds the declarative base name. It then
 * adds a node for each top-level class that names that base as a superclass. calculateRelations
 * later walks the nodes and asks getRelation for each of three relationship kinds. addEdges turns
 * each result into an edge, adding a node for any target class that has none yet.
 */
package com.jetbrains.sqlalchemy.uml;

import com.intellij.diagram.DiagramNode;
import com.intellij.diagram.DiagramProvider;
import com.intellij.diagram.DiagramRelationshipInfo;
import com.intellij.openapi.module.ModuleManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.roots.ProjectRootManager;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiDirectory;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiManager;
import com.intellij.psi.search.FilenameIndex;
import com.intellij.psi.search.GlobalSearchScope;
import com.intellij.util.containers.hash.HashMap;
import com.jetbrains.ERDiagramModel;
import com.jetbrains.ERDiagramNode;
import com.jetbrains.ERDummyModelInit;
import com.jetbrains.ERUmlRelationships;
import com.jetbrains.django.util.DjangoUtil;
import com.jetbrains.python.psi.PyAssignmentStatement;
import com.jetbrains.python.psi.PyCallExpression;
import com.jetbrains.python.psi.PyClass;
import com.jetbrains.python.psi.PyExpression;
import com.jetbrains.python.psi.PyFile;
import com.jetbrains.python.psi.PyKeywordArgument;
import com.jetbrains.python.psi.PyStatement;
import com.jetbrains.python.psi.PyStringLiteralExpression;
import com.jetbrains.python.psi.PyTargetExpression;
import com.jetbrains.python.psi.PyUtil;
import com.jetbrains.python.psi.impl.PyQualifiedName;
import com.jetbrains.python.uml.PyDiagramNode;
import com.jetbrains.python.uml.PyUmlEdge;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

public class AlchemyDiagramModel extends ERDiagramModel {
  /**
   * Maps string `__tablename__` values to their classes; it is static, so it is shared by every
   * model instance, and a later class with the same table name replaces the earlier entry.
   */
  private static Map<String, PyClass> tableNameToClass = new HashMap<String, PyClass>();

  /**
   * Runs init with the same project and element once the base class has been set up with the
   * SQLAlchemy provider.
   */
  public AlchemyDiagramModel(final Project project, PyClass element) {
    super(project, element, AlchemyUmlDiagramProvider.getInstance());
    init(project, element);
  }

  @Override
  protected void init(Project project, PyClass element) {
    // A null project leaves the model with no nodes.
    if (project == null) {
      return;
    }
    List<PyFile> models = new ArrayList<PyFile>();

    List<PsiFile> files = new ArrayList<PsiFile>();
    // When the element is a dummy init wrapper with a wrapped element, that element's files are
    // the first candidates.
    if (element instanceof ERDummyModelInit && (((ERDummyModelInit)element).getElement() != null)) {
      Collections.addAll(files, ((ERDummyModelInit)element).getElement().getFiles());
    }
    // Only the roots of the first module are searched for a "models" directory.
    VirtualFile modelDir = PyUtil.findInRoots(ModuleManager.getInstance(project).getModules()[0], "models");
    if (modelDir != null) {
      PsiDirectory dir = PsiManager.getInstance(project).findDirectory(modelDir);
      if (dir != null) {
        Collections.addAll(files, dir.getFiles());
      }
    }
    // Candidates are appended without removing duplicates, so a models.py inside the models
    // directory can be listed twice.
    Collections.addAll(files, FilenameIndex.getFilesByName(project, "models.py", GlobalSearchScope.projectScope(project)));
    Collections.addAll(files, FilenameIndex.getFilesByName(project, "model.py", GlobalSearchScope.projectScope(project)));
    for (PsiFile file : files) {
      VirtualFile virtualFile = file.getVirtualFile();
      if (virtualFile != null && ProjectRootManager.getInstance(project).getFileIndex().isInContent(virtualFile) &&
          !ProjectRootManager.getInstance(project).getFileIndex().isInLibraryClasses(virtualFile) && file instanceof PyFile) {
        models.add((PyFile)file);
      }
    }

    String modelClassName = null;
    for (final PyFile file : models) {
      List<PyStatement> statements = file.getStatements();
      // The label is on the per-file statement loop, so breaking leaves only the current file;
      // later files are still scanned and overwrite modelClassName, so the last file with a match
      // decides.
      outer:
      for (PyStatement statement : statements) {
        if (statement instanceof PyAssignmentStatement) {
          PyExpression assignedValue = ((PyAssignmentStatement)statement).getAssignedValue();
          if (assignedValue instanceof PyCallExpression) {
            PyExpression callee = ((PyCallExpression)assignedValue).getCallee();
            if (callee != null) {
              // Callee text is compared exactly: `Base = declarative_base()` gives "Base", but a
              // qualified call such as `ext.declarative_base()` does not match.
              if ("declarative_base".equals(callee.getText())) {
                modelClassName = ((PyAssignmentStatement)statement).getLeftHandSideExpression().getText();
                break outer;
              }
              else if ("SQLAlchemy".equals(callee.getText())) {
                // A Flask-style `db = SQLAlchemy(app)` makes the base name "db.Model", which is
                // how such classes spell their superclass.
                modelClassName = ((PyAssignmentStatement)statement).getLeftHandSideExpression().getText() + ".Model";
                break outer;
              }

            }
          }
        }
      }
    }

    if (modelClassName != null) {
      for (final PyFile file : models) {
        List<PyClass> classes = file.getTopLevelClasses();
        for (PyClass pyClass : classes) {
          PyExpression[] superClassExpressions = pyClass.getSuperClassExpressions();
          l1:
          for (PyExpression e : superClassExpressions) {
            // The superclass text must equal the base name exactly, so `class User(Base)` matches
            // while subclasses of User or aliased bases do not.
            if ((e.getText().equals(modelClassName))) {
              myNodes.add(new PyDiagramNode(pyClass));
              PyTargetExpression tableName = pyClass.findClassAttribute("__tablename__", false);
              if (tableName != null) {
                PyExpression assignedValue = tableName.findAssignedValue();
                if (assignedValue instanceof PyStringLiteralExpression) {
                  tableNameToClass.put(((PyStringLiteralExpression)assignedValue).getStringValue(), pyClass);
                  // The loop ends only after a string table name has been recorded; otherwise it
                  // goes on through the remaining superclass expressions.
                  break l1;
                }
              }

            }
          }
        }
      }
    }
  }


  @Override
  protected void calculateRelations() {
    for (DiagramNode<PyClass> fromNode : myNodes) {
      PyClass fromClass = fromNode.getIdentifyingElement();
      Map<PyClass, String> res = getRelation(fromClass, "ManyToOne");
      addEdges(fromNode, res, "ManyToOne", AlchemyUmlDiagramProvider.getInstance());
      res = getRelation(fromClass, "OneToOne");
      addEdges(fromNode, res, "OneToOne", AlchemyUmlDiagramProvider.getInstance());
      res = getRelation(fromClass, "ManyToMany");
      addEdges(fromNode, res, "ManyToMany", AlchemyUmlDiagramProvider.getInstance());
    }
  }

  /**
   * Scans class attributes assigned from a call named relationship or relation and returns a map
   * from each resolved target class to the text of its secondary argument, or "" when there is
   * none.
   */
  public Map<PyClass, String> getRelation(@NotNull PyClass pyClass, @NotNull String type) {
    Map<PyClass, String> result = new HashMap<PyClass, String>();

    List<PyTargetExpression> classAttributes = pyClass.getClassAttributes();
    for (PyTargetExpression expression : classAttributes) {
      PyQualifiedName calleeQName = expression.getCalleeName();
      if (calleeQName != null &&
          ("relationship".equals(calleeQName.getLastComponent()) || "relation".equals(calleeQName.getLastComponent()))) {
        PyCallExpression initCall = (PyCallExpression)expression.findAssignedValue();
        assert initCall != null;
        // The target is read only when the first positional argument, or the keyword "argument",
        // is a string literal; a bare class reference leaves toClass null and the attribute is
        // skipped.
        PyStringLiteralExpression toClass =
          (PyStringLiteralExpression)initCall.getArgument(0, "argument", PyStringLiteralExpression.class);

        PyExpression[] arguments = initCall.getArguments();
        boolean uselist = true;
        PyExpression backref = null;
        PyExpression secondary = initCall.getKeywordArgument("secondary");
        // The secondary text becomes the edge label, e.g. secondary=association_table gives
        // "association_table".
        String through = secondary == null ? "" : secondary.getText();
        for (PyExpression argument : arguments) {
          // Only the literal text False turns uselist off; any other expression leaves it true.
          if ((argument instanceof PyKeywordArgument) && (((PyKeywordArgument)argument).getKeyword()).equals("uselist") &&
              ((PyKeywordArgument)argument).getValueExpression().getText().equals("False")) {
            uselist = false;
          }
          if ((argument instanceof PyKeywordArgument) && (((PyKeywordArgument)argument).getKeyword()).equals("backref")) {
            backref = ((PyKeywordArgument)argument).getValueExpression();
          }
        }

        // A backref built with backref(..., uselist=False) also makes the relation single-valued,
        // whereas a plain string backref changes nothing.
        if (uselist && backref != null && (backref instanceof PyCallExpression) &&
            ((PyCallExpression)backref).getCallee().getText().equals("backref")) {
          PyExpression[] backRefArguments = ((PyCallExpression)backref).getArguments();
          for (PyExpression argument : backRefArguments) {
            if ((argument instanceof PyKeywordArgument) && (((PyKeywordArgument)argument).getKeyword()).equals("uselist") &&
                ((PyKeywordArgument)argument).getValueExpression().getText().equals("False")) {
              uselist = false;
            }
          }
        }

        // Example: relationship("Address") counts as ManyToOne, adding uselist=False makes it
        // OneToOne, and any secondary makes it ManyToMany whatever uselist says.
        if (((type.equals("ManyToOne") && uselist && secondary == null) ||
             (type.equals("OneToOne") && !uselist && secondary == null) ||
             (type.equals("ManyToMany") && secondary != null)) && toClass != null) {
          String fkModelName = toClass.getStringValue();
          PyQualifiedName name = PyQualifiedName.fromDottedString(fkModelName);
          PsiFile file = null;
          // A bare name like "Address" is looked up in the class's own file; "shop.Order" looks
          // for class Order in models.py of the "shop" subdirectory under the project root, and
          // middle components are ignored.
          if (name.getComponentCount() == 1) {
            file = pyClass.getContainingFile();
          }
          else {
            fkModelName = name.getLastComponent();
            List<String> components = name.getComponents();
            String applicationName = components.get(0);
            final PsiDirectory projectRoot = DjangoUtil.getProjectRoot(pyClass);
            if (projectRoot != null) {
              PsiDirectory application = projectRoot.findSubdirectory(applicationName);
              if (application != null) {
                file = application.findFile("models.py");
              }
            }
          }
          if (file instanceof PyFile) {
            PyClass aClass = ((PyFile)file).findTopLevelClass(fkModelName);
            if (aClass != null) {
              // If two attributes point to the same class, the label from the later one is kept.
              result.put(aClass, through);
            }
          }
        }
      }
    }
    return result;
  }

  @Override
  protected void addEdges(@NotNull DiagramNode<PyClass> fromNode,
                          @NotNull Map<PyClass, String> res,
                          @NotNull String relation,
                          DiagramProvider provider) {
    // A target class with no node gets a new ERDiagramNode, so edges can reach classes that init
    // did not collect.
    for (Map.Entry<PyClass, String> pyClass : res.entrySet()) {
      DiagramNode toNode = findNode(pyClass.getKey());
      if (toNode == null) {
        toNode = new ERDiagramNode(pyClass.getKey(), provider);
        myNodes.add(toNode);
      }
      String label = pyClass.getValue();
      PyUmlEdge edge = new PyUmlEdge(fromNode, toNode, new ERUmlRelationships(relation, label, DiagramRelationshipInfo.NONE,
                                                                              DiagramRelationshipInfo.NONE));
      // The raw Collection cast lets the PyUmlEdge be added whatever element type myEdges
      // declares, and the contains check keeps an edge from being added twice.
      if (!myEdges.contains(edge)) {
        ((Collection)myEdges).add(edge);
      }
    }
  }

}
