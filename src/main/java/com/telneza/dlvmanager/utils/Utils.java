package com.telneza.dlvmanager.utils;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.util.Base64;
import android.util.Log;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.telneza.dlvmanager.data.DataDlvInfoStation;
import com.telneza.dlvmanager.data.LocalSet;
import com.telneza.dlvmanager.data.PickerSet;
import com.telneza.dlvmanager.data.PublicData;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

public class Utils {
    private static final long FAST_CLICK_INTERVAL = 500;
    private static final int LOG_CHUNK = 4000;
    private static long lastClickTime = -FAST_CLICK_INTERVAL;

    /**
     * True when the previous accepted call was less than 500 ms ago; such a call is dropped.
     */
    public static synchronized boolean isFastDoubleClick() {
        long time = SystemClock.elapsedRealtime();
        long delta = time - lastClickTime;
        if (delta >= 0 && delta < FAST_CLICK_INTERVAL) {
            return true;
        }
        lastClickTime = time;
        return false;
    }

    /**
     * Lower-case hex MD5 of the UTF-8 bytes.
     */
    public static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Decodes the image file scaled down so that its longer side is at most maxPx; null if the
     * file is no image.
     */
    public static Bitmap reSize(String filePath, int maxPx) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(filePath, options);
        int sample = 1;
        while (Math.max(options.outWidth, options.outHeight) / (sample * 2) >= maxPx) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        Bitmap bitmap = BitmapFactory.decodeFile(filePath, options);
        if (bitmap == null) {
            return null;
        }
        int longest = Math.max(bitmap.getWidth(), bitmap.getHeight());
        if (longest <= maxPx) {
            return bitmap;
        }
        float scale = (float) maxPx / longest;
        return Bitmap.createScaledBitmap(bitmap, Math.round(bitmap.getWidth() * scale), Math.round(bitmap.getHeight() * scale), true);
    }

    /**
     * JPEG as Base64 (no line breaks), the form photos are stored and uploaded in.
     */
    public static String Bitmap2String(Bitmap bitmap) {
        return compress(bitmap, Bitmap.CompressFormat.JPEG, 80);
    }

    /**
     * PNG as Base64 (no line breaks), which keeps a signature's transparency.
     */
    public static String Bitmap2StringPNG(Bitmap bitmap) {
        return compress(bitmap, Bitmap.CompressFormat.PNG, 100);
    }

    private static String compress(Bitmap bitmap, Bitmap.CompressFormat format, int quality) {
        if (bitmap == null) {
            return null;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(format, quality, out);
        return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
    }

    /**
     * The inverse of Bitmap2String; null for a null, empty or undecodable string.
     */
    public static Bitmap convertString2Bmp(String img) {
        if (img == null || img.length() == 0) {
            return null;
        }
        try {
            byte[] bytes = Base64.decode(img, Base64.DEFAULT);
            return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    /**
     * The file path behind a media content URI, or "" when there is none.
     */
    public static String getRealPathFromURI(Context context, Uri uri) {
        String[] projection = {MediaStore.Images.Media.DATA};
        try (Cursor cursor = context.getContentResolver().query(uri, projection, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                String path = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
                return path == null ? "" : path;
            }
        } catch (Exception e) {
            Log.d("Utils", "getRealPathFromURI: " + e.getMessage());
        }
        return "";
    }

    /**
     * Log.d cuts a message at about 4 kB, so long JSON is logged in pieces.
     */
    public static void customLogd(String msg, String tag) {
        String text = String.valueOf(msg);
        int start = 0;
        do {
            Log.d(tag, text.substring(start, Math.min(text.length(), start + LOG_CHUNK)));
            start += LOG_CHUNK;
        } while (start < text.length());
    }

    public static float convertDpToPixel(Context context, int dp) {
        return dp * context.getResources().getDisplayMetrics().density;
    }

    /**
     * Looks the station code up in the stations cached in PickerSet, with the rules of the station
     * picker (FragmentDeliverStation): a pick-up station may be any station; a delivery station
     * may be any station for a transfer-station user or after a transfer pick-up station, else
     * only a transfer station or the user's own station (where FragmentDeliverNewStation records
     * its counts). Null when the code is unknown or not allowed.
     */
    public static DataDlvInfoStation checkStation(Context context, String code, boolean isPickup, DataDlvInfoStation pickStation) {
        PickerSet pickerSet = new PickerSet(context);
        if (pickerSet.getResultCreateDlvInfo() == null || pickerSet.getResultCreateDlvInfo().getStation() == null) {
            return null;
        }
        LocalSet localSet = new LocalSet(context);
        boolean anyStation = isPickup
                || PublicData.STATION_TYPE_TRANSFER.equals(localSet.getDataLogin().getOriginal().getUserstation_type())
                || (pickStation != null && PublicData.STATION_TYPE_TRANSFER.equals(pickStation.getCust_type()));
        String own = localSet.getDataLogin().getOriginal().getData().get(0).getS_key();
        for (DataDlvInfoStation station : pickerSet.getResultCreateDlvInfo().getStation()) {
            if (station.getCust_no() != null && station.getCust_no().equals(code)
                    && (anyStation || PublicData.STATION_TYPE_TRANSFER.equals(station.getCust_type()) || code.equals(own))) {
                return station;
            }
        }
        return null;
    }

    /**
     * Shows or hides the soft keyboard for the given field.
     */
    public static void setKeyborak(Context context, boolean show, EditText editText) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm == null) {
            return;
        }
        if (show) {
            editText.requestFocus();
            imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
        } else {
            imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
        }
    }
}
