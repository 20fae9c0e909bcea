/*
 * Supplies bitmaps, drawables and colours for the current theme, taking them from a theme zip
 * package when a non-default theme is saved in preferences and from the app's own resources
 * otherwise. The constructor reads the saved theme index and path, and redirects the path to the
 * external theme folder when the stored file is gone. Bitmap lookups go first to the shared
 * ImageCache, then to the zip, then to drawables, and end with the launcher icon. Zip access goes
 * through one ZipFile opened on first use and kept open, and the parsed colour entries of
 * colors.xml are kept after the first successful parse.
 */
package com.calmelin.remotecontrol.theme;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.Log;

import app.ui.ImageCache;
import app.util.CommonUtils;

import com.calmelin.remotecontrol.R;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * Manage current theme effect.
 *
 */
public class ThemeManager {
    private final String tag = "ThemeManager";
    private final boolean enabled = true;

    /** Singleton instance */
    public static ThemeManager instance = null;

    /** Application context */
    private Context context = null;
    /**
     * True when the preferences hold no theme index, which makes every lookup skip the theme
     * package.
     */
    public boolean useDefaultTheme;
    /**
     * Path of the theme zip, or null when none was saved.
     */
    public String themePath;
    /**
     * Shared cache that getBitmap2 reads first and fills with each bitmap it loads.
     */
    public ImageCache bitmapCache;

    /**
     * Opened on the first entry lookup and reused by every later lookup, so it is bound to the
     * path passed at that first call.
     */
    private ZipFile zipFile;
    /**
     * The <color> elements of the theme's colors.xml, filled by the first successful parse in
     * getColor2.
     */
    private NodeList colorNodes;

    /**
     * The context passed on the first call is kept for the life of the instance; later contexts
     * are ignored.
     */
    public static ThemeManager getInstance(Context context) {
        if (instance == null) {
            instance = new ThemeManager(context);
        }
        return instance;
    }

    public ThemeManager(Context context) {
        this.context = context;
        // The preferences file name is the company_prefix string resource followed by "ThemeInfo".
        SharedPreferences sp = context.getSharedPreferences(context.getResources().getString(R.string.company_prefix) + "ThemeInfo", Context.MODE_PRIVATE);

        // check if it is using default theme
        useDefaultTheme = (sp.getInt("ThemeIndex", -1) == -1);

        if (useDefaultTheme && themePath == null){
            useDefaultTheme = true;
        }
        // The index only decides useDefaultTheme, while the zip location comes from this separate
        // key.
        themePath = sp.getString("ThemePath", null);

        if (themePath != null) {
            // if the zip file is not existed, using the file in external storage-device
            if(!(new File(themePath).exists())){
                // Only the last path segment is kept, so "/old/dir/blue.zip" is looked for as
                // "<storage>/theme/blue.zip".
                String[] str = themePath.split("/");

                // take the theme file name which stored in external storage-device
                String newPath = CommonUtils.getStoragePath(false, this.context) + "/theme/" + str[str.length-1];

                // The path is replaced only when the relocated file exists; otherwise the stale
                // path stays and later zip opens fail.
                if((new File(newPath).exists()))
                    this.themePath = newPath;
            }

        }
        // Bitmaps are shared through the ImageCache singleton rather than held by this manager.
        bitmapCache = ImageCache.getInstance();
    }

    /**
     * Returns null when the theme has no matching entry.
     */
    private Bitmap loadBitmapFromTheme(String bitmapName, String themePath){
        Bitmap bitmap = null;

        InputStream inputStream = openThemeEntry(bitmapName, themePath);
        if (inputStream != null){
            try {
                // The stream is closed in the finally block whether or not decoding succeeds.
                bitmap = new BitmapDrawable(inputStream).getBitmap();
            } finally {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return bitmap;
    }

    /**
     * Raw resource streams are closed after decoding; an unknown ID makes openRawResource throw,
     * which callers catch.
     */
    private Bitmap decodeRawResource(int resourceID) {
        InputStream is = this.context.getResources().openRawResource(resourceID);
        try {
            return BitmapFactory.decodeStream(is);
        } finally {
            try {
                is.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Matches entries by bare file name, ignoring folders and extensions, and returns an open
     * stream that the caller must close, or null when nothing matches or the zip cannot be read.
     */
    private InputStream openThemeEntry(String name, String themePath){
        if (name == null || themePath == null)
            return null;

        InputStream is = null;

        try {
            // Created only once, so the zip stays open for every later lookup.
            if (zipFile == null)
                zipFile = new ZipFile(themePath);

            Enumeration<? extends ZipEntry> e = zipFile.entries();
            while(e.hasMoreElements()) {
                ZipEntry zipEntry = e.nextElement();

                if (!zipEntry.isDirectory()) {
                    // get filename without prefix
                    String[] t = zipEntry.getName().split("/");
                    // Drops the folder part, so "res/drawable/bg_main.png" becomes "bg_main.png".
                    String entryName = t[t.length - 1];
                    // Keeps only the text before the first dot, so "bg_main.png" becomes "bg_main"
                    // and "a.b.png" becomes "a".
                    entryName = entryName.split("\\.")[0];

                    name = name.split("\\.")[0];

                    // A request for "bg_main.jpg" also reduces to "bg_main" and matches here, so
                    // the extension never decides the match; the first matching entry wins.
                    if (entryName != null && name.equals(entryName)){
                        is = zipFile.getInputStream(zipEntry);
                        break;
                    }
                }
            }
        }catch(IOException e){
            e.printStackTrace();
        }

        return is;
    }

    /**
     * Returns the named bitmap from the cache, the theme package or the app's drawables.
     */
    public Bitmap getBitmap2(boolean isCommon, String name) {
        // A null name returns null rather than the launcher icon.
        if (name == null)
            return null;

        Bitmap bitmap = null;

        // A cached bitmap is returned at once without touching the zip or resources.
        bitmap = bitmapCache.getBitmap(name);
        // The theme package is used only when a non-default theme is active and the caller asks
        // for a common image; other requests go straight to the drawables.
        if (bitmap == null){
            // load bitmap from theme
            if(!useDefaultTheme && isCommon){
                Log.d(tag, "Theme path:" + themePath + ",name:" + name);

                bitmap = loadBitmapFromTheme(name, themePath);
                if (bitmap == null){
                    Log.d(tag, "Theme not found");

                    // Resource names carry no extension, so "icon.png" is looked up as the
                    // drawable "icon".
                    name = name.split("\\.")[0];

                    // load from local
                    int resourceID = this.context.getResources().getIdentifier(
                            name, "drawable", this.context.getPackageName());

                    // getIdentifier returns 0 for an unknown drawable, openRawResource then
                    // throws, and the catch leaves the bitmap null.
                    try{
                        bitmap = decodeRawResource(resourceID);
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }
            }else{
                Log.d(tag, "Get default theme");

                name = name.split("\\.")[0];

                // load from local
                int resourceID = this.context.getResources().getIdentifier(
                        name, "drawable", this.context.getPackageName());

                try{
                    bitmap = decodeRawResource(resourceID);
                }catch (Exception e){
                    e.printStackTrace();
                }
            }

            // Only real finds are cached; the launcher-icon fallback is not, so a missing image is
            // looked up again on each call.
            if (bitmap != null)
            {
                bitmapCache.putBitmap(name, bitmap);
            }
            else
                bitmap = decodeRawResource(R.drawable.ic_launcher);
        }

        return bitmap;
    }


    public Drawable getDrawable(boolean isCommon, String name) {
        // Passing the resources lets the drawable take the screen density.
        Drawable drawable = new BitmapDrawable(context.getResources(), getBitmap2(isCommon, name));

        return drawable;
    }

    /**
     * Returns defValue for a null name and for a theme name that colors.xml lacks.
     */
    public int getColor2(String name, int defValue){
        if (name == null)
            return defValue;

        int resourceID = 0;
        int result = defValue;

        // With the default theme, the colour comes from the app's colour resource of that name.
        if (useDefaultTheme){
            resourceID = this.context.getResources().getIdentifier(
                    name, "color", this.context.getPackageName());

            result = this.context.getResources().getColor(resourceID);
        }else{
            // load from theme
            InputStream inputStream = null;

            // colors.xml is parsed only while no colour list is held, so a missing or broken file
            // is tried again on each call.
            if (colorNodes == null){
                inputStream = openThemeEntry("colors.xml", themePath);

                if (inputStream != null){
                    try{
                        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
                        // refuse DOCTYPE declarations where the parser supports it
                        try {
                            // Parsers that do not know this feature throw, and parsing then goes
                            // on without it.
                            factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
                        } catch (ParserConfigurationException ignored) {
                        }
                        DocumentBuilder builder = factory.newDocumentBuilder();
                        Document doc = builder.parse(inputStream);
                        Element root = doc.getDocumentElement();
                        // Only the element list is kept, which is enough for the lookups below.
                        colorNodes = root.getElementsByTagName("color");

                    }catch (ParserConfigurationException e) {
                        e.printStackTrace();
                    }catch (SAXException e) {
                        e.printStackTrace();
                    }catch (IOException e) {
                        e.printStackTrace();
                    }finally{
                        try {
                            inputStream.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }

            if (colorNodes != null) {
                // Scans in document order and stops at the first element whose first attribute
                // equals the name.
                for (int i = 0; i < colorNodes.getLength(); i++) {
                    NamedNodeMap attrs = colorNodes.item(i).getAttributes();

                    // The first attribute is assumed to be the name, as in <color
                    // name="title_bg">#FF3366</color>.
                    String value = attrs.item(0).getNodeValue();

                    if (value != null && value.equals(name)) {
                        // Strips the leading character, so "#FF3366" becomes "FF3366" before
                        // conversion.
                        String color = colorNodes.item(i).getFirstChild().getNodeValue().substring(1);

                        result = CommonUtils.hexToInt(color);
                        break;
                    }
                }
            }
        }

        return result;
    }

}
