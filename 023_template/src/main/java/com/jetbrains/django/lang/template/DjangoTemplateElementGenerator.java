/*
 * Builds standalone Django template PSI elements by parsing a small snippet that wraps the wanted
 * text in a throwaway file, then taking the matching element out of the resulting tree. One
 * generator per project comes from the project service manager. Every factory method goes through
 * createTempFile, so the text must parse in its snippet's context for the lookup to find anything.
 */
package com.jetbrains.django.lang.template;

import com.intellij.lang.ASTNode;
import com.intellij.openapi.components.ServiceManager;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiFileFactory;
import com.intellij.psi.util.PsiTreeUtil;
import com.jetbrains.django.lang.template.psi.impl.DjangoTagElementImpl;
import com.jetbrains.django.lang.template.psi.impl.DjangoMemberExpressionImpl;
import com.jetbrains.django.lang.template.psi.impl.DjangoStringLiteralImpl;
import com.jetbrains.django.lang.template.psi.impl.DjangoVariableReferenceImpl;
import com.jetbrains.django.util.DjangoStringUtil;

public class DjangoTemplateElementGenerator {

    private final Project project;

    public DjangoTemplateElementGenerator(Project project) {
        this.project = project;
    }

    public static DjangoTemplateElementGenerator getInstance(Project project) {
        return ServiceManager.getService(project, DjangoTemplateElementGenerator.class);
    }

    public DjangoVariableReferenceImpl createVariableReference(String text) {
        final PsiFile dummyFile = createTempFile("{{ " + text + " }}");
        // Throws NoSuchElementException when the text yields no variable reference.
        return PsiTreeUtil.collectElementsOfType(dummyFile, DjangoVariableReferenceImpl.class).iterator().next();
    }

    public ASTNode createNameIdentifier(String text) {
        PsiFile dummyFile = createTempFile("{% for " + text + " in books %}");
        // Walks a fixed chain of first-child and next-sibling steps from the file root to the loop
        // variable's node, so it depends on the exact tree shape the parser builds for a for tag.
        return dummyFile.getFirstChild().getFirstChild().getFirstChild().getNextSibling().getNextSibling().getNode().getFirstChildNode().getPsi().getNextSibling().getNextSibling().getNode();
    }

    public DjangoStringLiteralImpl createStringLiteral(String text) {
        // Checked only when assertions are enabled; findChildOfType below returns null if no
        // literal is parsed.
        assert DjangoStringUtil.isQuoted(text);
        PsiFile dummyFile = createTempFile("{% extends " + text + " %}");
        return PsiTreeUtil.findChildOfType(dummyFile, DjangoStringLiteralImpl.class);
    }

    public DjangoMemberExpressionImpl createMemberExpression(String text) {
        PsiFile dummyFile = createTempFile("{% url " + text + " %}");
        return PsiTreeUtil.findChildOfType(dummyFile, DjangoMemberExpressionImpl.class);
    }

    public DjangoTagElementImpl createTag(String name, String text) {
        PsiFile dummyFile = createTempFile("{% " + name + " " + text + " %}");
        return PsiTreeUtil.findChildOfType(dummyFile, DjangoTagElementImpl.class);
    }

    public PsiFile createTempFile(String text) {
        // The file name only supplies the template extension; the language is set explicitly.
        return PsiFileFactory.getInstance(project).createFileFromText("temp." + DjangoTemplateFileType.INSTANCE.getDefaultExtension(), DjangoTemplateLanguage.INSTANCE, text);
    }
}
