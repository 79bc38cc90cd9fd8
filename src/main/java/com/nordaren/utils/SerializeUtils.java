/*
 * Makes deep copies by writing an object to an in-memory Java serialization stream and reading it
 * back as a new object graph.
 */
package com.nordaren.utils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.List;

/**
 * 序列化 工具类
 */

public class SerializeUtils {

    public static <T> T deepCopy(T obj){
        // Every object reachable from obj must be Serializable; otherwise the exception is printed
        // and null is returned, so null can mean either null input or a failed copy.
        if(obj==null){
            return null;
        }
        T newObj=null;
        try {
            ByteArrayOutputStream bos=new ByteArrayOutputStream();
            ObjectOutputStream oos=new ObjectOutputStream(bos);
            oos.writeObject(obj);

            ByteArrayInputStream bis=new ByteArrayInputStream(bos.toByteArray());
            ObjectInputStream ois=new ObjectInputStream(bis);
            // The cast is unchecked, and the copy has the same runtime class as the original.
            newObj= (T) ois.readObject();

        } catch (Exception e) {
            e.printStackTrace();
        }
        return newObj;
    }

    public static <T> List<T> deepCopyList(List<T> obj){
        if(obj==null){
            return null;
        }
        List<T> newObj=null;
        try {
            ByteArrayOutputStream bos=new ByteArrayOutputStream();
            ObjectOutputStream oos=new ObjectOutputStream(bos);
            oos.writeObject(obj);

            ByteArrayInputStream bis=new ByteArrayInputStream(bos.toByteArray());
            ObjectInputStream ois=new ObjectInputStream(bis);
            // The list's own class must be serializable as well as its elements, and the copy
            // comes back as that same list class.
            newObj= (List<T>) ois.readObject();

        } catch (Exception e) {
            e.printStackTrace();
        }
        return newObj;
    }
}
