// Stand-in for the IDE host: the services of the application or of a project, created from the descriptors.
package com.intellij.idea;

import com.intellij.openapi.application.Application;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.components.ComponentManager;
import com.intellij.openapi.project.Project;
import com.intellij.util.messages.MessageBus;

import java.lang.reflect.Constructor;
import java.lang.reflect.Modifier;
import java.util.*;

abstract class ComponentManagerImpl extends com.intellij.openapi.util.UserDataHolderBase implements ComponentManager {
  private final Map<String, String> myImplementations = new HashMap<>();
  private final Map<String, Object> myServices = new HashMap<>();
  private final MessageBus myMessageBus = new MessageBus();
  private boolean myDisposed;

  void registerService(String serviceInterface, String implementation) {
    myImplementations.put(serviceInterface, implementation);
  }

  @Override
  public synchronized <T> T getService(Class<T> serviceClass) {
    Object service = myServices.get(serviceClass.getName());
    if (service == null) {
      String implementation = myImplementations.get(serviceClass.getName());
      Class<?> implClass;
      try {
        implClass = implementation == null ? serviceClass : Class.forName(implementation, true, serviceClass.getClassLoader());
      }
      catch (ClassNotFoundException e) {
        throw new IllegalStateException(e);
      }
      // a class that no descriptor names is a light service, made on first use
      if (implementation == null && (implClass.isInterface() || Modifier.isAbstract(implClass.getModifiers()))) return null;
      // Unlike IntelliJ, whose container creates an unregistered class as a light service only
      // when it is annotated @Service, this stub creates any concrete class that no descriptor
      // names.
      service = instantiate(implClass);
      myServices.put(serviceClass.getName(), service);
    }
    return serviceClass.cast(service);
  }

  @Override
  public <T> T getComponent(Class<T> componentClass) {
    return getService(componentClass);
  }

  /** Creates a class with the constructor whose parameters the container can give: the project, the application or services. */
  Object instantiate(Class<?> aClass) {
    try {
      try {
        java.lang.reflect.Field instance = aClass.getField("INSTANCE");
        if (Modifier.isStatic(instance.getModifiers())) return instance.get(null);
      }
      catch (NoSuchFieldException ignored) {
      }
      Constructor<?>[] constructors = aClass.getDeclaredConstructors();
      Arrays.sort(constructors, Comparator.comparingInt(c -> -c.getParameterCount()));
      for (Constructor<?> constructor : constructors) {
        Object[] args = new Object[constructor.getParameterCount()];
        boolean resolved = true;
        Class<?>[] types = constructor.getParameterTypes();
        for (int i = 0; i < types.length && resolved; i++) {
          args[i] = resolve(types[i]);
          resolved = args[i] != null;
        }
        if (!resolved) continue;
        constructor.setAccessible(true);
        return constructor.newInstance(args);
      }
      throw new IllegalStateException("no constructor of " + aClass.getName() + " can be given its arguments");
    }
    catch (java.lang.reflect.InvocationTargetException e) {
      throw e.getCause() instanceof RuntimeException ? (RuntimeException)e.getCause() : new IllegalStateException(e.getCause());
    }
    catch (ReflectiveOperationException e) {
      throw new IllegalStateException(e);
    }
  }

  private Object resolve(Class<?> type) {
    if (type.isInstance(this)) return this;
    Application application = ApplicationManager.getApplication();
    if (type.isInstance(application)) return application;
    if (type == Project.class || type.isPrimitive() || type == String.class) return null;
    // a service's own coroutine scope
    if (type == kotlinx.coroutines.CoroutineScope.class) {
      return kotlinx.coroutines.CoroutineScopeKt.CoroutineScope(kotlinx.coroutines.SupervisorKt.SupervisorJob(null).plus(kotlinx.coroutines.Dispatchers.getDefault()));
    }
    return application.getService(type);
  }

  @Override
  public MessageBus getMessageBus() {
    return myMessageBus;
  }

  @Override
  public boolean isDisposed() {
    return myDisposed;
  }

  @Override
  public void dispose() {
    // This stub only sets the flag; IntelliJ's container also disposes its message bus and the
    // services it created.
    myDisposed = true;
  }
}
