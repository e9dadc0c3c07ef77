/*
 * Synchronous event notifier keyed by event class. Each listener is a target object and a Method
 * that is looked up once at registration, either by name or by the EventHandler marker. dispatch
 * goes through the event classes in registration order and calls every listener whose class the
 * event is an instance of, so one event can reach listeners registered under several supertypes.
 * An exception from a listener stops dispatch and propagates to the caller.
 */
package com.cm55.util;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * イベント通知。イベントのクラスごとにリスナ（対象オブジェクトとメソッド名）を保持し、
 * 通知時にすべてのリスナを同期的に呼び出す。
 */
public class Notifier {

  private final Map<Class<?>, List<Listener>> listenerMap = new LinkedHashMap<>();

  /**
   * targetのmethodNameという名前のメソッドをeventClassのリスナとする。
   * メソッドは引数がイベント一つか無し、可視性は問わない。
   */
  public void addListener(Class<?> eventClass, Object target, String methodName) {
    // The method is looked up here, so a missing method fails at registration with
    // IllegalArgumentException rather than at dispatch.
    listenerMap.computeIfAbsent(eventClass, c -> new ArrayList<>())
      .add(new Listener(target, findMethod(target.getClass(), methodName, eventClass)));
  }

  /** targetの@EventHandlerのメソッドをeventClassのリスナとする */
  public void addListener(Class<?> eventClass, Object target) {
    for (Method m : target.getClass().getDeclaredMethods()) {
      if (m.isAnnotationPresent(EventHandler.class)) {
        // Registration stops at the first annotated method declared directly on the target's
        // class. Inherited methods are not searched, and if none is found the method throws.
        addListener(eventClass, target, m.getName());
        return;
      }
    }
    throw new IllegalArgumentException(target.getClass().getName());
  }

  /** targetのeventClassのリスナを除く */
  public void removeListener(Class<?> eventClass, Object target) {
    List<Listener> list = listenerMap.get(eventClass);
    // Matches by identity and removes every listener of that target for this event class, whatever
    // method it uses.
    if (list != null) list.removeIf(l -> l.target == target);
  }

  /** イベントを同期的に配信する。すべてのリスナが終わってから戻る */
  public void dispatch(Object event) {
    // Iterating over copies of the entry set and of each list keeps a listener that adds or
    // removes listeners during dispatch from causing ConcurrentModificationException.
    for (Map.Entry<Class<?>, List<Listener>> e : new ArrayList<>(listenerMap.entrySet())) {
      if (!e.getKey().isInstance(event)) continue;
      for (Listener l : new ArrayList<>(e.getValue())) l.call(event);
    }
  }

  /** dispatchと同じ */
  public void fireEvent(Object event) {
    dispatch(event);
  }

  /**
   * Searches the class and then each superclass. The first one-parameter method whose parameter
   * type accepts the event class wins, a no-argument method of that name is the fallback, and
   * setAccessible allows private methods to be used.
   */
  static Method findMethod(Class<?> clazz, String name, Class<?> eventClass) {
    Method noArg = null;
    for (Class<?> c = clazz; c != null; c = c.getSuperclass()) {
      for (Method m : c.getDeclaredMethods()) {
        if (!m.getName().equals(name)) continue;
        Class<?>[] params = m.getParameterTypes();
        // Because isAssignableFrom is checked on the parameter type, a method taking CharSequence
        // matches the event class String, and a method taking Object matches any event class.
        if (params.length == 1 && params[0].isAssignableFrom(eventClass)) {
          m.setAccessible(true);
          return m;
        }
        if (params.length == 0 && noArg == null) noArg = m;
      }
    }
    if (noArg == null) throw new IllegalArgumentException(clazz.getName() + "." + name);
    noArg.setAccessible(true);
    return noArg;
  }

  private static class Listener {
    final Object target;
    final Method method;

    Listener(Object target, Method method) {
      this.target = target;
      this.method = method;
    }

    void call(Object event) {
      try {
        if (method.getParameterCount() == 0) method.invoke(target);
        else method.invoke(target, event);
      } catch (InvocationTargetException ex) {
        // Unwraps the reflection wrapper so callers see the listener's own unchecked exception or
        // Error; checked exceptions are wrapped in RuntimeException.
        Throwable cause = ex.getCause();
        if (cause instanceof RuntimeException) throw (RuntimeException)cause;
        if (cause instanceof Error) throw (Error)cause;
        throw new RuntimeException(cause);
      } catch (IllegalAccessException ex) {
        throw new RuntimeException(ex);
      }
    }
  }
}
