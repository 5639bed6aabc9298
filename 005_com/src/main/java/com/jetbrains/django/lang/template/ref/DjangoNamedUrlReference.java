/*
 * Reference from a named-URL string in a template to the URL definition that gives it that name in
 * the project's url files. Both resolving and completion ask TemplateManager for the module's url
 * files and run a recursive Python visitor over each file. At every url call, the visitor takes
 * the name argument, given either as the keyword "name" or as the fourth argument. Resolve looks
 * for an exact string match, while completion gathers every name it finds.
 */
package com.jetbrains.django.lang.template.ref;

import com.google.common.collect.Lists;
import com.google.common.collect.Sets;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.module.ModuleUtil;
import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiElement;
import com.jetbrains.django.model.TemplateManager;
import com.jetbrains.django.ref.BaseReference;
import com.jetbrains.django.util.DjangoPsiUtil;
import com.jetbrains.python.PythonStringUtil;
import com.jetbrains.python.psi.PyArgumentList;
import com.jetbrains.python.psi.PyElementVisitor;
import com.jetbrains.python.psi.PyExpression;
import com.jetbrains.python.psi.PyFile;
import com.jetbrains.python.psi.PyKeywordArgument;
import com.jetbrains.python.psi.PyRecursiveElementVisitor;

import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class DjangoNamedUrlReference extends BaseReference {

    private final String urlName;
    private final PsiElement element;

    public DjangoNamedUrlReference(String urlName, PsiElement element) {
        super(element);
        this.element = element;
        this.urlName = urlName;
    }

    @Override
    public TextRange getRangeInElement() {
        // Highlights the first place where urlName occurs in the element text. For example, text
        // "'home'" with urlName "home" gives i = 1 and the range 1..5.
        int i = element.getText().indexOf(urlName);
        return new TextRange(i, i + urlName.length());
    }

    @Override
    public PsiElement resolve() {
        // A new visitor is used for each call, so no results carry over. If no url file defines
        // this name, the visitor's result stays null and the reference is unresolved.
        NamedUrlResolveVisitor visitor = new NamedUrlResolveVisitor(urlName);
        visitUrlFiles(visitor);
        return visitor.getResult();
    }

    /**
     * Returns true, having visited nothing, when the element belongs to no module. Otherwise it
     * visits every collected file and returns false.
     */
    private boolean visitUrlFiles(PyElementVisitor visitor) {
        final Module module = ModuleUtil.findModuleForPsiElement(getElement());
        if (null == module) {
            return true;
        }

        // Files are gathered into a hash set, so a file that is collected twice is visited once.
        // The visiting order is not fixed.
        final Set<PyFile> files = Sets.newHashSet();
        final TemplateManager i = TemplateManager.getInstance(module);
        i.collectUrlFiles(files);
        for (PyFile file : files) {
            file.accept(visitor);
        }
        return false;
    }

    @NotNull
    @Override
    public Object[] getVariants() {
        // Names are collected from every url file without removing duplicates. A name defined in
        // two files therefore appears twice.
        NamedUrlCompletionVisitor visitor = new NamedUrlCompletionVisitor();
        visitUrlFiles(visitor);
        return visitor.getResult().toArray();
    }

    /**
     * Searches for the argument expression whose string value equals the requested name. Its
     * result is the PyExpression that resolve returns as the target.
     */
    private static class NamedUrlResolveVisitor extends PyRecursiveElementVisitor {
        private final String name;
        private PyExpression result = null;

        private NamedUrlResolveVisitor(@NotNull String name) {
            this.name = name;
        }

        @Override
        public void visitPyArgumentList(PyArgumentList node) {
            // A null result means the list is not a recognised url call or has no name argument.
            // The visitor then only descends into the list's children.
            PyExpression e = getNameArgument(node);
            if (e == null) {
                // pass
            } else {
                String representationString = getStringValue(e);
                if (name.equals(representationString)) {
                    result = e;
                }
            }
            // Children are still visited after a match, because url calls may be nested inside
            // this argument list.
            node.acceptChildren(this);
        }

        public PyExpression getResult() {
            return result;
        }

        @Override
        public void visitElement(PsiElement element) {
            // result already found - no point to scan further
            if (result != null) return;

            element.acceptChildren(this);
        }
    }

    /**
     * Collects the string value of every url name in the visited files, in visiting order, for use
     * as completion variants.
     */
    private static class NamedUrlCompletionVisitor extends PyRecursiveElementVisitor {
        private List<String> names = Lists.newArrayList();

        @Override
        public void visitPyArgumentList(PyArgumentList node) {
            PyExpression e = getNameArgument(node);
            if (e != null) {
                String representationString = getStringValue(e);
                // A name that is not a plain string literal, such as a variable, has no string
                // value and is left out.
                if (null != representationString) {
                    names.add(representationString);
                }
            }
            node.acceptChildren(this);
        }

        @NotNull
        public List<String> getResult() {
            return names;
        }
    }

    @Nullable
    private static String getStringValue(PyExpression e) {
        return PythonStringUtil.getStringValue(e);
    }

    @Nullable
    private static PyExpression getNameArgument(PyArgumentList node) {
        // Only argument lists that DjangoPsiUtil recognises as url calls can define a name.
        if (DjangoPsiUtil.getUrlCall(node) == null) return null;

        // The keyword form wins. For url(r'^$', view, {}, 'home') with no name= keyword, the
        // argument at index 3, here 'home', is used instead. Three or fewer arguments give null.
        PyKeywordArgument nameArgument = node.getKeywordArgument("name");
        if (nameArgument != null) {
            return nameArgument.getValueExpression();
        } else if (node.getArguments().length > 3) {
            return node.getArguments()[3];
        }

        return null;
    }
}
