package de.belmevan.milebox.milebox2.mgframework.font;

import android.content.Context;
import android.graphics.Typeface;

import java.util.Hashtable;

/**
 * Simple Provider for Android Typeface that allows the use of customly loadable fonts in an Android Application.
 */
public class MGTypeFaceProvider {
    //The folder where the font are stored
    private String mTypeFaceFolder = "fonts";
    //The font file extension (Bsp. .otf, .ttf)
    private String mTypeFaceExt = ".otf";

    /** Holds the loaded fonts. */
    private Hashtable<String, Typeface> sTypeFaces = null;

    /**
     * Created lazily by getInstance and kept for the process lifetime, so folder, extension and
     * cached fonts are shared by every caller.
     */
    private static MGTypeFaceProvider instance;

    /* (non-Javadoc) Avoid instantiation. */
    private MGTypeFaceProvider() {
    }

    /**
     * Get the singelton
     * @return the instance of TypeFaceProvider
     */
    public static MGTypeFaceProvider getInstance(){
        // The check and assignment are not synchronized; two threads arriving together can each
        // create an instance.
        if (instance == null) {
            instance = new MGTypeFaceProvider();
        }
        return instance;
    }

    /**
     * Sets the folder where all font assets get stored.
     * NOTE: When this should work, the assets-folder have to be created, normaly in the apps src-directory
     * (normally ..src/main/assets/<mNameFolder> )
     * @param pTypeFaceFolder the folder name
     */
    public void setTypeFaceFolder(String pTypeFaceFolder){
        mTypeFaceFolder = pTypeFaceFolder;
    }

    /**
     * Sets the font extension (e.g. .otf or .ttf)
     * @param pTypeFaceExt the file extension, including the leading dot
     */
    public void setTypeFaceExt(String pTypeFaceExt){
        mTypeFaceExt = pTypeFaceExt;
    }

    /**
     * Builds the cache key and asset path for the no-name overload, e.g. "fonts" and ".otf" give
     * "fonts/..otf".
     */
    private String getTypeFaceName(){
        return mTypeFaceFolder !=null ? mTypeFaceFolder+"/."+mTypeFaceExt : "."+mTypeFaceExt;
    }


    /**
     * Creates a typeface from an Asset file.
     *
     * @param context the application context
     * @param pFileName the name of the file (without file extension)
     * @param pTypeFaceExtension the file extension of the typeface
     * @return the loaded typeface (or it get loaded internal)
     */
    public Typeface getTypeFace(Context context, String pFileName, String pTypeFaceExtension) {

        // The cache is created on first use by any of the three overloads.
        if (sTypeFaces == null) {
            sTypeFaces = new Hashtable<String, Typeface>();
        }

        // Cached by file name and extension, so the same name with another extension loads its
        // own file.
        Typeface tempTypeface = sTypeFaces.get(pFileName+pTypeFaceExtension);

        if (tempTypeface == null) {
            // Changing the folder later does not reload names already cached from the old folder.
            String fontPath = mTypeFaceFolder+"/"+ pFileName+pTypeFaceExtension;
            // createFromAsset throws if the asset path does not exist; nothing is cached in that
            // case.
            tempTypeface = Typeface.createFromAsset(context.getAssets(), fontPath);

            //cache
            sTypeFaces.put(pFileName+pTypeFaceExtension, tempTypeface);
        }

        return tempTypeface;
    }


    /**
     * Creates a typeface from an Asset file.
     *
     * @param context the application context
     * @param pFileName the name of the file (without file extension)
     * @return the loaded typeface (or it get loaded internal)
     */
    public Typeface getTypeFace(Context context, String pFileName) {

        if (sTypeFaces == null) {
            sTypeFaces = new Hashtable<String, Typeface>();
        }

        Typeface tempTypeface = sTypeFaces.get(pFileName);

        if (tempTypeface == null) {
            // Uses the extension set through setTypeFaceExt at the time of the first load for this
            // name.
            String fontPath = mTypeFaceFolder+"/"+pFileName+mTypeFaceExt;
            tempTypeface = Typeface.createFromAsset(context.getAssets(), fontPath);

            //cache
            sTypeFaces.put(pFileName, tempTypeface);
        }

        return tempTypeface;
    }

    /**
     * Returns the loaded font(set via {@link MGTypeFaceProvider#setTypeFaceFolder(String)}
     * and {@link MGTypeFaceProvider#setTypeFaceExt(String)}) from asset
     *
     * @param context the application context
     * @return Returns the loaded font (or it get loaded internal)
     */
    public Typeface getTypeFace(Context context) {

        if (sTypeFaces == null) {
            sTypeFaces = new Hashtable<String, Typeface>();
        }

        // The key is the full asset path, so it cannot collide with the file-name keys of the
        // other overloads.
        Typeface tempTypeface = sTypeFaces.get(getTypeFaceName());

        if (tempTypeface == null) {
            String fontPath = getTypeFaceName();
            tempTypeface = Typeface.createFromAsset(context.getAssets(), fontPath);

            //cache
            sTypeFaces.put(getTypeFaceName(), tempTypeface);
        }

        return tempTypeface;
    }
}
