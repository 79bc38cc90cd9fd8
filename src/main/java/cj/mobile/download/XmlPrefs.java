/*
 * Keeps named key-value stores, each saved as "<name>.xml" in one directory. getPrefs puts a
 * leftover ".bak" copy back over the file, parses the file through XmlMapCodec and caches one
 * Store per file under the static LOCK. A Store answers reads from its in-memory map, and a
 * StoreEditor gathers puts and removals that commit applies to that map before rewriting the whole
 * file. writeFile turns the old file into the backup before writing and deletes the backup only
 * after a complete write, so an interrupted write leaves the backup for the next getPrefs to
 * restore.
 */
package cj.mobile.download;

import android.util.Xml;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

public final class XmlPrefs {
    public File directory;
    /**
     * Static, so it is shared by all XmlPrefs instances; it guards the cache, the backup restore
     * in getPrefs and the whole of commit.
     */
    public static final Object LOCK = new Object();
    /**
     * One Store per file path; entries are added but never removed.
     */
    public HashMap<File, Store> cache = new HashMap<File, Store> ();
    public final Object fileLock = new Object();

    /**
     * Only a null or empty path is rejected; the directory is not created here, and openOutput
     * tries that when a write fails.
     */
    public XmlPrefs(String directory) {
        if (directory == null || directory.length() <= 0) {
            throw new RuntimeException("Directory can not be empty");
        }
        this.directory = new File(directory);
    }

    private File getDirectory() {
        synchronized(fileLock) {
            return directory;
        }
    }

    public final PrefsStore getPrefs(String dataName) {
        File directory = getDirectory();
        File file;
        File backupFile;
        Store media;
        String name = dataName + ".xml";
        // Keeps the file directly inside directory, e.g. "user/a" becomes "user/a.xml" and is
        // rejected.
        if (name.indexOf(File.separatorChar) >= 0) {
            throw new IllegalArgumentException("File " + name + " contains a path separator");
        }

        file = new File(directory, name);

        // Fast path: a cached store that no commit has written yet is returned without touching
        // the disk. After a successful commit the file is read again on each call.
        synchronized (LOCK) {
            media = cache.get(file);
            if (media != null && !media.isWritten()) {
                return media;
            }
        }

        Map results = null;
        backupFile = createBackupFile(file);
        // A backup only survives an unfinished write, so it is the last complete version and
        // replaces the possibly partial file.
        synchronized (LOCK) {
            if (backupFile.exists()) {
                file.delete();
                backupFile.renameTo(file);
            }
        }

        // If the file is missing or unreadable, results stays null and a new Store starts with an
        // empty map.
        if (file.exists() && file.canRead()) {
            InputStream in = null;
            try {

                in = new FileInputStream(file);
                XmlPullParser parser = Xml.newPullParser();
                parser.setInput(in, null);
                results = (HashMap) XmlMapCodec.readMap(parser, new String[1]);
                in.close();
            } catch (XmlPullParserException e) {
                // read the raw contents of the unparsable file; the text is not used
                InputStream raw = null;
                try {

                    // After a parse error results stays null, so a cached store keeps its map and
                    // a new one starts empty.
                    raw = new FileInputStream(file);
                    int length = raw.available();
                    byte [] buffer = new byte[length];
                    raw.read(buffer);

                    new String(buffer,0,length,"UTF-8");
                } catch (FileNotFoundException e1) {
                    e1.printStackTrace();
                } catch (IOException e1) {
                    e1.printStackTrace();
                } finally {
                    if (raw != null) {
                        try {
                            raw.close();
                        } catch (IOException e1) {
                        }
                    }
                }
                if (in != null) {
                    try {
                        in.close();
                    } catch (IOException e1) {
                    }
                }
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                if (in != null) {
                    try {
                        in.close();
                    } catch (IOException e1) {
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
                if (in != null) {
                    try {
                        in.close();
                    } catch (IOException e1) {
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                if (in != null) {
                    try {
                        in.close();
                    } catch (IOException e1) {
                    }
                }
            } finally {
                if (in != null) {
                    try {
                        in.close();
                    } catch (IOException e1) {
                    }
                }
            }

        }

        synchronized (LOCK) {
            // A non-null media here is a cached store that a commit had written; its map is
            // replaced only when parsing succeeded, otherwise its in-memory values stay.
            if (media != null) {
                if (results != null) {
                    synchronized (media) {
                        media.map = results;
                    }
                }
            } else {
                // The cache is checked again because another thread may have added a Store for
                // this file since the first lookup; the first one stored wins.
                media = cache.get(file);
                if (media == null) {
                    media = new Store(file, results);
                    cache.put(file, media);
                }
            }
            return media;
        }
    }

    public static File getBackupFile(File file) {
        return createBackupFile(file);
    }

    /**
     * Appends ".bak" to the full path, e.g. "/d/user.xml" gives "/d/user.xml.bak".
     */
    public static File createBackupFile(File paramFile) {
        return new File(paramFile.getPath() + ".bak");
    }

    public static Object getLock() {
        return LOCK;
    }

   /**
    * Holds one file's values in map and answers reads under its own monitor; mode is always 0.
    */
   public static final class Store implements PrefsStore {

        public Map map;
        public final File file;
        public final int mode;
        public final File backupFile;
        public boolean written = false;
        public final static Object STORE_LOCK = new Object();

        /**
         * Weakly keyed; commit only checks whether it is non-empty and copies its keys.
         */
        public WeakHashMap<Object, Object> keyMap;


        public Store(File file, Map map) {
            this.file = file;
            this.backupFile = XmlPrefs.getBackupFile(file);
            mode = 0;
            // A null map from a missing or unparsable file becomes an empty HashMap.
            this.map = map == null ? new HashMap() : map ;
            keyMap = new WeakHashMap <> ();
        }

        @Override
        public final boolean fileExists() {
            if (file != null) {
                return new File(file.getAbsolutePath()).exists();
            }
            return false;
        }

        @Override
        public final Map<String, ?> getAll() {
            synchronized (this) {
                // Returns a copy taken under the store's lock, so later commits do not change it
                // and changes to it do not reach the store.
                return new HashMap<> (map);
            }
        }

       @Override
       public final PrefsStore.Editor edit() {
           return new Store.StoreEditor();
       }

       /**
        * Called by commit while it holds LOCK. With no backup the current file becomes the backup;
        * an existing backup is the last complete version, so it is kept and the current file is
        * deleted. A failed rename returns false before anything is written.
        */
       private boolean writeFile() {
           if (file.exists()) {
               if (!backupFile.exists()) {
                   if (!file.renameTo(backupFile)) {
                       return false;
                   }
               } else {
                   file.delete();
               }
           }

           try {
               FileOutputStream stream = openOutput(file);
               if (stream == null) {
                   return false;
               }

               // The whole live map is written, not only the changed keys.
               final Map newOptheredOffsets = this.map;
               final XmlSerializer out = new XmlWriter();
               out.setOutput(stream, "utf-8");
               out.startDocument(null, true);
               out.setFeature("http://xmlpull.org/v1/doc/features.html#indent-output", true);
               XmlMapCodec.writeMap(newOptheredOffsets, null, out);
               out.endDocument();
               stream.close();
               // The backup is removed only once the new file is complete and closed.
               backupFile.delete();
               return true;
           } catch (XmlPullParserException e) {
           } catch (IOException e) {
           }

           // writing failed: drop the partly written file
           if (file.exists()) {
               file.delete();
           }

           return false;
       }


        /**
         * If opening fails, creates the parent with mkdir, which adds only one missing level, and
         * tries once more; null reports failure to writeFile.
         */
        public static FileOutputStream openOutput(File file) {
            try {
                return new FileOutputStream(file);
            } catch (FileNotFoundException e) {
                File parent = file.getParentFile();
                if (!parent.mkdir()) {
                    return null;
                }

                try {
                    return new FileOutputStream(file);
                } catch (FileNotFoundException e2) {

                }
                return null;
            }
        }

        @Override
        public final long getLong(String key) {
            synchronized (this) {
                Long lo = (Long) map.get(key);
                // A missing key gives 0. The value must have been stored as a Long: one written by
                // putInt is an Integer, and the cast throws ClassCastException.
                long result = lo != null ? lo : 0;
                return result;
            }
        }

        @Override
        public final String getString(String key, String defValue) {
            synchronized(this) {
                String str = (String) map.get(key);
                // A missing key, or one stored with a null string, yields defValue.
                String result = (str != null) ? str : defValue;
                return result;
            }
        }

        public static Map getMap(Store store) {return store.map;}

        public static boolean writeToFile(Store store) {return store.writeFile();}

        public static WeakHashMap getKeyMap(Store store) {
            return store.keyMap;
        }

        /**
         * Becomes true after the first successful commit and is never reset, which makes getPrefs
         * reread the file from then on.
         */
        public final boolean isWritten() {
            synchronized (this) {
                return written;
            }
        }

        /**
         * Changes wait in pending, keyed by name so a later change to a key replaces an earlier
         * one, and reach the store only in commit.
         */
        public final class StoreEditor implements PrefsStore.Editor{

            public final Map<String, Object> pending = new HashMap<String, Object> ();

            public boolean clear = false;

            @Override
            public final PrefsStore.Editor remove(String key) {
                synchronized (this) {
                    // None of the put methods can store an editor, so this value tells commit to
                    // remove the key.
                    pending.put(key, this);
                    return this;
                }
            }

            @Override
            public final PrefsStore.Editor putBoolean(String key, boolean defValue) {
                synchronized(this) {
                    pending.put(key, defValue);
                    return this;
                }
            }

            @Override
            public final PrefsStore.Editor clear2() {
                synchronized (this) {
                    clear = true;
                    return this;
                }
            }

            @Override
            public final PrefsStore.Editor putInt(String key, int defValue) {
                synchronized (this) {
                    pending.put(key, defValue);
                    return this;
                }
            }

            @Override
            public final PrefsStore.Editor putLong(String key, long defValue) {
                synchronized (this) {
                    pending.put(key, defValue);
                    return this;
                }
            }

            @Override
            public final PrefsStore.Editor putFloat(String key, float defValue) {
                synchronized (this) {
                    pending.put(key, defValue);
                    return this;
                }
            }

            @Override
            public final PrefsStore.Editor putString(String key, String defValue) {
                synchronized (this) {
                    pending.put(key, defValue);
                    return this;
                }
            }

            @Override
            public final boolean commit() {
                // mCanceled ends up holding the result of writeToFile, true when the file was
                // written.
                boolean keysModified = false;
                boolean mCanceled = false;
                List<String> keysToNotify = null;
                Set <Object> listeners = null;

                // Locks are taken as LOCK, then the editor, then the store. The file write comes
                // after the editor and store locks are released but still under LOCK, so commits
                // never overlap.
                synchronized (XmlPrefs.getLock()) {
                    // Changed keys and a snapshot of keyMap's keys are collected only when keyMap
                    // is non-empty.
                    keysModified = Store.getKeyMap(Store.this).size() > 0;
                    if (keysModified) {
                        keysToNotify = new ArrayList ();
                        listeners = new HashSet (Store.getKeyMap(Store.this).keySet());
                    }

                    synchronized (this) {
                        synchronized (Store.this) {
                        if (this.clear) {
                            Store.getMap(Store.this).clear();
                            clear = false;
                        }

                        Iterator iter = this.pending.entrySet().iterator();

                        while (iter.hasNext()) {
                            Map.Entry entry = (Map.Entry) iter.next();
                            String key = (String) entry.getKey();
                            Object value = entry.getValue();
                            // the editor itself marks a removed key
                            if (value == this) {
                                Store.getMap(Store.this).remove(key);
                            } else {
                                Store.getMap(Store.this).put(key, value);
                            }

                            if (keysModified) {
                                keysToNotify.add(key);
                            }
                        }

                        // Emptying pending lets the editor be reused; a further commit with no
                        // changes still rewrites the file.
                        this.pending.clear();
                        }
                    }

                    // A failed write still leaves the changes in the in-memory map; only the file
                    // and written stay as they were.
                    mCanceled = Store.writeToFile(Store.this);

                    if (mCanceled) {
                        synchronized (Store.this) {
                            written = true;
                        }
                    }
                }

                int i = 0;

                if (keysModified) {
                    int numKeys = keysToNotify.size();
                    for (i = numKeys-1; i >= 0; i--) {
                        String key = (String) keysToNotify.get(i);
                        for (Object listener : listeners) {
                            // listeners are not notified
                        }
                    }
                }

                return mCanceled;

            }
        }
    }
}
