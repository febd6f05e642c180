/*
 * Adapts Android's Property for int values: subclasses implement setValue(), which receives the
 * unboxed int.
 */
package app.animation;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.util.Property;

@TargetApi(14)
public abstract class IntProperty<T> extends Property<T, Integer> {

    public IntProperty(String name) {
        super(Integer.class, name);
    }

    @Override
    @SuppressLint("NewApi")
	public final void set(T object, Integer value) {
        // A null Integer fails here with NullPointerException when it is unboxed.
        setValue(object, value);
    }

    public abstract void setValue(T object, int value);
}
