/*
 * Builds structure-view nodes for a Mako template whose template data language is XML, putting
 * Mako constructs and XML tags in one tree. Each node wraps one PSI element and forwards
 * navigation to it. It derives its label, attribute summary and icon from the element's type.
 * Children come from a recursive walk that collects the XML elements covering the Mako text, skips
 * Mako elements lying inside an XML tag, and then adds the XML tags themselves.
 */
package com.jetbrains.mako.structureView;

import com.intellij.ide.structureView.StructureViewTreeElement;
import com.intellij.ide.util.treeView.smartTree.TreeElement;
import com.intellij.lang.ASTNode;
import com.intellij.navigation.ItemPresentation;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.NavigatablePsiElement;
import com.intellij.psi.PsiElement;
import com.intellij.psi.templateLanguages.TemplateLanguageFileViewProvider;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.psi.xml.XmlTag;
import com.intellij.util.ArrayUtil;
import com.intellij.util.PlatformIcons;
import com.jetbrains.mako.MakoElementTypes;
import com.jetbrains.mako.MakoTokenTypes;
import com.jetbrains.mako.psi.MakoTagBlock;
import com.jetbrains.mako.psi.impl.MakoCall;
import com.jetbrains.mako.psi.impl.MakoCodeBlock;
import com.jetbrains.mako.psi.impl.MakoFunction;
import com.jetbrains.mako.psi.impl.MakoNamespace;
import com.jetbrains.mako.psi.impl.MakoTag;
import com.jetbrains.mako.psi.impl.MakoTagAttribute;
import com.jetbrains.mako.psi.impl.MakoTagBlockImpl;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import javax.swing.Icon;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class MakoStructureViewElement implements StructureViewTreeElement {
    private final NavigatablePsiElement myElement;
    /**
     * Passed on to every child node so the whole tree reads the XML view of the same file.
     */
    private final TemplateLanguageFileViewProvider myViewProvider;

    public MakoStructureViewElement(NavigatablePsiElement element, TemplateLanguageFileViewProvider viewProvider) {
        myElement = element;
        myViewProvider = viewProvider;

    }

    @Override
    public NavigatablePsiElement getValue() {
        return myElement;
    }

    @Override
    public void navigate(boolean requestFocus) {
        myElement.navigate(requestFocus);
    }

    @Override
    public boolean canNavigate() {
        return myElement.canNavigate();
    }

    @Override
    public boolean canNavigateToSource() {
        return myElement.canNavigateToSource();
    }

    @Override
    public @NotNull ItemPresentation getPresentation() {
        return new ItemPresentation() {
            @Override
            public String getPresentableText() {
                // The name, or the full text when the name is blank, is only returned for types
                // not matched below, such as the file at the root.
                String name = myElement.getName();
                if (StringUtil.isEmptyOrSpaces(name)) {
                    name = myElement.getText();
                }
                String unnamed = "<unnamed>";
                if (myElement instanceof MakoCodeBlock) {
                    return "python code block ";
                } else if (myElement instanceof MakoFunction) {
                    return "def";
                } else if (myElement instanceof MakoNamespace) {
                    return "namespace";
                } else if (myElement instanceof MakoCall) {
                    // Calls show their qualified name and tag blocks their name, each falling back
                    // to "<unnamed>" when null.
                    return StringUtil.notNullize(((MakoCall) myElement).getQualifiedName(), unnamed);
                } else if (myElement instanceof MakoTagBlockImpl) {
                    return StringUtil.notNullize(myElement.getName(), unnamed);
                }
                return name;
            }

            @Override
            public @Nullable String getLocationString() {
                // Lists the attributes of a tag block's opening tag, each followed by a space:
                // attributes a="1" and b="2" give 'a="1" b="2" '. Without a MakoTag child,
                // attributes are looked for directly under the block.
                if (myElement instanceof MakoTagBlock) {
                    StringBuilder result = new StringBuilder();
                    NavigatablePsiElement openTag = PsiTreeUtil.getChildOfType(myElement, MakoTag.class);
                    if (openTag == null) {
                        openTag = myElement;
                    }
                    List<MakoTagAttribute> attributes = PsiTreeUtil.getChildrenOfTypeAsList(openTag, MakoTagAttribute.class);
                    for (MakoTagAttribute attr : attributes) {
                        result.append(attr.getText()).append(" ");
                    }
                    return result.toString();
                }
                return null;
            }

            @Override
            public Icon getIcon(boolean unused) {
                return PlatformIcons.XML_TAG_ICON;
            }
        };
    }

    @Override
    public TreeElement @NotNull [] getChildren() {
        // A stale element yields no children instead of a walk over an invalid tree.
        if (!myElement.isValid()) {
            return EMPTY_ARRAY;
        }
        // Keyed by text offset, so values come out in document order, and a later put at the same
        // offset replaces the earlier node.
        Map<Integer, StructureViewTreeElement> result = new TreeMap<>();
        // Shared by the whole recursion, so XML elements found at outer levels also hide Mako
        // elements found deeper.
        List<PsiElement> xmlElements = new ArrayList<>();
        collectChildren(result, myElement, xmlElements);
        return result.values().toArray(TreeElement.EMPTY_ARRAY);
    }

    private void collectChildren(Map<Integer, StructureViewTreeElement> result, PsiElement element, List<PsiElement> xmlElements) {
        // The final order comes from the offset keys. The visiting order matters only for which
        // node wins an offset clash and for which XML elements are already collected when a child
        // is checked.
        PsiElement[] children = ArrayUtil.reverseArray(element.getChildren());
        for (PsiElement child : children) {
            ASTNode node = child.getNode();
            if (node.getElementType() == MakoElementTypes.MAKO_STATEMENT_LIST) {
                xmlElements.addAll(MakoStructureViewUtil.findAllElementsInsideOfLanguage(
                        child, myViewProvider, myViewProvider.getTemplateDataLanguage()));
            } else if (node.getElementType() == MakoTokenTypes.TEMPLATE_CHARACTERS) {
                xmlElements.addAll(MakoStructureViewUtil.findAllElementsInsideTemplateChars(
                        child, myViewProvider, myViewProvider.getTemplateDataLanguage()));
            }
        }
        for (PsiElement child : children) {
            // A Mako element whose range lies within a collected XML tag gets no node here.
            if (MakoStructureViewUtil.inXmlTag(child, xmlElements)) {
                continue;
            }
            // These four Mako types become nodes and are not descended into. Any other element is
            // recursed into, so its nested nodes are flattened to this level.
            if (child instanceof MakoFunction || child instanceof MakoCodeBlock
                    || child instanceof MakoTagBlockImpl || child instanceof MakoCall) {
                NavigatablePsiElement namedElement = (NavigatablePsiElement) child;
                String name = namedElement.getName();
                if (StringUtil.isEmptyOrSpaces(name)) {
                    name = namedElement.getText();
                }
                // Elements whose name and text are both blank are dropped.
                if (!StringUtil.isEmptyOrSpaces(name)) {
                    result.put(namedElement.getTextOffset(), new MakoStructureViewElement(namedElement, myViewProvider));
                }
            } else {
                collectChildren(result, child, xmlElements);
            }
        }

        // XML tags are put last, so an XML tag wins an offset shared with a Mako node. Tags
        // collected deeper are put again at each level under the same keys, which causes no
        // duplicates.
        for (PsiElement tag : xmlElements) {
            if (tag instanceof XmlTag) {
                result.put(tag.getTextOffset(), new MakoXmlTagTreeElement((XmlTag) tag, myViewProvider));
            }
        }
    }
}
