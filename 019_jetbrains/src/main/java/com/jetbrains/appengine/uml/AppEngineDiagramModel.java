/*
 * Builds the entity-relationship diagram model for App Engine datastore models. init collects
 * candidate model files, keeps those inside project content and adds a node for each top-level
 * class that derives from the App Engine Model class. calculateRelations then walks those nodes
 * and adds an edge for each reference property it can resolve to a class. Edges are only drawn
 * from nodes already in myNodes, so relations depend on init having run first.
 */
package com.jetbrains.appengine.uml;

import com.intellij.diagram.DiagramNode;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.roots.ProjectRootManager;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiDirectory;
import com.intellij.psi.PsiFile;
import com.intellij.psi.search.FilenameIndex;
import com.intellij.psi.search.GlobalSearchScope;
import com.jetbrains.ERDiagramModel;
import com.jetbrains.ERDummyModelInit;
import com.jetbrains.appengine.util.AppEngineUtil;
import com.jetbrains.python.psi.PyCallExpression;
import com.jetbrains.python.psi.PyClass;
import com.jetbrains.python.psi.PyClassRef;
import com.jetbrains.python.psi.PyExpression;
import com.jetbrains.python.psi.PyFile;
import com.jetbrains.python.psi.PyReferenceExpression;
import com.jetbrains.python.psi.PyTargetExpression;
import com.jetbrains.python.psi.impl.PyQualifiedName;
import com.jetbrains.python.psi.types.PyClassType;
import com.jetbrains.python.psi.types.PyReturnTypeReference;
import com.jetbrains.python.psi.types.PyType;
import com.jetbrains.python.psi.types.TypeEvalContext;
import com.jetbrains.python.uml.PyDiagramNode;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

public class AppEngineDiagramModel extends ERDiagramModel {
    public AppEngineDiagramModel(Project project, PyClass element) {
        super(project, element, AppEngineUmlDiagramProvider.getInstance());
        // init runs here, after the superclass constructor, so myNodes is filled as part of
        // construction.
        init(project, element);
    }

    @Override
    protected void init(Project project, PyClass element) {
        //get project models
        PsiFile[] files = null;
        Module module = AppEngineUtil.getAppEngineModule(project);
        // Without an App Engine module in the project, no files are searched and the diagram stays
        // empty.
        if (module == null)
            return;
        List<PyFile> models = new ArrayList<PyFile>();
        // When the element is a dummy init carrying a directory, the search narrows to that
        // directory: its models.py, else every file in its models or model subdirectory, else the
        // same project-wide models.py search used in the other branch.
        if (element instanceof ERDummyModelInit && ((ERDummyModelInit) element).getElement() != null) {
            PsiFile file = ((ERDummyModelInit) element).getElement().findFile("models.py");
            if (file != null)
                files = new PsiFile[]{file};
            else {
                PsiDirectory directory = ((ERDummyModelInit) element).getElement().findSubdirectory("models");
                if (directory == null)
                    directory = ((ERDummyModelInit) element).getElement().findSubdirectory("model");
                if (directory != null)
                    files = directory.getFiles();
                else
                    files = FilenameIndex.getFilesByName(project, "models.py", GlobalSearchScope.projectScope(project));
            }
        } else
            files = FilenameIndex.getFilesByName(project, "models.py", GlobalSearchScope.projectScope(project));
        for (PsiFile file : files) {
            VirtualFile virtualFile = file.getVirtualFile();
            // Only files inside project content count, so matches from libraries or from outside
            // the project are dropped. Non-Python files picked up from a models directory are
            // dropped by the PyFile check.
            if (virtualFile != null && ProjectRootManager.getInstance(project).getFileIndex().isInContent(virtualFile)) {
                if (file instanceof PyFile)
                    models.add((PyFile) file);
            }
        }
        //adding nodes
        for (PyFile file : models) {
            List<PyClass> classes = file.getTopLevelClasses();
            for (PyClass aClass : classes) {
                if (isModelDescendant(aClass)) {
                    myNodes.add(new PyDiagramNode(aClass));
                }
            }
        }
    }


    /**
     * True when the class is google.appengine.ext.db.Model itself or has it anywhere among its
     * ancestors, compared by qualified name.
     */
    public static boolean isModelDescendant(@NotNull PyClass clazz) {
        final String APPENGINE_MODEL_CLASS_QNAME = "google.appengine.ext.db.Model";
        if (APPENGINE_MODEL_CLASS_QNAME.equals(clazz.getQualifiedName()))
            return true;
        for (PyClassRef ancestor : clazz.iterateAncestors()) {
            if (APPENGINE_MODEL_CLASS_QNAME.equals(ancestor.getQualifiedName())) {
                return true;
            }
        }
        return false;
    }

    @Override
    protected void calculateRelations() {
        for (DiagramNode<PyClass> fromNode : myNodes) {
            final PyClass fromClass = fromNode.getIdentifyingElement();
            Map<PyClass, String> toCLasses = getRelation(fromClass);
            // Every edge from this model class gets an empty relation type, unlike the Django
            // diagram, which labels each kind of field.
            addEdges(fromNode, toCLasses, "", AppEngineUmlDiagramProvider.getInstance());
        }
    }

    /**
     * Maps each class referenced from pyClass's class attributes to an edge label. Because the map
     * is keyed by target class, two references to the same class keep only the label of the last
     * one.
     */
    private static Map<PyClass, String> getRelation(@NotNull PyClass pyClass) {
        Map<PyClass, String> result = new HashMap<PyClass, String>();
        final List<PyTargetExpression> classAttributes = pyClass.getClassAttributes();
        for (PyTargetExpression expression : classAttributes) {
            PyQualifiedName calleeQName = expression.getCalleeName();
            if (calleeQName != null) {

                // A self-reference points back at the owning class with an empty label. The
                // continue keeps the attribute out of the ReferenceProperty branch below.
                if (calleeQName.endsWith("SelfReferenceProperty")) {
                    result.put(pyClass, "");
                    continue;
                }
                if (calleeQName.endsWith("ReferenceProperty")) {
                    PyCallExpression initCall = (PyCallExpression)expression.findAssignedValue();
                    assert initCall != null;
                    // The target class comes from the first positional argument or the
                    // reference_class keyword, e.g. ReferenceProperty(Author,
                    // collection_name='books') targets Author.
                    PyExpression toClass = initCall.getArgument(0, "reference_class", PyExpression.class);
                    if (toClass instanceof PyReferenceExpression) {
                        PyReferenceExpression refClassRef = (PyReferenceExpression) toClass;
                        PyType refClassType = refClassRef.getType(TypeEvalContext.slow());
                        // A type that is a deferred return-type reference is resolved once more,
                        // so a class reached through a call can still be found. Targets that don't
                        // resolve to a class get no edge.
                        if (refClassType instanceof PyReturnTypeReference) {
                            refClassType = ((PyReturnTypeReference)refClassType).resolve(toClass, TypeEvalContext.fast());
                        }
                        if (refClassType instanceof PyClassType && ((PyClassType)refClassType).getPyClass() != null) {
                            PyExpression collectionName = initCall.getArgument(1, "collection_name", PyExpression.class);
                            // The label is the argument's source text, so collection_name='books'
                            // yields the label 'books' with its quotes; without that argument the
                            // label is empty.
                            String label = collectionName == null ? "" : collectionName.getText();
                            result.put(((PyClassType)refClassType).getPyClass(), label);
                        }
                    }

                }
            }
        }
        return result;
    }
}
