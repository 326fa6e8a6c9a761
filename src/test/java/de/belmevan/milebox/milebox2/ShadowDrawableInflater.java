package de.belmevan.milebox.milebox2;

import static org.robolectric.util.reflector.Reflector.reflector;

import android.content.res.Resources;
import android.graphics.drawable.DrawableInflater;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

/**
 * Host fix, registered in robolectric.properties: a framework drawable that names its class (the
 * material progress spinner of every ProgressBar) is loaded with the class loader of its Resources,
 * which for Resources made with the public constructor (the support library's TintResources of
 * every AppCompatActivity) is the JVM's system class loader, outside Robolectric's sandbox, and the
 * class is then no Drawable there. Here it is always loaded in the sandbox, as a device's boot class
 * loader does.
 */
@Implements(DrawableInflater.class)
public class ShadowDrawableInflater {

    /**
     * Robolectric injects the inflater being shadowed.
     */
    @RealObject
    private DrawableInflater realInflater;

    /**
     * The class loader passed in is ignored.
     */
    @Implementation
    protected void __constructor__(Resources res, ClassLoader classLoader) {
        // @Direct calls the real constructor instead of this shadow again. DrawableInflater was
        // loaded inside the sandbox, so its loader is the sandbox's.
        reflector(InflaterReflector.class, realInflater).__constructor__(res, DrawableInflater.class.getClassLoader());
    }

    @ForType(DrawableInflater.class)
    interface InflaterReflector {
        @Direct
        void __constructor__(Resources res, ClassLoader classLoader);
    }
}
