/*
 * Builds the structure-view tree for a Mako template whose data language is XML. Each node wraps
 * one navigatable PSI element and passes navigation on to it. Its presentation picks a fixed label
 * by Mako element kind and uses the tag attributes as the location text. getChildren walks the PSI
 * subtree and collects template-data elements found under Mako statement lists or template
 * characters. It drops Mako children that lie inside one of those XML tags and keys each kept node
 * by text offset in a TreeMap, so children come out in document order; XML tags become
 * MakoXmlTagTreeElement nodes.
 */
package com.jetbrains.mako.structureView;

import com.google.common.collect.Lists;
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

import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import javax.swing.Icon;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class MakoStructureViewElement implements StructureViewTreeElement {

  /**
   * The wrapped element; the root node gets the whole MakoFile here.
   */
  private NavigatablePsiElement myElement;
  /**
   * Passed on to every child node so each can look up elements of the template data language.
   */
  private TemplateLanguageFileViewProvider myViewProvider;

  public MakoStructureViewElement(NavigatablePsiElement element, TemplateLanguageFileViewProvider viewProvider) {
    myElement = element;
    myViewProvider = viewProvider;
  }

  public NavigatablePsiElement getValue() {
    return myElement;
  }

  public void navigate(boolean requestFocus) {
    myElement.navigate(requestFocus);
  }

  public boolean canNavigate() {
    return myElement.canNavigate();
  }

  public boolean canNavigateToSource() {
    return myElement.canNavigateToSource();
  }

  @NotNull
  public ItemPresentation getPresentation() {
    ItemPresentation presentation = new ItemPresentation() {
      public String getPresentableText() {
        // The name falls back to the element's full text when blank, but only element kinds not
        // matched below ever return it.
        String name = myElement.getName();
        if (StringUtil.isEmptyOrSpaces(name)) {
          name = myElement.getText();
        }
        String unnamed = "<unnamed>";
        // Code blocks, defs and namespaces show a fixed label with no name; calls show their
        // qualified name and tag blocks their name, or the unnamed marker when that is null.
        if (myElement instanceof MakoCodeBlock) {
          return "python code block ";
        } else if (myElement instanceof MakoFunction) {
          return "def";
        } else if (myElement instanceof MakoNamespace) {
          return "namespace";
        } else if (myElement instanceof MakoCall) {
          return StringUtil.notNullize(((MakoCall) myElement).getQualifiedName(), unnamed);
        } else if (myElement instanceof MakoTagBlockImpl) {
          return StringUtil.notNullize(myElement.getName(), unnamed);
        }

        return name;
      }

      @Nullable
      public String getLocationString() {
        // For a Mako tag block the location is the text of each attribute of its opening tag, each
        // followed by a space; any other element shows no location.
        if (myElement instanceof MakoTagBlock) {
          StringBuilder result = new StringBuilder();
          NavigatablePsiElement openTag = (NavigatablePsiElement) PsiTreeUtil.getChildOfType(myElement, MakoTag.class);
          // Without an opening-tag child, attributes are taken directly from the element itself.
          if (openTag == null) openTag = myElement;
          List<MakoTagAttribute> attributes = PsiTreeUtil.getChildrenOfTypeAsList(openTag, MakoTagAttribute.class);
          for (MakoTagAttribute attr : attributes) {
            result.append(attr.getText()).append(" ");
          }
          return result.toString();
        }
        return null;
      }

      public Icon getIcon(boolean open) {
        return PlatformIcons.XML_TAG_ICON;
      }
    };
    if (presentation == null) {
      throw new IllegalStateException(String.format("@NotNull method %s.%s must not return null", "com/jetbrains/mako/structureView/MakoStructureViewElement", "getPresentation"));
    }
    return presentation;
  }

  @NotNull
  public TreeElement[] getChildren() {
    // An invalid element yields no children instead of walking its PSI.
    if (!myElement.isValid()) {
      StructureViewTreeElement[] elements = EMPTY_ARRAY;
      if (elements == null) {
        throw new IllegalStateException(String.format("@NotNull method %s.%s must not return null", "com/jetbrains/mako/structureView/MakoStructureViewElement", "getChildren"));
      }
      return elements;
    }
    // Keyed by text offset so the TreeMap returns children in document order; two nodes at the
    // same offset collapse into one, the last put winning.
    Map<Integer, StructureViewTreeElement> children = new TreeMap<Integer, StructureViewTreeElement>();
    // Filled by collectChildren and used there to hide Mako children nested inside an XML tag.
    List<PsiElement> xmlElements = Lists.newArrayList();
    collectChildren(children, myElement, xmlElements);
    TreeElement[] elements = children.values().toArray(new TreeElement[children.size()]);
    if (elements == null) {
      throw new IllegalStateException(String.format("@NotNull method %s.%s must not return null", "com/jetbrains/mako/structureView/MakoStructureViewElement", "getChildren"));
    }
    return elements;
  }

  /**
   * Recursive, in three passes per level: gather XML elements from this level's statement lists
   * and template characters, add Mako nodes not inside any gathered XmlTag while recursing into
   * other children, then add the XML tags. xmlElements is shared down the recursion, so tags found
   * higher up also hide deeper Mako elements, and every level re-puts all gathered tags, which the
   * offset key collapses to one entry each.
   */
  private void collectChildren(Map<Integer, StructureViewTreeElement> result, PsiElement element, List<PsiElement> xmlElements) {
    // Reversed: earlier siblings are put later, so for equal offsets the earlier sibling replaces
    // the later one.
    PsiElement[] children = ArrayUtil.reverseArray(element.getChildren());
    for (PsiElement child : children) {
      ASTNode node = child.getNode();
      if (node.getElementType() == MakoElementTypes.MAKO_STATEMENT_LIST) {
        xmlElements.addAll(MakoStructureViewUtil.findAllElementsInsideOfLanguage(child, myViewProvider, myViewProvider.getTemplateDataLanguage()));
      } else if (node.getElementType() == MakoTokenTypes.TEMPLATE_CHARACTERS) {
        xmlElements.addAll(MakoStructureViewUtil.findAllElementsInsideTemplateChars(child, myViewProvider, myViewProvider.getTemplateDataLanguage()));
      }
    }
    for (PsiElement child : children) {
      if (!MakoStructureViewUtil.inXmlTag(child, xmlElements)) {
        if (child instanceof MakoFunction ||
            child instanceof MakoNamespace ||
            child instanceof MakoCodeBlock ||
            child instanceof MakoTagBlockImpl ||
            child instanceof MakoCall) {
          NavigatablePsiElement namedElement = (NavigatablePsiElement) child;
          String name = namedElement.getName();
          // An element whose name and text are both blank is skipped entirely, without recursing
          // into it.
          if (StringUtil.isEmptyOrSpaces(name)) {
            name = namedElement.getText();
          }
          if (!StringUtil.isEmptyOrSpaces(name)) {
            result.put(namedElement.getTextOffset(), new MakoStructureViewElement(namedElement, myViewProvider));
          }
        } else {
          collectChildren(result, child, xmlElements);
        }
      }

    }
    // Only XmlTag instances become nodes; other collected elements are neither shown nor counted
    // by inXmlTag.
    for (PsiElement tag : xmlElements) {
      if (tag instanceof XmlTag) {
        result.put(tag.getTextOffset(), new MakoXmlTagTreeElement((XmlTag) tag, myViewProvider));
      }
    }
  }
}
