package com.pelrelio.activity.more;

import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import app.log.LogPaths;

/** The app's log files are zipped into the upload archive. */
@RunWith(RobolectricTestRunner.class)
public class LogZipTest {

    @Test
    public void logsAreZippedForUpload() throws Exception {
        Context c = RuntimeEnvironment.getApplication();
        try (FileWriter w = new FileWriter(LogPaths.getInfoLogPath(c))) {
            w.write("PwLog: camera connected\n");
        }
        String zip = ActivityProblemFeedback.zipLog(c);
        boolean found = false;
        try (ZipInputStream in = new ZipInputStream(new FileInputStream(zip))) {
            for (ZipEntry e; (e = in.getNextEntry()) != null; ) {
                found |= e.getName().endsWith("info_log.log");
            }
        }
        assertTrue(new File(zip).getName(), found);
    }
}
