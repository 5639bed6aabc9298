/*
 * Tells the Django diagram which classes may be nodes, what rows each node shows and which module
 * an action works on. A node lists the model's fields from DjangoModel and, when present, the
 * reverse relation field that DjangoDiagramModel recorded for it. Those reverse rows appear only
 * after that model has computed its relations, and they disappear when its init clears the shared
 * map.
 */
package com.jetbrains.django.uml;

import com.intellij.openapi.actionSystem.DataContext;
import com.intellij.openapi.actionSystem.LangDataKeys;
import com.intellij.openapi.actionSystem.PlatformDataKeys;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.module.ModuleUtil;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.projectRoots.Sdk;
import com.intellij.psi.PsiElement;
import com.jetbrains.ERUmlElementManager;
import com.jetbrains.django.facet.DjangoFacet;
import com.jetbrains.django.model.DjangoModel;
import com.jetbrains.django.util.DjangoUtil;
import com.jetbrains.python.psi.PyClass;
import com.jetbrains.python.sdk.PythonSdkType;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.Nullable;

public class DjangoUmlElementManager extends ERUmlElementManager {

    @Nullable
    protected Module getModule(final DataContext context) {
        Module module = LangDataKeys.MODULE.getData(context);
        // Without a module in context, the project's Django module is used; a missing project or
        // module yields null.
        if (module == null) {
            final Project project = PlatformDataKeys.PROJECT.getData(context);
            if (project != null) {
                module = DjangoUtil.getDjangoModule(project);
            }
        }
        return module;
    }


    public Object[] getNodeElements(PyClass aClass) {
        List<Object> elements = new ArrayList<Object>();

        for (Map.Entry<String, String> entry : DjangoModel.getFields(aClass).entrySet()) {
            elements.add(entry);
        }


        // At most one reverse entry is added per class, because the shared map keeps one entry per
        // target.
        if (DjangoDiagramModel.additionalFields.containsKey(aClass))
            elements.add(DjangoDiagramModel.additionalFields.get(aClass));

        return elements.isEmpty() ? PsiElement.EMPTY_ARRAY : elements.toArray();

    }

    public boolean isAcceptableAsNode(Object element) {
        if (element instanceof PyClass) {
            Module module = ModuleUtil.findModuleForPsiElement((PyClass) element);
            if (module != null) {
                Sdk sdk = PythonSdkType.findPythonSdk(module);
                // A class is accepted only if it sits in a module with a Python SDK and the Django
                // facet is present for it.
                return sdk != null && DjangoFacet.isPresent((PsiElement)element);
            }
        }
        return false;
    }
}
