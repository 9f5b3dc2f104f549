/*
 * Keeps one shared object that lazily opens the encrypted database helper. The first Activity
 * passed is stored and reused for every later helper creation.
 */
package com.valvitix.fad3.extras;

import android.app.Activity;

import com.valvitix.fad3.BuildConfig;
import com.valvitix.fad3.db.FADDBHelper;

public class SingletonFADDB {

    private FADDBHelper help = null;
    private Activity context = null;
    protected static SingletonFADDB mInstance = null;
    private SingletonFADDB(Activity cntx){
        context = cntx;
        help = null;
    }
    /**
     * Only the first call's Activity is stored, and later calls ignore their argument.
     */
    public static SingletonFADDB getInstance(Activity cntx){
        if(mInstance == null){
            mInstance = new SingletonFADDB(cntx);
        }
        return mInstance;
    }
    /**
     * Clears only the static reference, so the next getInstance builds a fresh object. The current
     * object keeps its helper.
     */
    public void resetInstance(){
        mInstance = null;
    }
    public FADDBHelper getFADDBHelper(){
        if(help == null){
            // Passes the file name as a literal, so it does not follow FADDBConstants.DB_NAME.
            help = new FADDBHelper(context,"FAD_ENCRYPTED.db",null,getVersion());
        }
        return help;
    }

    public void setFADDBHelper(FADDBHelper help1) {
        help = help1;
    }
    private int getVersion(){
        // Drops the dots from the version name, so "3.1.2" becomes 312. A version name with other
        // non-digit characters throws NumberFormatException.
        return Integer.parseInt(BuildConfig.VERSION_NAME.replace(".",""));
    }
}
