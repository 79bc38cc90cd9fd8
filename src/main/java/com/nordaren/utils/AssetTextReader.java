/*
 * Reads a whole asset file as UTF-8 text, returning an empty string when opening or reading fails
 * or when no bytes are read.
 */
package com.nordaren.utils;

import android.content.Context;
import android.content.res.AssetManager;

import java.io.IOException;
import java.io.InputStream;

public class AssetTextReader {
    public static String readAssetText(Context context, String fileName){
        AssetManager assets = context.getAssets();
        InputStream is = null;
        try{
            is = assets.open(fileName);
            // The buffer is sized from available() and filled by a single read call.
            byte[] buffer = new byte[is.available()];
            if(is.read(buffer) > 0)
                return new String(buffer, "UTF-8");

        }catch (IOException e){
            e.printStackTrace();
        }finally {
            if(is != null) {
                try {
                    is.close();
                } catch (IOException e){
                    e.printStackTrace();
                }
            }
        }
        return "";
    }
}
