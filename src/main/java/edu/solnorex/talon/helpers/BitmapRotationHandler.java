package edu.solnorex.talon.helpers;

import android.app.Application;
import android.content.ContentResolver;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.provider.MediaStore;

import com.google.inject.Inject;

import java.io.IOException;
import java.io.InputStream;

/**
 * Reads file: and content: pictures. The rotation comes from the file's EXIF orientation, or from
 * the media store's orientation column for a content: uri.
 */
public class BitmapRotationHandler implements IBitmapRotationHandler {
    private ContentResolver contentResolver;

    @Inject
    public BitmapRotationHandler(Application application) {
        this.contentResolver = application.getContentResolver();
    }

    public Bitmap getRotatedBitmap(Uri uri) {
        return getRotatedBitmap(uri, IMAGE_SIZE_LARGE);
    }

    public Bitmap getRotatedBitmap(Uri uri, int size) {
        // First pass reads only the dimensions, so a large picture is decoded already shrunk.
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        decodeBitmap(uri, options);
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            return null;
        }
        int sampleSize = 1;
        while (Math.max(options.outWidth, options.outHeight) / (sampleSize * 2) >= size) {
            sampleSize *= 2;
        }
        options = new BitmapFactory.Options();
        options.inSampleSize = sampleSize;
        Bitmap bitmap = decodeBitmap(uri, options);
        if (bitmap == null) {
            return null;
        }

        Matrix matrix = new Matrix();
        int degrees = getRotation(uri);
        if (degrees != 0) {
            matrix.postRotate(degrees);
        }
        float scale = (float) size / Math.max(bitmap.getWidth(), bitmap.getHeight());
        if (scale < 1) {
            matrix.postScale(scale, scale);
        }
        if (matrix.isIdentity()) {
            return bitmap;
        }
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    /**
     * The largest centred square.
     */
    public Bitmap getCroppedBitmap(Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }
        int side = Math.min(bitmap.getWidth(), bitmap.getHeight());
        return Bitmap.createBitmap(bitmap, (bitmap.getWidth() - side) / 2, (bitmap.getHeight() - side) / 2, side, side);
    }

    private Bitmap decodeBitmap(Uri uri, BitmapFactory.Options options) {
        InputStream in = null;
        try {
            in = contentResolver.openInputStream(uri);
            return BitmapFactory.decodeStream(in, null, options);
        } catch (IOException e) {
            return null;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                }
            }
        }
    }

    private int getRotation(Uri uri) {
        if ("file".equals(uri.getScheme())) {
            try {
                int orientation = new ExifInterface(uri.getPath()).getAttributeInt(
                        ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
                switch (orientation) {
                    case ExifInterface.ORIENTATION_ROTATE_90:
                        return 90;
                    case ExifInterface.ORIENTATION_ROTATE_180:
                        return 180;
                    case ExifInterface.ORIENTATION_ROTATE_270:
                        return 270;
                    default:
                        return 0;
                }
            } catch (IOException e) {
                return 0;
            }
        }
        Cursor cursor = null;
        try {
            cursor = contentResolver.query(uri, new String[] { MediaStore.Images.ImageColumns.ORIENTATION }, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getInt(0);
            }
        } catch (RuntimeException e) {
            // Not a media store picture: no orientation column.
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return 0;
    }
}
