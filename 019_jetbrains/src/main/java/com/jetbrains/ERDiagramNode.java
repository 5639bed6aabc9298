/*
 * Diagram node for one Python class, shown by its qualified name in bold HTML with an icon loaded
 * from a fixed resource path.
 */
package com.jetbrains;

import com.intellij.diagram.DiagramProvider;
import com.intellij.diagram.PsiDiagramNode;
import com.intellij.openapi.util.IconLoader;
import com.jetbrains.python.psi.PyClass;

import javax.swing.Icon;

import org.jetbrains.annotations.NotNull;

public class ERDiagramNode extends PsiDiagramNode<PyClass> {

    public ERDiagramNode(@NotNull PyClass psiElement, @NotNull DiagramProvider<PyClass> provider) {
        super(psiElement, provider);
    }

    @Override
    public String getName() {
        // A class with no qualified name shows as the text null, as Java string concatenation
        // renders a null reference.
        return "<html><b>" + getElement().getQualifiedName() + "</b></html>";
    }

    @Override
    public Icon getIcon() {
        return IconLoader.getIcon("/com/jetbrains/django/uml/model_class.png");
    }
}
