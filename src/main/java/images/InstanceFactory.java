/*
 * Contract for producing a new object on demand, leaving reflection exceptions to callers.
 */
package images;

import java.lang.reflect.InvocationTargetException;

public interface InstanceFactory {

    Object newInstance2() throws IllegalAccessException, InstantiationException, NoSuchMethodException, InvocationTargetException;
}
