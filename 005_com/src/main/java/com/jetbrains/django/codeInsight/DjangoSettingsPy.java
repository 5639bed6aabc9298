/*
 * Finds a Django module's settings Python file and reads setting values and top-level names from
 * it. The file comes from DjangoUtil.getSettingsFile, or else from the facet's configured path,
 * tried under the project root folder and then under each content root; a directory is read
 * through its `__init__.py`. Both value lookup and member listing walk the settings file and then,
 * recursively, each file reached by resolving a `from ... import` source. A per-call set of
 * visited files keeps each file from being read twice, so import cycles end. The named-setting
 * helpers all go through getSettingExpressionList.
 */
package com.jetbrains.django.codeInsight;

import com.google.common.collect.Lists;
import com.google.common.collect.Sets;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.module.ModuleManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.roots.ModuleRootManager;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiManager;
import com.jetbrains.django.facet.DjangoFacet;
import com.jetbrains.django.util.DjangoUtil;
import com.jetbrains.python.codeInsight.PyDynamicMember;
import com.intellij.psi.util.PsiTreeUtil;
import com.jetbrains.python.psi.PyDictLiteralExpression;
import com.jetbrains.python.psi.PyExpression;
import com.jetbrains.python.psi.PyFile;
import com.jetbrains.python.psi.PyFromImportStatement;
import com.jetbrains.python.psi.PyReferenceExpression;
import com.jetbrains.python.psi.PySequenceExpression;
import com.jetbrains.python.psi.PyTargetExpression;
import com.jetbrains.python.psi.PyUtil;
import com.jetbrains.python.psi.impl.PyPsiUtils;

import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * All members are static, and the private constructor keeps the class from being instantiated.
 */
public class DjangoSettingsPy {
    private DjangoSettingsPy() {}

    public static Collection<PyDynamicMember> getSettingsMembers(Project project) {
        Module[] modules = ModuleManager.getInstance(project).getModules();

        // Members are offered only for a single-module project; with zero or several modules the
        // result is empty.
        if (modules.length != 1) {
            return Collections.emptyList();
        }

        PyFile settingsFile = getSettingsFile(modules[0]);
        if (settingsFile == null) {
            return Collections.emptyList();
        }

        List<PyDynamicMember> members = Lists.newArrayList();
        // A fresh visited set on each call, so results are rebuilt every time.
        collectSettingsMembers(settingsFile, members, Sets.<PyFile>newHashSet());
        return members;
    }

    @Nullable
    public static PyFile getSettingsFile(@NotNull Module module) {
        // The facet search runs only when DjangoUtil finds no file; if that file exists but is not
        // a Python file, null is returned with no fallback.
        VirtualFile settingsFile = DjangoUtil.getSettingsFile(module);

        if (settingsFile != null) {
            return asPyFile(module.getProject(), settingsFile);
        }
        else {
            return findSettingsFile(module);
        }
    }

    @Nullable
    public static PyFile findSettingsFile(@Nullable Module module) {
        // A null module, a module without a Django facet, or a facet without a root folder all
        // give null.
        if (module == null) return null;

        DjangoFacet facet = DjangoFacet.getInstance(module);
        if (facet == null) return null;

        String settingsPath = facet.getConfiguration().getSettingsFilePath();
        VirtualFile rootFile = facet.getConfiguration().getProjectRootFolderFile();

        if (rootFile == null) return null;

        // The configured path is first tried as a child name of the root folder, then as a
        // relative path under each content root, and the first match wins.
        VirtualFile settingsFile = rootFile.findChild(settingsPath);
        if (settingsFile != null) {
            return asPyFile(module.getProject(), settingsFile);
        }

        VirtualFile[] contentRoots = ModuleRootManager.getInstance(module).getContentRoots();
        for (VirtualFile contentRoot : contentRoots) {
            VirtualFile settings = contentRoot.findFileByRelativePath(settingsPath);
            if (settings != null) {
                return asPyFile(module.getProject(), settings);
            }
        }

        return null;
    }

    @Nullable
    private static PyFile asPyFile(@NotNull Project project, @NotNull VirtualFile virtualFile) {
        if (!virtualFile.isValid()) {
            return null;
        }

        // A directory is treated as a package and read through its `__init__.py`; without a valid
        // one the result is null.
        if (virtualFile.isDirectory()) {
            VirtualFile initPy = virtualFile.findChild("__init__.py");
            if (initPy == null || !initPy.isValid()) {
                return null;
            }
            PsiFile file = PsiManager.getInstance(project).findFile(initPy);
            if (file instanceof PyFile) {
                return (PyFile) file;
            }
        }
        PsiFile file = PsiManager.getInstance(project).findFile(virtualFile);
        if (file instanceof PyFile) {
            return (PyFile) file;
        }
        return null;
    }

    @Nullable
    public static PsiElement resolveSettingsMember(@NotNull PsiElement context, @NotNull String name) {
        // The member list is rebuilt on every call, and the first member with the name wins, so
        // names from the settings file itself shadow those from imported files.
        for (PyDynamicMember member : getSettingsMembers(context.getProject())) {
            if (member.getName().equals(name)) {
                return member.resolve(context);
            }
        }

        return null;
    }

    @NotNull
    public static List<String> getInstalledApps(@NotNull Module module) {
        return getSettingStringValues(module, "INSTALLED_APPS");
    }

    @NotNull
    public static PyExpression[] getStaticfilesDirs(@NotNull Module module) {
        return getSettingExpressionList(module, "STATICFILES_DIRS");
    }

    @NotNull
    public static PyExpression[] getTemplateDirs(@NotNull Module module) {
        return getSettingExpressionList(module, "TEMPLATE_DIRS");
    }

    /**
     * The dict literals in the TEMPLATES setting (the engines, and the dicts inside them such as OPTIONS); empty when
     * TEMPLATES is not assigned a sequence literal.
     */
    @NotNull
    public static Collection<PyDictLiteralExpression> getTemplateDicts(@NotNull Module module) {
        final PyFile settingsFile = getSettingsFile(module);
        // Only TEMPLATES in the settings file itself is read; imported files are not followed
        // here.
        final PyTargetExpression templates = settingsFile == null ? null : settingsFile.findTopLevelAttribute("TEMPLATES");
        if (templates != null) {
            final PySequenceExpression listOfTemplateEngines = PyUtil.as(templates.findAssignedValue(), PySequenceExpression.class);
            if (listOfTemplateEngines != null) {
                // Dict literals are collected at any depth below the sequence.
                return PsiTreeUtil.findChildrenOfType(listOfTemplateEngines, PyDictLiteralExpression.class);
            }
        }
        return Collections.emptyList();
    }

    @NotNull
    public static List<String> getTemplateLoaders(Module module) {
        return getSettingStringValues(module, "TEMPLATE_LOADERS");
    }

    private static List<String> getSettingStringValues(Module module, String name) {
        return PyPsiUtils.getStringValues(getSettingExpressionList(module, name));
    }

    public static PyExpression[] getSettingExpressionList(@NotNull Module module, String name) {
        PyFile settingsFile = getSettingsFile(module);

        if (settingsFile == null) {
            return PyExpression.EMPTY_ARRAY;
        }

        List<PyExpression> result = Lists.newArrayList();
        // Values from the settings file come first, then those from imported files, depth first in
        // import order.
        collectSettingExpressions(name, settingsFile, result, Sets.<PyFile>newHashSet());
        return result.toArray(new PyExpression[result.size()]);
    }

    // Follows "from ... import" statements recursively, visiting each file only once.
    private static void collectSettingExpressions(String name, PyFile pyFile, List<PyExpression> result, Set<PyFile> processedFiles) {
        // Without this check, settings files that import each other would recurse forever.
        if (processedFiles.contains(pyFile)) {
            return;
        }
        processedFiles.add(pyFile);

        // Each value assigned to the name in this file is added before any imported file is
        // visited.
        result.addAll(PyPsiUtils.getAttributeValuesFromFile(pyFile, name));

        for (PyFromImportStatement stmt : pyFile.getFromImports()) {
            PyReferenceExpression importSrc = stmt.getImportSource();
            if (importSrc == null) {
                continue;
            }
            // Import sources that do not resolve to a Python file, including unresolved ones, are
            // skipped.
            PsiElement resolved = importSrc.getReference().resolve();
            if (resolved instanceof PyFile) {
                collectSettingExpressions(name, (PyFile) resolved, result, processedFiles);
            }
        }
    }

    // Follows "from ... import" statements recursively, visiting each file only once.
    private static void collectSettingsMembers(PyFile pyFile, List<PyDynamicMember> result, Set<PyFile> processedFiles) {
        if (processedFiles.contains(pyFile)) {
            return;
        }

        processedFiles.add(pyFile);

        // Targets without a name are skipped, since a member needs one.
        for (PyTargetExpression attribute : pyFile.getTopLevelAttributes()) {
            String name = attribute.getName();
            if (name != null) {
                result.add(new PyDynamicMember(name, attribute));
            }
        }

        for (PyFromImportStatement stmt : pyFile.getFromImports()) {
            PyReferenceExpression importSrc = stmt.getImportSource();
            if (importSrc == null) {
                continue;
            }
            PsiElement resolved = importSrc.getReference().resolve();
            if (resolved instanceof PyFile) {
                collectSettingsMembers((PyFile) resolved, result, processedFiles);
            }
        }
    }

    @Nullable
    public static PyExpression getSettingExpression(@NotNull Module module, String name) {
        // Because of the collection order, this is the settings file's own value when it assigns
        // the name, otherwise the first one found in imported files.
        PyExpression[] expressionList = getSettingExpressionList(module, name);
        if (expressionList.length > 0) {
            return expressionList[0];
        }
        else {
            return null;
        }
    }
}
