package com.pelrelio.activity.more;

import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileInputStream;
import java.util.Scanner;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import logging.Logger2;

/** The app's log lines are written to its log file, which is zipped into the upload archive. */
@RunWith(RobolectricTestRunner.class)
public class LogZipTest {

    @Test
    public void logsAreZippedForUpload() throws Exception {
        Context c = RuntimeEnvironment.getApplication();
        Logger2.info("PwLog", "camera connected");
        String zip = ActivityProblemFeedback.zipLog(c);
        boolean found = false;
        try (ZipInputStream in = new ZipInputStream(new FileInputStream(zip))) {
            // getNextEntry returns null after the last entry, which ends the loop.
            for (ZipEntry e; (e = in.getNextEntry()) != null; ) {
                // && skips other entries unread. The \A delimiter makes next() return the entry's
                // whole text as one token; it throws if the entry is empty.
                found |= e.getName().endsWith("PwLog.xlog") && new Scanner(in).useDelimiter("\\A").next().contains("PwLog: camera connected");
            }
        }
        // The archive's name is shown if the line was not found.
        assertTrue(new File(zip).getName(), found);
    }
}
