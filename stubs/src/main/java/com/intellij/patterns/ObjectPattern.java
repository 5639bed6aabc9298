// Stand-in for the IDE host: a pattern made of conditions on an object; here the conditions are not kept and every
// object of the class fits.
package com.intellij.patterns;

import com.intellij.util.ProcessingContext;

public class ObjectPattern<T, Self extends ObjectPattern<T, Self>> implements ElementPattern<T> {
  private final Class<?> myClass;

  protected ObjectPattern(Class<?> aClass) {
    myClass = aClass;
  }

  @Override
  public boolean accepts(Object o, ProcessingContext context) {
    return myClass.isInstance(o);
  }

  @SuppressWarnings("unchecked")
  public Self and(ElementPattern<?> pattern) {
    return (Self)this;
  }
}
