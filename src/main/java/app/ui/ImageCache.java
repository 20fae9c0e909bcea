package app.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.util.LruCache;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The app's bitmaps by name, kept in memory up to an eighth of the heap, and the helpers that
 * make drawables from them.
 */
public class ImageCache {
    private static ImageCache instance;
    private final LruCache<String, Bitmap> cache =
            new LruCache<String, Bitmap>((int) (Runtime.getRuntime().maxMemory() / 8)) {
                @Override
                protected int sizeOf(String key, Bitmap value) {
                    return value.getByteCount();
                }
            };

    public static synchronized ImageCache getInstance() {
        if (instance == null) {
            instance = new ImageCache();
        }
        return instance;
    }

    public Bitmap getBitmap(String name) {
        return cache.get(name);
    }

    public void putBitmap(String name, Bitmap bitmap) {
        cache.put(name, bitmap);
    }

    /** The drawable resource of that file name ("set_up.png" is R.drawable.set_up); null if none. */
    public Drawable loadDrawable(Context context, String name) {
        Bitmap bitmap = getBitmap(name);
        if (bitmap == null) {
            int id = context.getResources().getIdentifier(name.split("\\.")[0], "drawable", context.getPackageName());
            bitmap = id == 0 ? null : BitmapFactory.decodeResource(context.getResources(), id);
            if (bitmap == null) {
                return null;
            }
            putBitmap(name, bitmap);
        }
        return new BitmapDrawable(context.getResources(), bitmap);
    }

    /** Writes dir/name, as JPEG when the name ends in .jpg, else as PNG. */
    public static void saveBitmap(Bitmap bitmap, String dir, String name) {
        File folder = new File(dir);
        folder.mkdirs();
        boolean jpeg = name.toLowerCase().endsWith(".jpg");
        try (FileOutputStream out = new FileOutputStream(new File(folder, name))) {
            bitmap.compress(jpeg ? Bitmap.CompressFormat.JPEG : Bitmap.CompressFormat.PNG, 100, out);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** A button background: pressed, focused and disabled states, else normal. */
    public static Drawable createStateListDrawable(Context context, Drawable normal, Drawable pressed,
                                                   Drawable focused, Drawable disabled) {
        StateListDrawable states = new StateListDrawable();
        states.addState(new int[]{android.R.attr.state_pressed, android.R.attr.state_enabled}, pressed);
        states.addState(new int[]{android.R.attr.state_focused, android.R.attr.state_enabled}, focused);
        states.addState(new int[]{-android.R.attr.state_enabled}, disabled);
        states.addState(new int[]{}, normal);
        return states;
    }
}
