/*
 * Stand-in for the libcommon library's com.serenegiant.utils.FileUtils, of which the app uses one
 * member: the name of the folder the screen recordings go in.
 */
package com.serenegiant.utils;

public class FileUtils {

    public static String DIR_NAME;

    private FileUtils() {
    }
}
