package moo.cowbattle.game;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Finds methods and constructors by name and arguments, for classes only known at run time.
 */
public class ReflectionUtils {

	/**
	 * The first public method with that name, inherited ones included.
	 */
	public static Method getMethod(Class<?> clazz, String name) throws NoSuchMethodException {
		// getMethods has no set order, so with overloads any one of them may be returned.
		for(Method m : clazz.getMethods()) {
			if(m.getName().equals(name)) {
				return m;
			}
		}
		throw new NoSuchMethodException(clazz.getName()+"."+name);
	}

	/**
	 * Calls the first public constructor whose parameters accept the given arguments.
	 */
	public static Object instantiateObject(Class<?> clazz, Object... args) throws InstantiationException, IllegalAccessException, IllegalArgumentException, InvocationTargetException, NoSuchMethodException {
		for(Constructor<?> c : clazz.getConstructors()) {
			Class<?>[] types = c.getParameterTypes();
			if(types.length!=args.length) {
				continue;
			}
			boolean fits = true;
			for(int i = 0; i<types.length; i++) {
				// isInstance is false for a null argument and for primitive parameter types, so
				// such constructors never match.
				fits &= types[i].isInstance(args[i]);
			}
			if(fits) {
				return c.newInstance(args);
			}
		}
		// Thrown when no constructor fits, including for a wrong count of arguments.
		throw new NoSuchMethodException(clazz.getName()+".<init>");
	}
}
