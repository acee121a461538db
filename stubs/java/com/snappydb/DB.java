// Stand-in for the com.snappydb library (its native store is built for Android devices only and
// cannot load on the JVM): a key-value store with one Java-serialized file per key, so values
// outlive each open and the app's process.
package com.snappydb;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

public class DB {

    private final File mDir;

    DB(File dir) {
        mDir = dir;
    }

    public boolean exists(String key) throws SnappydbException {
        return new File(mDir, key).isFile();
    }

    public <T extends Serializable> T get(String key, Class<T> className) throws SnappydbException {
        try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(new File(mDir, key)))) {
            return className.cast(in.readObject());
        } catch (Exception e) {
            throw new SnappydbException(e);
        }
    }

    public void del(String key) throws SnappydbException {
        new File(mDir, key).delete();
    }

    public void close() throws SnappydbException {
        DBFactory.release(mDir);
    }

    public void put(String key, Serializable value) throws SnappydbException {
        try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(new File(mDir, key)))) {
            out.writeObject(value);
        } catch (Exception e) {
            throw new SnappydbException(e);
        }
    }
}
