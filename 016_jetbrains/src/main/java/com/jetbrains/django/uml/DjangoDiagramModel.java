/*
 * Builds an entity-relationship diagram of Django models for a project. init collects non-abstract
 * model classes from the project's models.py files and models/ packages. findAllClasses adds
 * classes named by a field's first or "to" argument and turns each collected class into a node.
 * calculateRelations then draws ForeignKey, OneToOne and ManyToMany edges, plus OneToOne edges to
 * concrete parent models. While targets are resolved, additionalFields records on each target
 * class a reverse-accessor entry typed QuerySet in ourAdditionalFields, which init clears at the
 * start of each build; nothing is collected unless the project has a Django module with the Django
 * facet.
 */
package com.jetbrains.django.uml;

import com.intellij.diagram.DiagramNode;
import com.intellij.diagram.DiagramProvider;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.roots.ProjectRootManager;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiDirectory;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiReference;
import com.intellij.psi.util.QualifiedName;
import com.intellij.util.Processor;
import com.intellij.util.containers.HashSet;
import com.intellij.util.containers.hash.HashMap;
import com.jetbrains.ERDiagramModel;
import com.jetbrains.ERDiagramNode;
import com.jetbrains.ERDummyModelInit;
import com.jetbrains.django.DjangoFunctionParams;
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
import com.jetbrains.python.psi.types.PyClassLikeType;
import com.jetbrains.python.psi.types.PyClassType;
import com.jetbrains.python.psi.types.PyType;
import com.jetbrains.python.psi.types.TypeEvalContext;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * @see com.jetbrains.django.uml.DjangoUmlDiagramProvider
 */
public class DjangoDiagramModel extends ERDiagramModel {

    /**
     * Used only to report, at info level, a project in which no models/ directory or models.py was
     * found.
     */
    private static final Logger LOG = Logger.getInstance("#com.jetbrains.django.uml.DjangoDiagramModel");

    /**
     * The order matters: init fills myClasses and myNodes, and calculateRelations walks myNodes to
     * attach edges, so running it first would find no nodes to connect.
     */
    public DjangoDiagramModel(final Project project, final PyClass element) {
        super(project, element, DjangoUmlDiagramProvider.getInstance());
        init(project, element);
        calculateRelations();
    }

    @Override
    protected void init(final Project project, final PyClass element) {
        // Cleared before the availability check so accessor entries from an earlier build never
        // carry over, even when this build ends up empty.
        ourAdditionalFields.clear();

        if (!isAvailable(project)) {
            return;
        }

        final List<PyFile> models = getModels(project, element);

        for (final PyFile file : models) {
            final List<PyClass> classes = file.getTopLevelClasses();
            for (final PyClass pyClass : classes) {
                if (DjangoModel.isDjangoModelDescendant(pyClass)) {
                    final PyClass meta = pyClass.findNestedClass("Meta", false);
                    // A Meta class that merely declares abstract, whatever its value, excludes the
                    // model; abstract models have no table of their own and get no node.
                    if ((meta != null) && (meta.findClassAttribute("abstract", false) != null)) {
                        continue;
                    }
                    myClasses.add(pyClass);
                }
            }
        }

        // Runs after the scan so targets of relation fields that live outside the scanned files
        // can still become nodes.
        findAllClasses();
    }

    /**
     * Narrows getFiles to Python files that are in project content and not in library sources, so
     * library models never seed the diagram; a file with no virtual file is dropped as well.
     */
    private static List<PyFile> getModels(@NotNull final Project project, @NotNull final PyClass element) {
        final List<PyFile> models = new ArrayList<>();
        final Set<PsiFile> files = getFiles(project, element);
        for (final PsiFile file : files) {
            final VirtualFile virtualFile = file.getVirtualFile();
            if ((virtualFile != null) &&
                ProjectRootManager.getInstance(project).getFileIndex().isInContent(virtualFile) &&
                !ProjectRootManager.getInstance(project).getFileIndex().isInLibrarySource(virtualFile) &&
                (file instanceof PyFile)
               ) {
                models.add((PyFile)file);
            }
        }
        return models;
    }

    /**
     * Requires a project, a module found by DjangoUtil.getDjangoModule and the Django facet on
     * that module; if any piece is missing, init leaves the diagram empty.
     */
    private static boolean isAvailable(@Nullable final Project project) {
        if (project == null) {
            return false;
        }
        final Module module = DjangoUtil.getDjangoModule(project);
        if (module == null) {
            return false;
        }
        if (!DjangoFacet.isPresent(module)) {
            return false;
        }
        return true;
    }

    /**
     * Only an ERDummyModelInit element yields files; any other PyClass gives an empty set. When
     * the dummy carries a directory, that directory's models.py and models/ contents are used
     * alone, and only if they give nothing does the search fall back to every application of the
     * dummy's module.
     */
    private static Set<PsiFile> getFiles(@NotNull final Project project, @NotNull final PyClass element) {
        final Set<PsiFile> files = new HashSet<>();
        if (!(element instanceof ERDummyModelInit)) {
            return files;
        }

        if (((ERDummyModelInit)element).getElement() != null && fillFromDirectory((ERDummyModelInit)element, files)) {
            return files;
        }

        final List<PsiDirectory> applications = DjangoUtil.getApplications(((ERDummyModelInit)element).getModule());
        for (final PsiDirectory app : applications) {
            final PsiDirectory models = app.findSubdirectory("models");
            if (models != null && models.isDirectory()) {
                Collections.addAll(files, models.getFiles());
            }
            final PsiFile modelsFile = app.findFile("models.py");
            if (modelsFile != null) {
                files.add(modelsFile);
            }
        }

        // An empty result is not an error: it is logged and init simply collects no classes.
        if (files.isEmpty()) {
            LOG.info("Failed to find any models/ or models.py in Django Project " + project.getBasePath());
        }

        return files;
    }

    /**
     * getFiles passes a fresh set, so a true result means this directory held a models.py or at
     * least one file directly inside models/.
     */
    private static boolean fillFromDirectory(@NotNull final ERDummyModelInit element, @NotNull final Set<PsiFile> files) {
        final PsiFile file = element.getElement().findFile("models.py");
        if (file != null) {
            files.add(file);
        }
        final PsiDirectory models = element.getElement().findSubdirectory("models");
        if (models != null) {
            Collections.addAll(files, models.getFiles());
        }
        if (!files.isEmpty()) {
            return true;
        }
        return false;
    }

    /**
     * Follows only plain references, so ForeignKey(Author) makes Author a node even if Author's
     * file was not scanned, while a string target such as "Author" is not followed here.
     */
    protected void findAllClasses() {
        for (final PyClass pyClass : myClasses) {
            pyClass.visitClassAttributes(new Processor<PyTargetExpression>() {
                @Override
                public boolean process(final PyTargetExpression expression) {
                    final QualifiedName calleeQName = expression.getCalleeName();
                    if (calleeQName == null) {
                        return true;
                    }
                    // A non-null callee name means the attribute is assigned a call, which is why
                    // the assigned value can be cast to PyCallExpression.
                    final PyCallExpression initCall = (PyCallExpression)expression.findAssignedValue();
                    assert initCall != null;
                    final PyExpression toClass = initCall.getArgument(0, "to", PyExpression.class);
                    if (!(toClass instanceof PyReferenceExpression)) {
                        return true;
                    }

                    final PyReferenceExpression refClassRef = (PyReferenceExpression)toClass;
                    final TypeEvalContext context = TypeEvalContext.userInitiated(pyClass.getProject(), pyClass.getContainingFile());
                    final PyType refClassType = context.getType(refClassRef);
                    if (refClassType instanceof PyClassType) {
                        final PyClass aClass = ((PyClassType)refClassType).getPyClass();
                        if (!myClasses.contains(aClass)) {
                            // note: (FK) creates new node in graph
                            myClasses.add(aClass);
                        }
                    }
                    return true;
                }
            }, true);
        }

        // Each entry of myClasses, including targets added above, gets one node built with the
        // shared provider instance.
        for (final PyClass pyClass : myClasses) {
            final DiagramProvider<PyClass> instance = DjangoUmlDiagramProvider.getInstance();
            assert instance != null;
            myNodes.add(new ERDiagramNode(pyClass, instance));
        }
    }

    /**
     * Field kinds are matched by fully qualified field class name. Multi-table inheritance is
     * drawn as OneToOne because Django links a child model to its concrete parent through a
     * one-to-one field.
     */
    @Override
    protected void calculateRelations() {
        for (final DiagramNode<PyClass> fromNode : myNodes) {
            final PyClass fromClass = fromNode.getIdentifyingElement();
            Map<PyClass, String> res = getRelation(fromClass, "django.db.models.fields.related.ForeignKey");
            addEdges(fromNode, res, "ForeignKey", DjangoUmlDiagramProvider.getInstance());

            res = getRelation(fromClass, "django.db.models.fields.related.OneToOneField");
            addEdges(fromNode, res, "OneToOne", DjangoUmlDiagramProvider.getInstance());

            res = getRelation(fromClass, "django.db.models.fields.related.ManyToManyField");
            addEdges(fromNode, res, "ManyToMany", DjangoUmlDiagramProvider.getInstance());

            res = getInheritedRelation(fromClass);
            addEdges(fromNode, res, "OneToOne", DjangoUmlDiagramProvider.getInstance());
        }
    }

    /**
     * Keeps the class-typed superclasses returned by getSuperClassTypes, skipping abstract parents
     * and classes whose file lies inside Django, such as models.Model; each kept parent maps to an
     * empty label.
     */
    public Map<PyClass, String> getInheritedRelation(@NotNull final PyClass pyClass) {
        final Map<PyClass, String> relations = new HashMap<>();
        final List<PyClassLikeType> superClasses = pyClass.getSuperClassTypes(TypeEvalContext.userInitiated(pyClass.getProject(), pyClass.getContainingFile()));
        for (final PyClassLikeType superClass : superClasses) {
            if (superClass instanceof PyClassType) {
                final PyClass aClass = ((PyClassType)superClass).getPyClass();
                final boolean insideDjango = DjangoUtil.isInsideDjango(aClass.getContainingFile().getVirtualFile(), null);
                final PyClass meta = aClass.findNestedClass("Meta", false);
                if (((meta != null) && (meta.findClassAttribute("abstract", false) != null)) || insideDjango) {
                    continue;
                }
                relations.put(aClass, "");
            }
        }
        return relations;
    }

    /**
     * Collects the targets of each field whose resolved field class is the given type or a
     * subclass of it. For example, with type ForeignKey a OneToOneField field, which Django
     * derives from ForeignKey, is excluded, so it appears only among OneToOne edges.
     */
    public Map<PyClass, String> getRelation(@NotNull final PyClass pyClass, @NotNull final String type) {
        final Map<PyClass, String> relations = new HashMap<>();

        pyClass.visitClassAttributes(new Processor<PyTargetExpression>() {
            @Override
            public boolean process(final PyTargetExpression expression) {
                final QualifiedName calleeQName = expression.getCalleeName();
                if (calleeQName == null) {
                    return true;
                }

                final PyCallExpression initCall = (PyCallExpression)expression.findAssignedValue();
                assert initCall != null;


                // A call whose callee does not resolve to a class, such as a plain function call,
                // contributes nothing.
                final PyClass fieldClass = PyCallExpressionHelper.resolveCalleeClass(initCall);
                if (fieldClass == null) {
                    return true;
                }

                final String fieldClassQName = fieldClass.getQualifiedName();
                boolean isSuitable = type.equals(fieldClassQName);
                // subclasses of the requested field type match too, except OneToOneField itself
                for (final PyClass ancestor : fieldClass.getAncestorClasses()) {
                    // A null ancestor becomes an empty name, which never matches because
                    // calculateRelations passes only non-empty type names.
                    final String ancestorClassQName = ancestor == null ? "" : ancestor.getQualifiedName();
                    if (type.equals(ancestorClassQName) &&
                        !"django.db.models.fields.related.OneToOneField".equals(fieldClassQName)) {
                        isSuitable = true;
                        break;
                    }
                }

                if (isSuitable) {
                    // Several fields pointing at the same class collapse into one map entry, and
                    // the label of the field visited last wins.
                    relations.putAll(getRelation(pyClass, initCall));
                }

                return true;
            }
        }, true);

        return relations;
    }

    /**
     * Resolves the target model of one relation call from its first or "to" argument. The label
     * names the through model, e.g. through=Membership gives "through = Membership; ", and is
     * empty otherwise. related_name counts only as a string literal; anything else becomes empty
     * and additionalFields picks the default.
     */
    private Map<PyClass, String> getRelation(final PyClass pyClass, final PyCallExpression initCall) {
        final Map<PyClass, String> result = new HashMap<>();
        final PyExpression toClass = initCall.getArgument(0, "to", PyExpression.class);
        final PyExpression through = initCall.getArgument(DjangoFunctionParams.MANY_TO_MANY_THROUGH, PyExpression.class);
        final PyExpression relatedNameExpression = initCall.getKeywordArgument("related_name");
        final String relatedName = (relatedNameExpression instanceof PyStringLiteralExpression) ? ((PyStringLiteralExpression)relatedNameExpression)
          .getStringValue() : "";
        final String label = through == null ? "" : ("through = " + through.getText() + "; ");

        // A bare class reference is resolved through type evaluation; if the type is not a class
        // type, nothing is added.
        if (toClass instanceof PyReferenceExpression) {
            final PyReferenceExpression refClassRef = (PyReferenceExpression)toClass;
            final TypeEvalContext context = TypeEvalContext.userInitiated(pyClass.getProject(), pyClass.getContainingFile());
            final PyType refClassType = context.getType(refClassRef);
            if (refClassType instanceof PyClassType) {
                final PyClass aClass = ((PyClassType)refClassType).getPyClass();
                result.put(aClass, label);
                additionalFields(pyClass, relatedName, aClass);
            }
        }
        else if (toClass instanceof PyStringLiteralExpression) {
            String fkModelName = ((PyStringLiteralExpression)toClass).getStringValue();
            // The string "self" points the relation back at the declaring model.
            if (fkModelName.equals("self")) {
                result.put(pyClass, label);
                additionalFields(pyClass, relatedName, pyClass);
            }
            else {
                final QualifiedName name = QualifiedName.fromDottedString(fkModelName);
                PsiFile file = null;
                // A single-component name such as "Author" is looked up among the top-level
                // classes of the declaring model's own file.
                if (name.getComponentCount() == 1) {
                    file = pyClass.getContainingFile();
                }
                else {
                    // For a dotted name such as "library.Author", the string's last reference is
                    // resolved first. Then, independently, "library" is taken as an application
                    // directory under the project root and "Author" is looked up in its models.py;
                    // both paths may yield the same class, which the map keeps once.
                    final PsiReference[] references = toClass.getReferences();
                    if (references.length != 0) {
                        final PsiReference modelReference = references[references.length - 1];
                        final PsiElement resolved = modelReference.resolve();
                        if (resolved instanceof PyClass) {
                            result.put((PyClass)resolved, label);
                            additionalFields(pyClass, relatedName, (PyClass)resolved);
                        }
                    }
                    fkModelName = name.getLastComponent();
                    final List<String> components = name.getComponents();
                    final String applicationName = components.get(0);
                    final PsiDirectory projectRoot = DjangoUtil.getProjectRoot(pyClass);
                    if (projectRoot != null) {
                        final PsiDirectory application = projectRoot.findSubdirectory(applicationName);
                        if (application != null) {
                            file = application.findFile("models.py");
                        }
                    }
                }
                // file stays null, and nothing more is added, when the project root, the
                // application directory or its models.py is missing.
                if (file instanceof PyFile) {
                    final PyClass aClass = ((PyFile)file).findTopLevelClass(fkModelName);
                    if (aClass != null) {
                        result.put(aClass, label);
                        additionalFields(pyClass, relatedName, aClass);
                    }
                }
            }
        }
        return result;
    }

    /**
     * Also ensures the declaring model is in myClasses. A related_name of "+" means Django creates
     * no reverse accessor, so nothing is recorded for it.
     */
    private void additionalFields(final PyClass pyClass, String relatedName, final PyClass aClass) {
        if (!myClasses.contains(pyClass)) {
            myClasses.add(pyClass);
        }

        if (!relatedName.equals("+")) {
            // For example, a model Book gets book_set, and a model whose name is null gets an
            // empty accessor name.
            if (relatedName.isEmpty()) { //default to lowercase model name + "_set"
                final String aClassName = pyClass.getName();
                relatedName = aClassName != null ? StringUtil.toLowerCase(aClassName) + "_set" : "";
            }
            // Keyed by the target model, because the reverse accessor appears on the class being
            // pointed at, not on the declaring one.
            ourAdditionalFields.put(aClass, new MyEntry<>(relatedName, "QuerySet"));
        }
    }
}
