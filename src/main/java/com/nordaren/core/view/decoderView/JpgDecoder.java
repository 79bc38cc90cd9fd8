/*
 * Fits still-JPEG playback into the AppContext decoder interface by handing each picture to a
 * DecoderRenderer. The lifecycle calls do nothing and report success. inputFrame passes the raw
 * bytes or a file name on to the renderer. decodeJpg instead builds the Bitmap itself, then passes
 * it on and returns it.
 */
package com.nordaren.core.view.decoderView;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.nordaren.core.model.XmSysDataDef;

import logging.Logger2;

public class JpgDecoder implements AppContext {
    public DecoderRenderer player;

    public JpgDecoder(DecoderRenderer app) {
        player = app;
    }

    @Override
    public boolean init() {
        return true;
    }

    @Override
    public boolean startDecode() {
        return true;
    }

    @Override
    public boolean stopDecode() {
        return true;
    }

    @Override
    public boolean inputFrame(XmSysDataDef.XmPlayStreamInfo streamInfo) {
        Logger2.d("JpgDecode","--JpgDecode------"+streamInfo.streamCategory);
        // category 4 carries the jpg in memory, otherwise it is read from a file
        if (streamInfo.streamCategory == 4) {
            player.playJpg(streamInfo.buff);
        } else {
            player.playJpg(streamInfo.jpgFilename);
        }
        return true;
    }

    @Override
    public boolean pauseDecode(boolean pause) {
        return true;
    }

    @Override
    public Bitmap decodeJpg(XmSysDataDef.XmPlayStreamInfo streamInfo) {
        // Any decode exception is swallowed, and BitmapFactory returns null for data it cannot
        // decode; in both cases null is sent to playJpg and returned.
        Bitmap bmp = null;
        try {
            if (streamInfo.streamCategory == 4) {
                byte[] buff = streamInfo.buff;
                bmp = BitmapFactory.decodeByteArray(buff, 0, buff.length, new BitmapFactory.Options());
            } else {
                bmp = BitmapFactory.decodeFile(streamInfo.jpgFilename, new BitmapFactory.Options());
            }
        } catch (Exception e) {
        }
        player.playJpg(bmp);
        return bmp;
    }

    @Override
    public boolean uninit() {
        // Drops the renderer; any later inputFrame or decodeJpg call would dereference null.
        player = null;
        return true;
    }
}
