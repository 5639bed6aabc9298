/*
 * Holds the state shared by CSS table value nodes: an optional value, a child list, min and max
 * counts where -1 means unset, a prefix and a group type. Every constructor chains to the
 * value-and-type one, which sets both counts to -1 and creates a fresh SmartList. A node counts as
 * a group exactly when it has children.
 */
package com.intellij.psi.css.impl.util.table;

import com.intellij.util.SmartList;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class CssTableValueBase<V extends CssTableValue, T> implements CssTableValue<V, T> {
  private List<V> myChildren; //do not initialize it
  private T myValue;
  private int myMinCount; // do not initialize it
  private int myMaxCount; // do not initialize it
  private String myPrefix;
  private Type myType; // default type is DEFAULT

  protected CssTableValueBase(@NotNull Type type) {
    this((T) null, type);
  }

  protected CssTableValueBase(@Nullable final T value, @NotNull Type type) {
    myChildren = new SmartList<V>();
    myMinCount = -1;
    myMaxCount = -1;

    myValue = value;
    myType = type;
  }

  protected CssTableValueBase(@Nullable final T value) {
    this(value, Type.DEFAULT);
  }

  protected CssTableValueBase(@NotNull List<V> children) {
    this(children, Type.DEFAULT);
  }

  protected CssTableValueBase(@NotNull final List<V> children, @NotNull Type type) {
    this((T) null, type);

    // The caller's list is stored as given, replacing the fresh one, so later addChild calls
    // change that list.
    myChildren = children;
  }

  protected CssTableValueBase() {
    this((T)null);
  }

  public V addChild(@NotNull V child){
    myChildren.add(child);
    return child;
  }

  protected void removeChild(@NotNull V child) {
     myChildren.remove(child);
  }
  

  @Override
  public T getValue() {
    return myValue;
  }

  @NotNull
  public Type getType() {
    return myType;
  }
    
  public void setType(@NotNull final Type type) {
    myType = type;
  }

  public String getPrefix() {
    return myPrefix;
  }

  public void setPrefix(final String prefix) {
    myPrefix = prefix;
  }

  @Override
  public boolean isGroup(){
    // isGroup depends only on children, so a node that has both a value and children is still
    // treated as a group.
    return getChildren().size() > 0;
  }

  public int getMinCount() {
    return myMinCount;
  }

  public void setMinCount(final int minCount) {
    myMinCount = minCount;
  }

  @Override
  public int getMaxCount() {
    return myMaxCount;
  }

  public void setMaxCount(final int maxCount) {
    myMaxCount = maxCount;
  }
   
  public List<V> getChildren(){
    return myChildren;
  }

  public void accept(@NotNull final CssTableValueVisitor visitor) {
    // Only this node is visited; walking the children is left to the visitor.
    visitor.visit(this);
  }

}
