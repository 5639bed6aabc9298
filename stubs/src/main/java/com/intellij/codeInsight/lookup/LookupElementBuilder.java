// Stand-in for the IDE host: makes a completion item
package com.intellij.codeInsight.lookup;

import javax.swing.*;

public class LookupElementBuilder extends LookupElement  {
  private final String myLookupString;
  private LookupElementBuilder(String lookupString) { this(lookupString, null); }
  public static LookupElementBuilder create(String lookupString) { return new LookupElementBuilder(lookupString); }
  /** An item for the object, shown and typed as the lookup string (the object itself is not kept here). */
  /** A variant for a named element, looked up by its name. */
  public static LookupElementBuilder create(com.intellij.psi.PsiNamedElement element) { return new LookupElementBuilder(element.getName()); }
  public static LookupElementBuilder create(Object object, String lookupString) { return new LookupElementBuilder(lookupString); }
  public Object getObject() { return myLookupString; }
  public LookupElementBuilder setBold(boolean bold) { return this; }
  public LookupElementBuilder setIcon(javax.swing.Icon icon) { return this; }

  private final Icon myIcon;

  private LookupElementBuilder(String lookupString, Icon icon) {
    myLookupString = lookupString;
    myIcon = icon;
  }

  public LookupElementBuilder withIcon(Icon icon) {
    LookupElementBuilder builder = new LookupElementBuilder(myLookupString, icon);
    builder.myPsiElement = myPsiElement;
    return builder;
  }

  @Override
  public String getLookupString() {
    return myLookupString;
  }

  public LookupElementBuilder bold() {
    return this;
  }

  public LookupElementBuilder withTailText(String tailText) {
    return this;
  }

  public Icon getIcon() {
    return myIcon;
  }

  private com.intellij.psi.PsiElement myPsiElement;

  /** An item for the element, typed as the lookup string. */
  public static LookupElementBuilder createWithSmartPointer(String lookupString, com.intellij.psi.PsiElement element) {
    LookupElementBuilder builder = new LookupElementBuilder(lookupString);
    builder.myPsiElement = element;
    return builder;
  }

  @Override
  public com.intellij.psi.PsiElement getPsiElement() {
    return myPsiElement;
  }

  public LookupElementBuilder withInsertHandler(Object insertHandler) {
    return this;
  }

  public LookupElementBuilder withTypeText(String typeText) {
    return this;
  }

  public LookupElementBuilder withPresentableText(String presentableText) {
    return this;
  }

  /** Items of the same lookup string, icon and element are one item (a set of them keeps one). */
  @Override
  public boolean equals(Object o) {
    return o instanceof LookupElementBuilder other && java.util.Objects.equals(myLookupString, other.myLookupString)
           && java.util.Objects.equals(myIcon, other.myIcon) && java.util.Objects.equals(myPsiElement, other.myPsiElement);
  }

  @Override
  public int hashCode() {
    return java.util.Objects.hash(myLookupString, myIcon, myPsiElement);
  }
}
