/*
 * Hands out do-nothing replacements for SDK interfaces. create logs a warning when it builds one,
 * and the replacement logs again on each call and returns the zero value of the method's return
 * type. A class cannot be proxied, so for a class create only logs and returns null.
 */
package com.nornera.android.core.util;

import android.util.Log;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

/**
 * Stand-ins handed out while the SDK is not started: every call logs the message and does
 * nothing.
 */
public final class SafeDefaults
{

  private SafeDefaults()
  {
  }

  /**
   * @return for an interface, a proxy answering null, false or 0; for a class, null
   */
  @SuppressWarnings("unchecked")
  public static <T> T create(Class<T> type, final String tag, final String message)
  {
    Log.w(tag, message);
    if (!type.isInterface())
    {
      return null;
    }
    return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, new InvocationHandler()
    {
      @Override
      public Object invoke(Object proxy, Method method, Object[] args)
      {
        // Object's own methods are answered without logging, so the proxy can be put in hash maps
        // and printed: equals compares identity, hashCode is the identity hash, and every other
        // such method returns a fixed text.
        if (method.getDeclaringClass() == Object.class)
        {
          switch (method.getName())
          {
            case "equals":
              return proxy == args[0];
            case "hashCode":
              return System.identityHashCode(proxy);
            default:
              return "SafeDefault";
          }
        }
        Log.w(tag, message);
        return defaultValue(method.getReturnType());
      }
    });
  }

  /**
   * Boxes the zero of a primitive return type, because a proxy that returns null for a primitive
   * makes the caller's unboxing throw. void and every reference type get null.
   */
  private static Object defaultValue(Class<?> type)
  {
    if (type == boolean.class) return false;
    if (type == char.class) return '\0';
    if (type == byte.class) return (byte) 0;
    if (type == short.class) return (short) 0;
    if (type == int.class) return 0;
    if (type == long.class) return 0L;
    if (type == float.class) return 0f;
    if (type == double.class) return 0d;
    return null;
  }
}
