/*
 * Loads Typeface objects from the app's asset files by path. The public path constants are meant
 * to be passed to get, which caches each loaded font by its path. RcondensedRegular and SSPRegular
 * skip the cache and build a new Typeface on every call.
 */
package com.valvitix.fad3.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;

import java.util.Hashtable;

public class Fonts {

    public static String ROBOTO_CONDESE_REGULAR="font/roboto_condensed_regular.ttf";
    public static String ROBOTO_CONDESE_BOLD="font/roboto_condensed_bold.ttf";
    public static String ROBOTO_CONDESE_ITALIC="font/roboto_condensed_Italic.ttf";
    public static String ROBOTO_CONDESE_BOLD_ITALIC="font/roboto_condensed_bold_italic.ttf";
    public static String ROBOTO_CONDESE_LIGHT="font/roboto_condensed_light.ttf";
    public static String ROBOTO_CONDESE_LIGHT_ITALIC="font/roboto_condensed_light_italic.ttf";

    public static String SOURCE_SANSPRO_REGULAR="font/source_sanspro_regular.ttf";
    public static String SOURCE_SANSPRO_SEMIBOLD="font/source_sanspro_semibold.ttf";
    public static String SOURCE_SANSPRO_LIGHT="font/source_sanspro_light.ttf";

    public static String PROXIMA_REGULAR="font/proxima_nova_soft_regular.otf";
    public static String PROXIMA_BOLD="font/proxima_nova_soft_bold.otf";


    /**
     * Hashtable locks each call, but the lookup and the put in get are separate steps, so two
     * threads can load the same font and the later put replaces the earlier one.
     */
    private static Hashtable<String, Typeface> fontCache=new Hashtable<String, Typeface>();

    /**
     * A failed load returns null and caches nothing, so the next call with the same path tries the
     * asset again.
     */
    public static Typeface get(String name,Context context) {
        Typeface tf=fontCache.get(name);
        if(tf==null) {
            try {
                tf=Typeface.createFromAsset(context.getAssets(), name);
            }
            catch (Exception e) {
                return null;
            }
            fontCache.put(name, tf);
        }
        return tf;
    }

    public static Typeface RcondensedRegular(Activity activity){

        return Typeface.createFromAsset(activity.getAssets(),
                "font/roboto_condensed_regular.ttf");
    }

    public static Typeface SSPRegular(Context context){

        return Typeface.createFromAsset(context.getAssets(),
                "font/source_sanspro_regular.ttf");
    }

}
