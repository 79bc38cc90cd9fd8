/*
 * Looks up resource ids by name and type in the app's own package, turning the not-found result of
 * 0 into -1.
 */
package com.nordaren.utils;

import android.content.Context;

public class ResourceUtils {

    public static int getDrawableId(Context context, String name){
        return ResourceUtils.getResourceId(context, "drawable", name);
    }

    public static int getResourceId(Context context, String type, String name){

        int id = context.getResources().getIdentifier(name, type,context.getPackageName());
        if(id <= 0)
            id = -1;

        return id;
    }
}
