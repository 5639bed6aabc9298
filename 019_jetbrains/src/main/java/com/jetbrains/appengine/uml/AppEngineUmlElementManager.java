/*
 * Tells the App Engine diagram which classes may be nodes, what each node lists and which module
 * an action works on. Node contents come from the class's App Engine properties, each shown as a
 * name/value map entry.
 */
package com.jetbrains.appengine.uml;

import com.intellij.openapi.actionSystem.DataContext;
import com.intellij.openapi.actionSystem.LangDataKeys;
import com.intellij.openapi.actionSystem.PlatformDataKeys;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.module.ModuleUtil;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.projectRoots.Sdk;
import com.intellij.psi.PsiElement;
import com.jetbrains.ERUmlElementManager;
import com.jetbrains.appengine.facet.AppEngineFacet;
import com.jetbrains.appengine.util.AppEngineUtil;
import com.jetbrains.python.psi.PyClass;
import com.jetbrains.python.sdk.PythonSdkType;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class AppEngineUmlElementManager extends ERUmlElementManager {
    protected Module getModule(final DataContext context) {
        Module module = LangDataKeys.MODULE.getData(context);
        // With no module in context, the method falls back to the project's App Engine module, and
        // the result can still be null.
        if (module == null) {
            final Project project = PlatformDataKeys.PROJECT.getData(context);
            module = AppEngineUtil.getAppEngineModule(project);
        }
        return module;
    }

    public Object[] getNodeElements(PyClass aClass) {
        List<Object> elements = new ArrayList<Object>();

        for (Map.Entry<String, String> entry : AppEngineUtil.getProperties(aClass).entrySet()) {
            elements.add(entry);
        }

        // An empty property map gives the shared empty PSI array rather than a new zero-length
        // array.
        return elements.isEmpty() ? PsiElement.EMPTY_ARRAY : elements.toArray();
    }

    public boolean isAcceptableAsNode(Object element) {
        if (element instanceof PyClass) {
            Module module = ModuleUtil.findModuleForPsiElement((PyClass) element);
            if (module != null) {
                Sdk sdk = PythonSdkType.findPythonSdk(module);
                // A class qualifies only if its module has a Python SDK and the App Engine facet
                // is present for it; classes outside any module are rejected.
                return sdk != null && AppEngineFacet.isPresent((PsiElement)element);
            }
        }
        return false;
    }
}
