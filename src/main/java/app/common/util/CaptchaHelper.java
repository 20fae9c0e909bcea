package app.common.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import java.util.Random;

/**
 * The login dialog's captcha: a random code drawn on a bitmap, which the user types back.
 */
public class CaptchaHelper {
    private static final String CHARS = "23456789abcdefghjkmnpqrstuvwxyzABCDEFGHJKLMNPQRSTUVWXYZ";
    private static final int LENGTH = 4;
    private static CaptchaHelper instance;
    private final Random random = new Random();
    private String code = "";

    public static CaptchaHelper getInstance() {
        if (instance == null) {
            instance = new CaptchaHelper();
        }
        return instance;
    }

    /** Draws a new code on a bitmap of the given size and background colour. */
    public Bitmap createBitmap(int width, int height, int backgroundColor) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < LENGTH; i++) {
            sb.append(CHARS.charAt(random.nextInt(CHARS.length())));
        }
        code = sb.toString();
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(backgroundColor | 0xFF000000);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setTextSize(height * 0.6f);
        for (int i = 0; i < LENGTH; i++) {
            paint.setColor(Color.rgb(random.nextInt(160), random.nextInt(160), random.nextInt(160)));
            canvas.drawText(code.substring(i, i + 1), width * (i + 0.3f) / LENGTH, height * 0.7f, paint);
        }
        return bitmap;
    }

    /** The code on the last bitmap. */
    public String getCode() {
        return code;
    }
}
