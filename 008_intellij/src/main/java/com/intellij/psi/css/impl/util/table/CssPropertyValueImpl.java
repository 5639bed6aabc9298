/*
 * Models one node of a tree of allowed values for a CSS property and computes completion variants
 * from it. A leaf matches a PSI element whose lowercased text equals its value. A group combines
 * its children by its type: ANY, DEFAULT, or any other type, which is handled as a choice.
 * getVariants first checks the prefix term type and isCompleted, which compares getCompletionCount
 * (the matching terms in the context chain) with getMaxCompletionContextLength (the terms the node
 * can take); createVariants then dispatches by group type. A min or max count of -1 means the
 * count is unset.
 */
package com.intellij.psi.css.impl.util.table;

import com.intellij.psi.PsiElement;
import com.intellij.psi.css.CssPropertyValue;
import com.intellij.psi.css.CssTermType;
import com.intellij.psi.css.impl.CssTermTypes;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class CssPropertyValueImpl extends CssTableValueBase<CssPropertyValue, Object> implements CssPropertyValue {

  /**
   * Name of the referenced property; it stays null until setRefName is called.
   */
  private String myRefName;
  /**
   * When false, getMaxCompletionContextLength returns 0 and isCompleted is true for every
   * non-empty context, so getVariants offers nothing from this node.
   */
  private boolean myComplete = true;

  public CssPropertyValueImpl(Type type) {
    super(type);
  }

  public CssPropertyValueImpl(@NonNls Object value) {
    super(value);
  }

  public boolean isComplete() {
    return myComplete;
  }

  public void setComplete(boolean complete) {
    myComplete = complete;
  }

  @Override
  @Nullable
  public String getRefName() {
    return myRefName;
  }
  
  public void setRefName(@NotNull final String refName) {
    myRefName = refName;
  }

  // cache it
  @Override
  public int getMaxCompletionContextLength() {
    // An incomplete node skips all of this and returns 0.
    if (isComplete()) {
      if (isGroup()) {
        final Type type = getType();
        int result = 0;
        // Choice groups take the longest child and scale it by maxCount. Children of lengths 1 and
        // 2 with maxCount 3 give 6; with no counts set they give 2; with only maxCount unset they
        // give Integer.MAX_VALUE.
        if (Type.ANY != type && Type.DEFAULT != type) {
          for (final CssPropertyValue each : getChildren()) {
            final int childLength = each.isGroup() ? each.getMaxCompletionContextLength() :  1;
            result = result < childLength ? childLength : result;
          }
          final int maxCount = getMaxCount();
          final int minCount = getMinCount();
          if (minCount == -1 && maxCount == -1) {
            return result;
          } else if (maxCount == -1){ // infinity;
            return Integer.MAX_VALUE;
          } else {
            return result * maxCount;
          }
        } else {
          // ANY and DEFAULT groups take every child in turn, so child lengths are summed: lengths
          // 1, 1 and 2 give 4.
          for (final CssPropertyValue each : getChildren()) {
            result += each.isGroup() ? each.getMaxCompletionContextLength() : 1;
          }
          return result;
        }
      } else {
        final int maxCount = getMaxCount();
        final int minCount = getMinCount();
        // A leaf takes one term by default, maxCount terms when counts are set, and unboundedly
        // many when only maxCount is -1.
        if (-1 == minCount && -1 == maxCount) {
          return 1;
        } else if (-1 == maxCount){ // infinity;
          return Integer.MAX_VALUE;
        } else {
          return maxCount;
        }
      }
    }
    return 0;
  }

  // cache it
   @Override
   public int getCompletionCount(@NotNull final CssCompletionContext context) {
     //noinspection ConstantConditions
     assert !context.isEmpty();

     if (isGroup()) {
       final Type type = getType();
       int completionCount = 0;
       for (final CssPropertyValue each : getChildren()) {
         // Only children the context has already completed contribute their counts.
         final int childCompletionCount = each.isCompleted(context) ? each.getCompletionCount(context) : 0;
         if (Type.ANY != type && Type.DEFAULT != type) {
           final int minCount = getMinCount();
           final int maxCount = getMaxCount();
           // With no counts set, a choice group counts as its best child; with an unbounded max
           // the method returns 0 at the first child; otherwise child counts are summed.
           if (-1 == minCount && -1 == maxCount) { //implicit default
             completionCount = completionCount < childCompletionCount ? childCompletionCount : completionCount;
           } else if (maxCount == -1){ // infinity;
             return 0;
           } else {
             completionCount += childCompletionCount;
           }
         } else {
           // ANY and DEFAULT groups count children only once the context is at least as long as
           // this group's own maximum length.
           if (context.getLength() >= getMaxCompletionContextLength()) {
             completionCount += childCompletionCount;
           }
         }
      }
       return completionCount;
     } else {
       // A leaf walks the context and its parents, counting elements that match its value: the
       // chain bold, italic, bold gives 2 for a leaf with value "bold".
       int count = 0;
       CssCompletionContext c = context;
       while (c != null){
         count += isValueBelongs(c.getElement()) ? 1 : 0;
         c = c.getParent();
       }
       return count;
     }
   }

  // cache it
  @Override
  public boolean isCompleted(@NotNull final CssCompletionContext context) {
    if (context.isEmpty()) {
      return false;
    }
    // An incomplete node reports completed for any non-empty context; otherwise completion means
    // the matched count has reached the maximum length.
    return !isComplete() || getCompletionCount(context) >= getMaxCompletionContextLength();
  }

  @Nullable
  protected CssTermType getPrefixTermType() {
    final String prefix = getPrefix();
    if (prefix != null) {
      // Only the "$number$" prefix maps to a term type; any other prefix, or none, yields null.
      if ("$number$".equals(prefix)) {
        return CssTermTypes.NUMBER;
      }
    }
    return null;
  }


  private boolean matchesContext(@NotNull final CssCompletionContext context) {
    return context.matchesTermType(getPrefixTermType());
  }

  @NotNull
  protected List<? extends CssPropertyValue> createVariants(@NotNull final CssCompletionContext context) {
    // With an empty context, a group offers its children as they are and a leaf offers itself.
    if (context.isEmpty()) {
      final List list = isGroup() ? getChildren() : createValueList();
      if (list != null) return list;
    } else {
      if (isGroup()) {
        switch (getType()) {
          case ANY: {
            final List list = createAnyVariants(context);
            if (list != null) return list;
            break;
          }
          case DEFAULT: {
            final List list = createDefaultVariants(context);
            if (list != null) return list;
            break;
          }
          default: {
            final List list = createOrVariants(context);
            if (list != null) return list;
            break;
          }
        }
      } else {
        final List list = createValueList();
        if (list != null) return list;
      }
    }
    throw new IllegalStateException("@NotNull method com/intellij/psi/css/impl/util/table/CssPropertyValueImpl.createVariants must not return null");
  }

  @NotNull
  private List<CssPropertyValue> createAnyVariants(@NotNull final CssCompletionContext context) {
    // An ANY group is exhausted once its completion count reaches the number of its children.
    final int maxCount = getChildren().size();
    final int completionCount = getCompletionCount(context);
    if (completionCount < maxCount) {
      List<CssPropertyValue> result = new ArrayList<CssPropertyValue>();
      // Fallback order: variants of unfinished children that match the current element, then the
      // unfinished children themselves, then all children.
      for (CssPropertyValue each : getChildren()) {
        if (!each.isCompleted(context)) {
          if (each.isValueBelongs(context.getElement()))  {
            result.addAll(each.getVariants(context));
          }
        }
      }
      if (result.isEmpty()) {
        for (CssPropertyValue each : getChildren()) {
          if (!each.isCompleted(context)) {
            result.add(each);
          }
        }
      }

      if (result.isEmpty()) {
        for (CssPropertyValue each : getChildren()) {
          result.add(each);
        }
      }
      if (result != null) return result;
    } else {
      final List list = Collections.emptyList();
      if (list != null) return list;
    }
    throw new IllegalStateException("@NotNull method com/intellij/psi/css/impl/util/table/CssPropertyValueImpl.createAnyVariants must not return null");
  }

  @NotNull
  private List<CssPropertyValue> createDefaultVariants(@NotNull final CssCompletionContext context) {
    // Without a min count the sequence is filled after one completion; when min is set but max is
    // -1, a non-negative count is never below -1, so the result is empty.
    final int maxCount = -1 == getMinCount() ? 1 : getMaxCount();
    final int completionCount = getCompletionCount(context);
    if (completionCount < maxCount) {
      List<CssPropertyValue> result = new ArrayList<CssPropertyValue>();
      // Only the first unfinished child supplies variants, so DEFAULT children are offered in
      // order.
      for (CssPropertyValue each : getChildren()) {
        if (!each.isCompleted(context)) {
          result.addAll(each.getVariants(context));
          break;
        }
      }     
      if (result.isEmpty()) {
        for (CssPropertyValue each : getChildren()) {
          result.add(each);
        }
      }
      if (result != null) return result;
    } else {
      final List list = Collections.emptyList();
      if (list != null) return list;
    }
    throw new IllegalStateException("@NotNull method com/intellij/psi/css/impl/util/table/CssPropertyValueImpl.createDefaultVariants must not return null");
  }

  @NotNull
  private List<CssPropertyValue> createOrVariants(@NotNull final CssCompletionContext context) {
    // A choice accepts one completion unless both counts are set, in which case it accepts
    // maxCount completions.
    final int maxCount = getMinCount() == -1 ? 1 : getMaxCount() == -1 ? 1 : getMaxCount();
    final int completionCount = getCompletionCount(context);
    if (completionCount < maxCount) {
      List<CssPropertyValue> result = new ArrayList<CssPropertyValue>();
      for (CssPropertyValue each : getChildren()) {
        if (!each.isCompleted(context)) {
          if (each.isValueBelongs(context.getElement()))  {
            result.addAll(each.getVariants(context));
          }
        }
      }
      // When no unfinished child matches the element, the group offers itself as the single
      // variant.
      if (result.isEmpty()) {
        final List list = createValueList();
        if (list != null) return list;
      } else {
        if (result != null) return result;
      }
     } else {
      final List list = Collections.emptyList();
      if (list != null) return list;
    }
    throw new IllegalStateException("@NotNull method com/intellij/psi/css/impl/util/table/CssPropertyValueImpl.createOrVariants must not return null");
  }

  @Override
  public boolean isValueBelongs(@Nullable final PsiElement element) {

    if (element == null) {
      return false;
    }

    if (isGroup()) {
      boolean belongs = false;
      for (CssPropertyValue each : getChildren()) {
         // Every child is visited; the group belongs if any child does.
         belongs |= each.isValueBelongs(element);
      }
      return belongs;
    }
    // A leaf belongs when the element text, lowercased, equals its stored value.
    final String text = element.getText().toLowerCase();
    assert text != null;
    return text.equals(getValue());
  }

  private List<CssPropertyValue> createValueList() {
     // Wrapped in an ArrayList so callers get a mutable one-element list holding this node.
     return new ArrayList<CssPropertyValue>(Arrays.asList(new CssPropertyValueImpl[] { this }));
   }


  @Override
  @NotNull
  public List<? extends CssPropertyValue> getVariants(@NotNull final CssCompletionContext context) {

    // Variants are offered only when the context accepts this node's prefix term type and the node
    // is not yet completed; otherwise the result is empty.
    if (matchesContext(context) && !isCompleted(context)) {
      final List list = createVariants(context);
      if (list != null) return list;
    } else {
      final List list = Collections.emptyList();
      if (list != null) return list;
    }
    throw new IllegalStateException("@NotNull method com/intellij/psi/css/impl/util/table/CssPropertyValueImpl.getVariants must not return null");
  }

}
