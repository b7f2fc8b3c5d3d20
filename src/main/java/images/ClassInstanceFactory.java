/*
 * Creates objects of a given class reflectively, through its no-argument constructor, or through a
 * public constructor taking a Bitmap.Config when one is given.
 */
package images;

import android.graphics.Bitmap;

import java.lang.reflect.InvocationTargetException;

public class ClassInstanceFactory implements InstanceFactory {

    public final Class clazz;
    public final Bitmap.Config config;

    public ClassInstanceFactory(final Class clazz) {
        this(clazz, null);
    }

    public ClassInstanceFactory(final Class clazz, final Bitmap.Config config) {
        this.clazz = clazz;
        this.config = config;
    }

    @Override
    public Object newInstance2() throws IllegalAccessException, InstantiationException, NoSuchMethodException, InvocationTargetException {
        // Any reflection failure, such as a missing constructor, is thrown to the caller rather
        // than handled.
        return config == null ? clazz.newInstance() : clazz.getConstructor(Bitmap.Config.class).newInstance(config);
    }
}
