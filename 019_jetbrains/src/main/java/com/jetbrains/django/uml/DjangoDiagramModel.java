/*
 * Builds the entity-relationship diagram model for Django models and records reverse relation
 * fields for the element manager to show. init gathers models.py files, keeps those in project
 * content but not in library sources, and adds a node for each top-level class that descends from
 * a Django model. calculateRelations then scans each node's class attributes three times, once per
 * relation field kind, adding labelled edges. Each scan also fills the static additionalFields map
 * with the reverse accessor every target model gains. Because that map is static, all model
 * instances share it, and init clears it before rebuilding.
 */
package com.jetbrains.django.uml;

import com.intellij.diagram.DiagramNode;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.roots.ProjectRootManager;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiDirectory;
import com.intellij.psi.PsiFile;
import com.intellij.psi.search.FilenameIndex;
import com.intellij.psi.search.GlobalSearchScope;
import com.intellij.util.containers.hash.HashMap;
import com.jetbrains.ERDiagramModel;
import com.jetbrains.ERDummyModelInit;
import com.jetbrains.django.facet.DjangoFacet;
import com.jetbrains.django.model.DjangoModel;
import com.jetbrains.django.util.DjangoUtil;
import com.jetbrains.python.psi.PyCallExpression;
import com.jetbrains.python.psi.PyClass;
import com.jetbrains.python.psi.PyExpression;
import com.jetbrains.python.psi.PyFile;
import com.jetbrains.python.psi.PyReferenceExpression;
import com.jetbrains.python.psi.PyStringLiteralExpression;
import com.jetbrains.python.psi.PyTargetExpression;
import com.jetbrains.python.psi.impl.PyCallExpressionHelper;
import com.jetbrains.python.psi.impl.PyQualifiedName;
import com.jetbrains.python.psi.types.PyClassType;
import com.jetbrains.python.psi.types.PyReturnTypeReference;
import com.jetbrains.python.psi.types.PyType;
import com.jetbrains.python.psi.types.TypeEvalContext;
import com.jetbrains.python.uml.PyDiagramNode;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

public class DjangoDiagramModel extends ERDiagramModel {

    public DjangoDiagramModel(Project project, PyClass element) {
        super(project, element, DjangoUmlDiagramProvider.getInstance());
        init(project, element);
    }

    protected void init(Project project, PyClass element) {
        // Clearing comes before any early return, so reverse fields from a diagram built earlier
        // never carry over into this one, even when no Django module is found.
        additionalFields.clear();
        //get project models
        if (project == null)
            return;
        Module module = DjangoUtil.getDjangoModule(project);
        if (module == null)
            return;
        // A Django module is required, and it must carry the Django facet; otherwise the diagram
        // has no nodes.
        if (!DjangoFacet.isPresent(module))
            return;
        PsiFile[] files = null;
        List<PyFile> models = new ArrayList<PyFile>();
        // A dummy init carrying a directory narrows the search to that directory's own models.py.
        // If it has none, or there is no such directory, models.py files are looked up across the
        // whole project.
        if (element instanceof ERDummyModelInit && ((ERDummyModelInit) element).getElement() != null) {
            PsiFile file = ((ERDummyModelInit) element).getElement().findFile("models.py");
            if (file != null)
                files = new PsiFile[]{file};
            else
                files = FilenameIndex.getFilesByName(project, "models.py", GlobalSearchScope.projectScope(project));
        } else
            files = FilenameIndex.getFilesByName(project, "models.py", GlobalSearchScope.projectScope(project));
        for (PsiFile file : files) {
            VirtualFile virtualFile = file.getVirtualFile();
            // Files must be in project content and not in library sources, so a models.py under
            // library source code is skipped.
            if (virtualFile != null && ProjectRootManager.getInstance(project).getFileIndex().isInContent(virtualFile) &&
                    !ProjectRootManager.getInstance(project).getFileIndex().isInLibrarySource(virtualFile)) {
                if (file instanceof PyFile) {
                    models.add((PyFile) file);
                }
            }
        }
        //adding nodes
        for (PyFile file : models) {
            List<PyClass> classes = file.getTopLevelClasses();
            for (PyClass aClass : classes) {
                if (DjangoModel.isDjangoModelDescendant(aClass)) {
                    myNodes.add(new PyDiagramNode(aClass));
                }
            }
        }
    }

    /**
     * Each getRelation call matches one field class, and the string passed to addEdges becomes the
     * edge's type label, e.g. a ManyToManyField adds an edge labelled ManyToMany.
     */
    protected void calculateRelations() {
        for (DiagramNode<PyClass> fromNode : myNodes) {
            final PyClass fromClass = fromNode.getIdentifyingElement();
            Map<PyClass, String> res;
            res = getRelation(fromClass, "django.db.models.fields.related.ForeignKey");
            addEdges(fromNode, res, "ForeignKey", DjangoUmlDiagramProvider.getInstance());

            res = getRelation(fromClass, "django.db.models.fields.related.OneToOneField");
            addEdges(fromNode, res, "OneToOne", DjangoUmlDiagramProvider.getInstance());

            res = getRelation(fromClass, "django.db.models.fields.related.ManyToManyField");
            addEdges(fromNode, res, "ManyToMany", DjangoUmlDiagramProvider.getInstance());
        }
    }

    /**
     * Returns a map from target class to label for every class attribute whose call resolves to
     * the field class named by type, or to a subclass of it. The label is the through argument's
     * source text, or empty. As a side effect, each matched target gets a reverse field in
     * additionalFields.
     */
    public Map<PyClass, String> getRelation(@NotNull PyClass pyClass, @NotNull String type) {
        Map<PyClass, String> result = new java.util.HashMap<PyClass, String>();
        final List<PyTargetExpression> classAttributes = pyClass.getClassAttributes();
        for (PyTargetExpression expression : classAttributes) {
            PyQualifiedName calleeQName = expression.getCalleeName();
            if (calleeQName != null) {
                PyCallExpression initCall = (PyCallExpression)expression.findAssignedValue();
                assert initCall != null;
                // Attributes whose callee resolves to no class are skipped.
                PyClass fieldClass = PyCallExpressionHelper.resolveCalleeClass(initCall);
                if (fieldClass == null) continue;
                String fieldClassQName = fieldClass.getQualifiedName();
                boolean isSuitable = type.equals(fieldClassQName);
                if (!isSuitable) {
                    // Subclasses match too, so a custom field deriving from ForeignKey is drawn as
                    // a ForeignKey, and a null ancestor maps to an empty name that never matches.
                    // Since Django's OneToOneField derives from ForeignKey, the exclusion below
                    // keeps it from also producing a ForeignKey edge.
                    for (PyClass ansector : fieldClass.iterateAncestorClasses()) {
                        String ansectorClassQName = ansector == null ? "" : ansector.getQualifiedName();
                        if (type.equals(ansectorClassQName)) {
                            // a OneToOneField is not matched through its ancestor types
                            if (!"django.db.models.fields.related.OneToOneField".equals(fieldClassQName)) {
                                isSuitable = true;
                                break;
                            }
                        }
                    }
                }
                if (isSuitable) {
                    // The target is the first positional argument or the to keyword. related_name
                    // counts only when it is a string literal; otherwise it is treated as absent.
                    PyExpression toClass = initCall.getArgument(0, "to", PyExpression.class);
                    PyExpression through = initCall.getKeywordArgument("through");
                    PyExpression relatedNameExpression = initCall.getKeywordArgument("related_name");
                    String relatedName = (relatedNameExpression instanceof PyStringLiteralExpression)? ((PyStringLiteralExpression)relatedNameExpression).getStringValue(): "";
                    String label = through == null ? "" : through.getText();

                    // A class reference is typed, and a deferred return-type reference is resolved
                    // again. A target that doesn't resolve to a class gets neither an edge nor a
                    // reverse field.
                    if (toClass instanceof PyReferenceExpression) {
                        PyReferenceExpression refClassRef = (PyReferenceExpression) toClass;
                        PyType refClassType = refClassRef.getType(TypeEvalContext.slow());
                        if (refClassType instanceof PyReturnTypeReference) {
                            refClassType = ((PyReturnTypeReference)refClassType).resolve(toClass, TypeEvalContext.fast());
                        }
                        PyClass aClass = refClassType instanceof PyClassType ? ((PyClassType)refClassType).getPyClass() : null;
                        if (aClass != null) {
                            result.put(aClass, label);
                            // A related_name of '+' suppresses the reverse field. An empty one
                            // defaults to the lower-cased source class name plus _set, e.g. a
                            // ForeignKey on Book gives its target the field book_set.
                            if (!relatedName.equals("+")) {
                                if (relatedName.isEmpty()) {
                                    String aClassName = pyClass.getName();
                                    relatedName = aClassName != null? StringUtil.toLowerCase(aClassName) + "_set": "";
                                }

                                // The map holds one entry per target class, so a later relation to
                                // the same target replaces the earlier reverse field.
                                additionalFields.put(aClass, new MyEntry<String, String>(relatedName, "QuerySet"));
                            }
                        }

                    }
                    else if (toClass instanceof PyStringLiteralExpression) {
                        // A string target names a model by name: 'self' points back at the owning
                        // class.
                        String fkModelName = ((PyStringLiteralExpression)toClass).getStringValue();
                        if (fkModelName.equals("self")) {
                            result.put(pyClass, label);
                        }
                        else {
                            // A dotted name such as 'shop.Product' is looked up as class Product
                            // in the models.py of the shop directory under the Django project
                            // root. A plain name such as 'Product' is looked up in the same file
                            // as the source class.
                            PyQualifiedName name = PyQualifiedName.fromDottedString(fkModelName);
                            PsiFile file = null;
                            if (name.getComponentCount() == 1) {
                                file = pyClass.getContainingFile();
                            }
                            else {
                                fkModelName = name.getLastComponent();
                                List<String> components = name.getComponents();
                                String applicationName = components.get(0);
                                PsiDirectory projectRoot = DjangoUtil.getProjectRoot(pyClass);
                                if (projectRoot != null) {
                                    PsiDirectory application = projectRoot.findSubdirectory(applicationName);
                                    if (application != null) {
                                        file = application.findFile("models.py");
                                    }
                                }
                            }
                            // If no models.py was found, or the class isn't at its top level, the
                            // string target adds nothing.
                            if (file instanceof PyFile) {
                                PyClass aClass = ((PyFile)file).findTopLevelClass(fkModelName);
                                if (aClass != null) {
                                    result.put(aClass, label);
                                    if (!relatedName.equals("+")) {
                                        if (relatedName.isEmpty()) {
                                            String aClassName = pyClass.getName();
                                            relatedName = aClassName != null? StringUtil.toLowerCase(aClassName) + "_set": "";
                                        }

                                        additionalFields.put(aClass, new MyEntry<String, String>(relatedName, "QuerySet"));
                                    }
                                }

                            }
                        }
                    }

                }
            }
        }
        return result;
    }

    // reverse relation fields shown on the target model's node
    public static Map<PyClass, Map.Entry> additionalFields = new HashMap<PyClass, Map.Entry>();

    /**
     * A minimal mutable map entry holding a reverse field's name and its type. It keeps Object
     * identity equality, since equals and hashCode are not overridden.
     */
    final class MyEntry<K, V> implements Map.Entry<K, V> {

        private final K key;
        private V value;

        public MyEntry(K key, V value) {
            this.key = key;
            this.value = value;
        }

        public K getKey() {
            return key;
        }

        public V getValue() {
            return value;
        }

        public V setValue(V value) {
            V old = this.value;
            this.value = value;
            return old;
        }
    }

}
