/*
 * Turns resource names into IDs at run time, looking each name up under a given type in the app's
 * own package. SDK code can then reach layouts, views, drawables and strings by name.
 */
package com.dropbox.mfsdk.utils;

import android.content.Context;

/**
 * Looks resources up by name in the app's package.
 */
public class ResourceResolver {
    private static int find(Context context, String name, String type) {
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }

    public static int getId(Context context, String name) {
        return find(context, name, "id");
    }

    public static int getLayout(Context context, String name) {
        return find(context, name, "layout");
    }

    public static int getDrawableId(Context context, String name) {
        return find(context, name, "drawable");
    }

    /**
     * getIdentifier gives 0 for an unknown name, and getString(0) then throws a resource-not-found
     * exception instead of returning null.
     */
    public static String getString(Context context, String name) {
        return context.getString(find(context, name, "string"));
    }
}
