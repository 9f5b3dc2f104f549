/*
 * Application object that publishes itself through a static field in onCreate and holds state
 * shared across screens: the current document, signer, access token, onboarding data and camera
 * listener. Values that must survive a restart live in the "User" SharedPreferences file, and
 * several of them are also cached in fields, each with its own "not loaded" marker ("" or 0 or
 * false or -1). The pref-backed methods that take no Context use the context field, so they work
 * only after onCreate has run.
 */
package com.valvitix.fad3;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.valvitix.fad3.api.model.AccessToken;
import com.valvitix.fad3.mappings.Document;
import com.valvitix.fad3.mappings.Signer;
import com.valvitix.fad3.model.FadOnboarding;
import com.valvitix.fad3.ui.camera.CameraBaseActivty;
import com.valvitix.fad3.utils.AndroidUtils;
import com.valvitix.fad3.utils.Foreground;

public class FADApplication extends Application {

    /**
     * Null until onCreate runs, so getInstance returns null before that.
     */
    public static FADApplication fadApplication;
    private Context context;

    public static final String PREF_USER = "User";
    public static final String PREF_USER_TOKEN= "Token";
    public static final String PREF_USER_KEY= "key";
    public static final String PREF_USER_MESSAGIN_TOKEN = "messagin_register";
    public static final String PREF_USER_NUMBER_SIGS = "sigs";
    public static final String PREF_USER_FIRST_TIME = "first_time";
    public static final String PREF_USER_LAST_VERSION = "last_version";

    public static FADApplication getInstance(){
        return fadApplication;
    }

    //variable estatica para almacenar el token leido de las preferencias
    private static String currentToken="";
    /**
     * "" means not yet loaded. A stored value that is itself "" is read from prefs again on each
     * call.
     */
    private String keyDB = "";
    /**
     * Only true is cached, so while the stored flag is false isMessaginRegister reads prefs on
     * every call.
     */
    private boolean messaginRegister = false;
    /**
     * 0 means not yet loaded, so a stored count of 0 is read again on each call.
     */
    private int numSigs = 0;

    //Fad Onboarding
    private FadOnboarding fadOnboarding;

    private AccessToken accessToken;

    Document currentDocument = null;
    Signer currentSigner = null;

    /**
     * Kept only in memory and shared by every activity, so it resets to false when the process
     * restarts.
     */
    private static boolean activityVisible;

    private FirebaseAnalytics mFirebaseAnalytics;

    @Override
    public void onCreate() {
        // The instance and context are set before super.onCreate and Foreground.init, so code
        // those calls reach can already use getInstance.
        fadApplication = this;
        fadOnboarding = null;
        context = this.getApplicationContext();
        super.onCreate();
        Foreground.init(this);
    }

    //<editor-fold desc="camera service listener">
    private CameraBaseActivty.CameraServiceListener cameraServiceListener;

    public CameraBaseActivty.CameraServiceListener getCameraServiceListener() {
        return cameraServiceListener;
    }

    public void setCameraServiceListener(CameraBaseActivty.CameraServiceListener cameraServiceListener) {
        this.cameraServiceListener = cameraServiceListener;
    }
    //</editor-fold>

    //<editor-fold desc="timeout camera">
    private int timeOutCamera = -1;

    /**
     * -1 marks both "not loaded" and "nothing stored", so while prefs hold no value each call
     * reads them again. A stored text that is not a number makes parseInt throw
     * NumberFormatException.
     */
    public int getTimeOutCamera(){

        if (timeOutCamera == -1){
            String timeOutCameraString = getStringFromAppPrefs(context, FADApplication.PREF_USER, "error_camera");

            if(timeOutCameraString.isEmpty()){
                timeOutCamera = -1;
            }else{
                timeOutCamera = Integer.parseInt(timeOutCameraString);
            }

        }

        return timeOutCamera;
    }

    public void setTimeOutCamera(int timeOutCamera) {
        this.timeOutCamera = timeOutCamera;

        // Stored as text, for example 30 becomes "30", and read back with parseInt.
        putStringOnAppPrefs(context, FADApplication.PREF_USER, "error_camera", String.valueOf(timeOutCamera));

    }
    //</editor-fold>

    /**
     * Método GETTER / SETTER para objectos transferibles entre clases
     */
    //region getter and setters
    public Document getDocument() {
        return currentDocument;
    }

    public void setDocument(Document currentDocument) {
        this.currentDocument =  currentDocument;
    }


    public Signer getCurrentSigner() {
        return currentSigner;
    }

    public void setCurrentSigner(Signer currentSigner) {
        this.currentSigner =  currentSigner;
    }

    public AccessToken getAccessToken() {
        return accessToken;
    }

    /**
     * Created on first use and then reused.
     */
    public FirebaseAnalytics getFireBaseAnalytics(){
        if(mFirebaseAnalytics == null) mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
        return mFirebaseAnalytics;
    }

    public void setAccessToken(AccessToken accessToken) {
        this.accessToken = accessToken;
    }

    //endregion

    /**
     * preferencias de la apicacion
     */
    public boolean putTokenOnAppPrefs(Context context, String token){
        // borrar el token en memoria
        currentToken = "";
        // The cache is cleared rather than set, so the next getTokenFromAppPrefs reads the value
        // just stored.
        return putStringOnAppPrefs(context, PREF_USER, PREF_USER_TOKEN, token);
    }

    public String getTokenFromAppPrefs(Context context){
        // currentToken is static, so this cache is shared across all instances. An empty stored
        // token is read again on every call.
        if (currentToken.isEmpty()) {
            currentToken = getStringFromAppPrefs(context, PREF_USER, PREF_USER_TOKEN);
        }
        return currentToken;
    }

    public String getKeyDB(Activity context){
        if (keyDB.isEmpty()){
            keyDB = getStringFromAppPrefs(context, PREF_USER, PREF_USER_KEY);
        }
        return keyDB;
    }

    public void setKeyDB(Activity context, String key){
        keyDB = key;
        putStringOnAppPrefs(context, PREF_USER, PREF_USER_KEY, key);
    }

    /**
     * Parses the stored text "true" or "false". A missing key reads as "", which parseBoolean
     * turns into false.
     */
    public boolean isMessaginRegister(Context context){
        if (!messaginRegister){
            messaginRegister = Boolean.parseBoolean(getStringFromAppPrefs(context, PREF_USER, PREF_USER_MESSAGIN_TOKEN));
        }
        return messaginRegister;
    }

    public int getNumSigs() {
        if (numSigs==0) {
            String storedCount;
            storedCount = getStringFromAppPrefs(context, PREF_USER, PREF_USER_NUMBER_SIGS);
            // Without the length check, an empty stored value would make parseInt throw.
            if (storedCount!=null && storedCount.length()>0)
                numSigs = Integer.parseInt(storedCount);
        }
        return numSigs;
    }

    public void addNumSigs() {
        // Increments the stored count, loading it first if getNumSigs has not yet.
        numSigs = getNumSigs() + 1;
        // commit writes synchronously, so the new count is in prefs when this returns.
        putStringOnAppPrefs(context, PREF_USER, PREF_USER_NUMBER_SIGS, String.valueOf(numSigs));
    }

    public void setMessaginRegister(boolean registered) {
        messaginRegister = registered;
        putStringOnAppPrefs(context, PREF_USER, PREF_USER_MESSAGIN_TOKEN, String.valueOf(registered));
    }

    public void setPrefUserFirstTime(boolean firstTime) {
        putBooleanOnAppPrefs(context, PREF_USER, PREF_USER_FIRST_TIME, firstTime);
    }

    /**
     * Inverts the stored flag, which defaults to false. It returns true until
     * setPrefUserFirstTime(true) stores true, and false after that.
     */
    public boolean isPrefUserFirstTime(){
        return !getBooleanFromAppPrefs(context, PREF_USER, PREF_USER_FIRST_TIME);
    }

    public void setLastVersionDB(){
        String version = BuildConfig.VERSION_NAME;
        // Stores the version name without dots, for example "3.2.7" becomes "327".
        // getLastVersionDB reads it back as the number 327.
        putStringOnAppPrefs(context,PREF_USER,PREF_USER_LAST_VERSION,version.replace(".",""));
    }


    public int getLastVersionDB(){
        String version = getStringFromAppPrefs(context,PREF_USER,PREF_USER_LAST_VERSION);
        // A missing key reads as "": setLastVersionDB has never run, so the database is of a
        // version before any update and 0 is returned.
        return version.isEmpty() ? 0 : Integer.parseInt(version);
    }

    public static boolean putStringOnAppPrefs(Context context, String pref, String key, String value){
        // MODE_PRIVATE limits the file named by pref to this app.
        SharedPreferences sharedPref = context.getSharedPreferences(pref, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putString(key, value);
        return editor.commit(); // false si no se ha salvado el valor
    }

    public static String getStringFromAppPrefs(Context context, String pref, String key){
        SharedPreferences sharedPref = context.getSharedPreferences(pref, Context.MODE_PRIVATE);
        // A missing key gives "", never null, which the empty checks above depend on.
        return sharedPref.getString(key, "");
    }

    public static boolean putBooleanOnAppPrefs(Context context, String pref, String key, boolean value){
        SharedPreferences sharedPref = context.getSharedPreferences(pref, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putBoolean(key, value);
        return editor.commit(); // false si no se ha salvado el valor
    }

    public static boolean getBooleanFromAppPrefs(Context context, String pref, String key){
        SharedPreferences sharedPref = context.getSharedPreferences(pref, Context.MODE_PRIVATE);
        // A missing key gives false.
        return sharedPref.getBoolean(key, false);
    }

    public String getDeviceID() {
        return AndroidUtils.getDeviceID(context);
    }

    public static boolean isActivityVisible() {
        return activityVisible;
    }

    /**
     * Sets the shared visibility flag, which only this method and activityPaused change.
     */
    public static void activityResumed() {
        activityVisible = true;
    }

    public static void activityPaused() {
        activityVisible = false;
    }

    /**
     * Reset to null in onCreate, so it holds only what setFadOnboarding stored during this
     * process.
     */
    public FadOnboarding getFadOnboarding() {
        return fadOnboarding;
    }

    public void setFadOnboarding(FadOnboarding fadOnboarding) {
        this.fadOnboarding = fadOnboarding;
    }
}
