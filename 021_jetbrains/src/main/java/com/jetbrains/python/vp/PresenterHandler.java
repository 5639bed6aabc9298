/*
 * Forwards every method call made on a proxy to the presenter most recently given to
 * setRealPresenter.
 */
package com.jetbrains.python.vp;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;

import org.jetbrains.annotations.NotNull;

class PresenterHandler<T> implements InvocationHandler {
  private T realPresenter;

  void setRealPresenter(@NotNull final T realPresenter) {
    this.realPresenter = realPresenter;
  }

  @Override
  public Object invoke(final Object proxy, final Method method, final Object[] args) throws Throwable {
    // The proxy's method is called reflectively on the stored presenter, with the arguments
    // unchanged.
    return method.invoke(realPresenter, args);
  }
}
