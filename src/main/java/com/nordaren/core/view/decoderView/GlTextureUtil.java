package com.nordaren.core.view.decoderView;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.opengl.GLES20;
import android.opengl.GLUtils;
import android.util.Log;

/**
 * Loads pictures into GL textures for the renderer.
 */
public class GlTextureUtil {

    /**
     * glGetError gives one queued flag per call, so this loops until every pending error is logged
     * and cleared.
     */
    public static void checkError(String op) {
        int error;
        while ((error = GLES20.glGetError()) != GLES20.GL_NO_ERROR) {
            Log.e("GlTextureUtil", op + ": glError " + error);
        }
    }

    /**
     * A null bitmap or texture id 0 loads nothing.
     */
    public static void uploadBitmap(int textureId, Bitmap bitmap) {
        // Must run on the GL thread with a current context. Texture id 0 or a missing or recycled
        // bitmap leaves the texture unchanged.
        if (textureId == 0 || bitmap == null || bitmap.isRecycled()) {
            return;
        }
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId);
        // A linear min filter needs no mipmaps; the default mipmap filter would leave this texture
        // incomplete.
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        // Clamp to edge lets non-power-of-two pictures be used under GLES 2.0.
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
        // The pixels are copied into GL here, so callers may recycle the bitmap afterward.
        GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, bitmap, 0);
        checkError("texImage2D");
    }

    public static void loadImageFile(Context context, int textureId, String path) {
        if (path == null) {
            return;
        }
        // A file that doesn't decode gives null and leaves the texture as it was.
        Bitmap bitmap = BitmapFactory.decodeFile(path);
        uploadBitmap(textureId, bitmap);
        if (bitmap != null) {
            bitmap.recycle();
        }
    }

    public static void loadImageBytes(Context context, int textureId, byte[] data) {
        if (data == null) {
            return;
        }
        Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
        uploadBitmap(textureId, bitmap);
        if (bitmap != null) {
            bitmap.recycle();
        }
    }

    public static void loadDrawableTexture(Context context, int textureId, int resourceId) {
        Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), resourceId);
        uploadBitmap(textureId, bitmap);
        if (bitmap != null) {
            bitmap.recycle();
        }
    }

    /**
     * Leaves a 1x1 transparent picture in the texture.
     */
    public static void clearTexture(int textureId) {
        // A new ARGB_8888 bitmap starts all zero, which is fully transparent.
        Bitmap empty = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
        uploadBitmap(textureId, empty);
        empty.recycle();
    }
}
