package com.lordjoe.csharp;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

/**
 * Stand-in for the Delegator library (not served by a registry): builds an instance of a
 * one-method interface whose calls go to a target's public method of another name.
 */
public class Delegator {
	private final Class<?> interfaceType;

	public Delegator(Class<?> interfaceType) {
		this.interfaceType = interfaceType;
	}

	public Object build(final Object target, String methodName) {
		Method found = null;
		for (Method m : target.getClass().getMethods()) {
			if (m.getName().equals(methodName)) {
				found = m;
			}
		}
		if (found == null) {
			throw new IllegalArgumentException("No public method " + methodName + " in " + target.getClass());
		}
		final Method targetMethod = found;
		return Proxy.newProxyInstance(interfaceType.getClassLoader(), new Class<?>[] { interfaceType },
				new InvocationHandler() {
					public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
						try {
							if (method.getDeclaringClass() == Object.class) {
								return method.invoke(target, args);
							}
							return targetMethod.invoke(target, args);
						} catch (InvocationTargetException e) {
							throw e.getCause();
						}
					}
				});
	}
}
