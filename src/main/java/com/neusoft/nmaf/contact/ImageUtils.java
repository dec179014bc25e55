/*
 * Static image helpers built on BitmapFactory, ExifInterface and ZXing. Most of them first read
 * only the image header through bounds, which gives size and format without decoding pixels.
 * Photos are decoded with power-of-two sampling, turned upright from EXIF and saved as JPEG. QR
 * codes are drawn into and read from ARGB bitmaps. Viewer zoom factors compare the image with the
 * screen's pixel size. Uploads post to the tenant endpoints through RequestHelper and report
 * through the UploadCallback and BatchUploadCallback interfaces.
 */
package com.neusoft.nmaf.contact;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.util.DisplayMetrics;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.EncodeHintType;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.google.zxing.qrcode.QRCodeWriter;
import com.neusoft.nmaf.im.ImCallback;
import com.neusoft.nmaf.network.http.JsonResponseHandler;
import com.neusoft.nmaf.network.http.RequestParams;
import com.neusoft.snap.config.AppConfig;
import com.neusoft.snap.utils.RequestHelper;

import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** Image helpers: types, decoding, compression, QR codes, zoom limits for the image viewer, uploads. */
public class ImageUtils {
    /** Double-tap zoom duration (ms) of the image viewer. */
    public static final int THUMB_SIZE = 300;
    /**
     * Zoom limits of the viewer; MIN_SCALE and MID_SCALE also serve as the fallbacks of the width
     * and height scale helpers when the size is unknown.
     */
    public static final float MIN_SCALE = 1f;
    public static final float MID_SCALE = 2f;
    public static final float MAX_SCALE = 4f;
    /**
     * The entries are bare lower-case extensions; isImageFile normalizes its input to this form
     * before looking it up.
     */
    private static final List<String> IMAGE_TYPES = Arrays.asList("jpg", "jpeg", "png", "gif", "bmp", "webp");

    /** True for an image extension ("jpg", ".png") or an image MIME type. */
    public static boolean isImageFile(String type) {
        if (type == null) return false;
        // ".PNG" becomes "png"; any type beginning with image/ also counts.
        String t = type.toLowerCase().replaceFirst("^\\.", "");
        return t.startsWith("image/") || IMAGE_TYPES.contains(t);
    }

    /**
     * Decodes only the header. For a null path the options are untouched, leaving the sizes at 0,
     * and callers treat a non-positive width as not an image.
     */
    private static BitmapFactory.Options bounds(String path) {
        BitmapFactory.Options o = new BitmapFactory.Options();
        o.inJustDecodeBounds = true;
        if (path != null) BitmapFactory.decodeFile(path, o);
        return o;
    }

    public static boolean isValidImage(String path) {
        return path != null && new File(path).isFile() && bounds(path).outWidth > 0;
    }

    /** Extension matching the image's real format, else the file's own extension. */
    public static String getImageExtension(String path) {
        String mime = bounds(path).outMimeType;
        if (mime != null && mime.startsWith("image/")) {
            // "image/jpeg" gives "jpg" and "image/png" gives "png"; with no readable format, a
            // path without a dot also gives "jpg".
            String ext = mime.substring(6);
            return "jpeg".equals(ext) ? "jpg" : ext;
        }
        int dot = path == null ? -1 : path.lastIndexOf('.');
        return dot >= 0 ? path.substring(dot + 1) : "jpg";
    }

    public static Bitmap decodeSampledBitmap(String path, int reqWidth, int reqHeight) {
        BitmapFactory.Options o = bounds(path);
        int sample = 1;
        while (reqWidth > 0 && reqHeight > 0 && o.outWidth / (sample * 2) >= reqWidth && o.outHeight / (sample * 2) >= reqHeight) sample *= 2;
        // The second decode reuses the same options but reads the pixels.
        o.inJustDecodeBounds = false;
        o.inSampleSize = sample;
        return BitmapFactory.decodeFile(path, o);
    }

    public static Bitmap rotateBitmapByExif(String path, Bitmap bitmap) {
        if (bitmap == null) return null;
        int degrees;
        try {
            // Only 90, 180 and 270 degree orientations are applied; mirrored or normal tags and
            // unreadable EXIF return the bitmap unchanged.
            switch (new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)) {
                case ExifInterface.ORIENTATION_ROTATE_90: degrees = 90; break;
                case ExifInterface.ORIENTATION_ROTATE_180: degrees = 180; break;
                case ExifInterface.ORIENTATION_ROTATE_270: degrees = 270; break;
                default: return bitmap;
            }
        } catch (Exception e) {
            return bitmap;
        }
        Matrix m = new Matrix();
        m.postRotate(degrees);
        // A rotation produces a new, filtered bitmap of swapped size for 90 and 270 degrees.
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), m, true);
    }

    /** JPEG copy, at most 1280 px a side and upright, in dir; the source path when that fails. */
    public static String compressToPath(String srcPath, String dir) {
        Bitmap b = rotateBitmapByExif(srcPath, decodeSampledBitmap(srcPath, 1280, 1280));
        if (b == null) return srcPath;
        // The output is named by the current milliseconds in dir.
        File out = new File(dir, System.currentTimeMillis() + ".jpg");
        return save(b, out, Bitmap.CompressFormat.JPEG, 80) ? out.getAbsolutePath() : srcPath;
    }

    private static boolean save(Bitmap b, File file, Bitmap.CompressFormat format, int quality) {
        try {
            // Creates the target folder; the result is compress's own success flag, and any
            // exception gives false.
            file.getParentFile().mkdirs();
            OutputStream os = new FileOutputStream(file);
            try {
                return b.compress(format, quality, os);
            } finally {
                os.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /** Saves a PNG into AppConfig.getImageSaveDir(), announces it to the media scanner; result: the path. */
    public static void saveBitmapAndNotify(Context context, Bitmap bitmap, ImCallback callback) {
        File file = new File(AppConfig.getImageSaveDir(), System.currentTimeMillis() + ".png");
        // A null bitmap or a failed save reports code -1 to the callback.
        if (bitmap != null && save(bitmap, file, Bitmap.CompressFormat.PNG, 100)) {
            // The media scanner broadcast makes the saved picture show up in galleries.
            context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)));
            callback.onSuccess(file.getAbsolutePath());
        } else {
            callback.onFailure(-1, "save failed");
        }
    }

    public static Bitmap createQrCode(String content, int width, int height) {
        return encodeQr(content, width, height, Color.BLACK);
    }

    public static Bitmap createQrCodeBitmap(String content, int color) {
        return encodeQr(content, 500, 500, color);
    }

    private static Bitmap encodeQr(String content, int width, int height, int color) {
        try {
            // The UTF-8 hint lets non-ASCII content encode; the writer produces a matrix of
            // exactly width by height.
            BitMatrix m = new QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, width, height,
                    Collections.singletonMap(EncodeHintType.CHARACTER_SET, "UTF-8"));
            int[] px = new int[width * height];
            for (int y = 0; y < height; y++)
                for (int x = 0; x < width; x++) px[y * width + x] = m.get(x, y) ? color : Color.WHITE;
            return Bitmap.createBitmap(px, width, height, Bitmap.Config.ARGB_8888);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /** The QR code in the bitmap, or null. */
    public static Result decodeQrCode(Bitmap bitmap) {
        try {
            int w = bitmap.getWidth(), h = bitmap.getHeight();
            int[] px = new int[w * h];
            bitmap.getPixels(px, 0, w, 0, 0, w, h);
            // Any failure, including a null bitmap or no code found, lands in the catch and gives
            // null.
            return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(w, h, px))));
        } catch (Exception e) {
            return null;
        }
    }

    private static DisplayMetrics screen(Context context) {
        return context.getResources().getDisplayMetrics();
    }

    /** Taller, in proportion, than the screen. */
    public static boolean isTallImage(Context context, String path) {
        BitmapFactory.Options o = bounds(path);
        DisplayMetrics s = screen(context);
        // Compares aspect ratios: a 1000x3000 image has ratio 3, which beats 1920/1080 (about
        // 1.78) on a portrait screen, so it is tall. A width of 0 or less gives false.
        return o.outWidth > 0 && (float) o.outHeight / o.outWidth > (float) s.heightPixels / s.widthPixels;
    }

    /** Wider, in proportion, than the screen. */
    public static boolean isWideImage(Context context, String path) {
        BitmapFactory.Options o = bounds(path);
        DisplayMetrics s = screen(context);
        // The same aspect-ratio comparison as isTallImage, with width over height; a height of 0
        // or less gives false.
        return o.outHeight > 0 && (float) o.outWidth / o.outHeight > (float) s.widthPixels / s.heightPixels;
    }

    public static boolean isNarrowerThanScreen(Context context, String path) {
        // An undecodable image has a width of 0 or less, so it counts as narrower.
        return bounds(path).outWidth < screen(context).widthPixels;
    }

    public static float scaleToScreenWidth(Context context, String path) {
        int w = bounds(path).outWidth;
        // A 1080 px wide screen and a 540 px image give 2.0.
        return w > 0 ? (float) screen(context).widthPixels / w : MIN_SCALE;
    }

    public static float doubleScaleToScreenWidth(Context context, String path) {
        // A 540 px image on a 1080 px screen gives 4.0.
        return 2 * scaleToScreenWidth(context, path);
    }

    public static float scaleToScreenHeight(Context context, String path) {
        int h = bounds(path).outHeight;
        // A 2400 px screen height and a 1200 px image give 2.0.
        return h > 0 ? (float) screen(context).heightPixels / h : MID_SCALE;
    }

    /**
     * onStart and onFinish come from the request handler and bracket the request; onSuccess hands
     * back the avatar id the caller passed in.
     */
    public interface UploadCallback {
        void onStart();

        void onFinish();

        void onError(String errorMsg);

        void onSuccess(String avatar);
    }

    /**
     * onAllSuccess receives the image ids in the order of the paths; onFailure carries the first
     * error met.
     */
    public interface BatchUploadCallback {
        void onStart();

        void onAllSuccess(ArrayList<String> urls);

        void onFailure(String msg);
    }

    /**
     * Every upload sends the field name=image plus the file under image; a failing put is caught
     * by the callers.
     */
    private static RequestParams imageParams(File file) throws Exception {
        RequestParams params = new RequestParams();
        params.put("name", "image");
        params.put("image", file);
        return params;
    }

    /** Uploads a team avatar under avatarId (mobile/avatar/upload, avatarType "team"); success gives avatarId. */
    public static void uploadAvatar(File file, final String avatarId, final UploadCallback callback) {
        try {
            RequestParams params = imageParams(file);
            params.put("id", avatarId);
            params.put("avatarType", "team");
            RequestHelper.postWithTenant(null, "mobile/avatar/upload", params, new JsonResponseHandler() {
                @Override
                public void onStart() {
                    callback.onStart();
                }

                @Override
                public void onSuccess(JSONObject response) {
                    // Code 0 means success; anything else reports the server's msg text.
                    if (response.optInt("code", -1) == 0) callback.onSuccess(avatarId);
                    else callback.onError(response.optString("msg"));
                }

                @Override
                public void onFailure(Throwable error, String content) {
                    // String.valueOf turns a missing message into the text "null".
                    callback.onError(String.valueOf(error.getMessage()));
                }

                @Override
                public void onFinish() {
                    callback.onFinish();
                }
            });
        } catch (Exception e) {
            // Errors raised while building the request reach onError without onStart or onFinish.
            callback.onError(e.getMessage());
        }
    }

    /** Uploads the images one after another (image/upload); success gives their image ids in order. */
    public static void uploadImages(Context context, List<String> paths, BatchUploadCallback callback) {
        callback.onStart();
        // The paths are copied, so later changes by the caller do not affect the chain; the size
        // of ids serves as the index of the next path.
        uploadNext(new ArrayList<String>(paths), new ArrayList<String>(), callback);
    }

    private static void uploadNext(final List<String> paths, final ArrayList<String> ids, final BatchUploadCallback callback) {
        // An empty path list ends here at once with an empty id list.
        if (ids.size() == paths.size()) {
            callback.onAllSuccess(ids);
            return;
        }
        try {
            RequestHelper.postWithTenant(null, "image/upload", imageParams(new File(paths.get(ids.size()))), new JsonResponseHandler() {
                @Override
                public void onSuccess(JSONObject response) {
                    JSONObject data = response.optJSONObject("data");
                    if (response.optInt("code", -1) == 0 && data != null) {
                        // The next upload starts only after this one succeeds, so the first
                        // failure stops the chain and later images are not sent.
                        ids.add(data.optString("imageId"));
                        uploadNext(paths, ids, callback);
                    } else {
                        callback.onFailure(response.optString("msg"));
                    }
                }

                @Override
                public void onFailure(Throwable error, String content) {
                    callback.onFailure(String.valueOf(error.getMessage()));
                }
            });
        } catch (Exception e) {
            callback.onFailure(e.getMessage());
        }
    }
}
