/*
 * Keeps signing requisitions, their signers, signature fields, tickets and captured media in an
 * SQLCipher-encrypted database that is copied from the assets and encrypted on first run, then
 * migrated by updateDB on later runs. All methods share the bdInstance connection: some open and
 * close it themselves, some open it only when it is closed and close only what they opened, and
 * some expect a caller to have it open already. Large binaries are split into partition rows
 * tagged with a type code and rebuilt with concat. setDocument writes a requisition and then each
 * signer's row, media and fields, and getDocument and getDocumentsDB read them back through the
 * signer and sign readers.
 */
package com.valvitix.fad3.db;

import android.Manifest;
import android.app.Activity;
import android.content.ContentValues;
import android.content.pm.PackageManager;
import android.location.Location;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;

import com.valvitix.fad3.FADApplication;
import com.valvitix.fad3.R;
import com.valvitix.fad3.extras.SingletonFADDB;
import com.valvitix.fad3.mappings.Document;
import com.valvitix.fad3.mappings.Signer;
import com.valvitix.fad3.mappings.Signs;
import com.valvitix.fad3.mappings.Ticket;
import com.valvitix.fad3.model.AndroidDevice;
import com.valvitix.fad3.model.FADException;
import com.valvitix.fad3.model.xmldata.contract.Certificate;
import com.valvitix.fad3.model.xmldata.contract.DeviceDto;
import com.valvitix.fad3.model.xmldata.contract.Signatures;
import com.valvitix.fad3.model.xmldata.contract.Signers;
import com.valvitix.fad3.ui.BaseActivity;
import com.valvitix.fad3.utils.DateUtils;
import com.valvitix.fad3.utils.Utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.sqlcipher.Cursor;
import net.sqlcipher.database.SQLiteDatabase;
import net.sqlcipher.database.SQLiteOpenHelper;

/**
 * Clase para la base de datos de la aplicacion. La base se copia desde los
 * assets, se cifra con SQLCipher y aqui se realizan las consultas y
 * actualizaciones sobre ella.
 */
public class FADDBHelper extends SQLiteOpenHelper {

    private static final int ID_SIGN_SIGNER = 0;
    /**
     * Con este obtenemos el Nombre de la clase
     */
    private static final String TAG = FADDBHelper.class.getName();
    /**
     * Atributo para el contexto de la aplicacion
     */
    Activity context;
    /**
     * Atributo para la ruta del path del archivo de la D.B.
     */
    String path;
    /**
     * Atributo Para la desencripcion de la D.B.
     */
    String pass;
    /**
     * Atributo para instanciar la D.B.
     */
    SQLiteDatabase bdInstance;
    /**
     * Path de la D.B
     */
    private String DB_PATH = "";
    /**
     * Path completo, incluyendo la DB.
     */
    String completePath;

    /**
     * Método constructor.
     *
     * @param context        le pasamos el contexto a FADDBHelper
     * @param name           le pasamos el nombre a FADDBHelper
     * @param factory        no se utiliza
     * @param currentVersion
     */
    public FADDBHelper(Activity context, String name, SQLiteDatabase.CursorFactory factory,
                       int currentVersion) {
        // The factory argument is dropped and the helper version is fixed at 1, so currentVersion
        // only reaches createDataBase. The shown methods open the file directly with
        // SQLiteDatabase.openDatabase, so schema changes come from updateDB and not from the
        // open-helper callbacks.
        super(context, name, null, 1);
        // DB_PATH + FADDBConstants.DB_NAME is the file path that almost every method below
        // rebuilds before it opens the database.
        DB_PATH = Utils.getDocsPath("", context.getApplicationContext());
        // The key is fetched once and kept. It is used both to encrypt the copied file in encrypt
        // and to open the database in every later openDatabase call.
        pass = FADApplication.getInstance().getKeyDB(context);
        // SQLCipher's native libraries must be loaded before any database is opened, so this has
        // to come before createDataBase at the end of the constructor.
        SQLiteDatabase.loadLibs(context);
        String path = Utils.getDocsPath("", context);
        this.path = path;
        this.completePath = path + FADDBConstants.DB_NAME;

        // The documents directory is created if it is missing, so that copyDataBase's
        // FileOutputStream and the temporary file made in encrypt have a parent directory to write
        // into.
        File directory = new File(path);
        if (!directory.exists()) {
            directory.mkdirs();
        }

        // The activity is stored before createDataBase runs because copyDataBase reads the asset
        // through context.getAssets().
        this.context = context;
        // Write permission is checked first and read permission second. When either is missing, no
        // database work happens here, bdInstance stays unset and the permission request goes out,
        // so the database is only built by a later construction once access has been granted.
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            SingletonFADDB.getInstance(context).resetInstance();
            // Request codes 5 (write) and 4 (read) let the activity's permission-result callback
            // tell the two requests apart.
            ActivityCompat.requestPermissions(context, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 5);
        } else if (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            SingletonFADDB.getInstance(context).resetInstance();
            ActivityCompat.requestPermissions(context, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 4);
        } else {
            // Only Exceptions are caught here. The Error that createDataBase throws when the copy
            // fails is not an Exception, so it leaves the constructor.
            try {
                createDataBase(currentVersion);
            } catch (Exception e) {
                SingletonFADDB.getInstance(context).resetInstance();
                System.out.println("e " + e.toString());
            }
        }
    }

    /**
     * Left empty because the schema arrives with the database file copied from the assets and not
     * from SQL run here.
     */
    @Override
    public void onCreate(SQLiteDatabase arg0) {
    }

    /**
     * Only logs. Column additions are applied by updateDB, keyed on the version the application
     * stores, and not on the helper version.
     */
    @Override
    public void onUpgrade(final SQLiteDatabase db, int oldVersion, int newVersion) {
        Log.i(TAG, "onUpgrade: ");
    }

    /**
     * Método para verificar que la BD esta creada, en dado caso que no la cree.
     *
     * @param currentVersion
     * @throws IOException
     */
    @SuppressWarnings("static-access")
    private void createDataBase(int currentVersion) throws IOException {
        // checkDataBase returns true only if the file opens with the current key. A missing file,
        // or one the key cannot open, goes to the else branch.
        boolean dbExist = checkDataBase();
        if (dbExist) {
            // saber si la actualizacion de la base de datos esta al corriente.
            updateDB();
        } else {
            try {
                // encrypt copies the asset when no file exists and converts a plain file into an
                // encrypted one. The version is then recorded so that updateDB's migrations are
                // skipped on the next start, because the fresh copy is taken to carry the current
                // schema.
                encrypt();
                FADApplication.getInstance().setLastVersionDB();
            } catch (Exception e) {
                System.out.println("Error copying database " + e.getMessage());
                // The IOException-style failure is turned into an Error, which the constructor's
                // catch of Exception does not intercept.
                throw new Error("Error copying database");
            }
        }
    }

    /**
     * Metodo para encriptar la base de datos; si no existe la copia primero de los assets.
     */
    private void encrypt() {

        try {
            // This is the same path checkDataBase tried, so a file that failed to open with the
            // key is the one converted here.
            String nameBD = DB_PATH + FADDBConstants.DB_NAME;
            File originalFile = new File(nameBD);
            File pathFile = new File(DB_PATH);
            // The asset is copied only when no file exists. An existing file that checkDataBase
            // could not open is encrypted where it is.
            if (!originalFile.exists()) {
                copyDataBase();
            }

            // This is checked again after the copy, so a copy that produced no file skips
            // encryption entirely.
            if (originalFile.exists()) {
                // The encrypted target is made as a temporary file inside the same directory, so
                // the later renameTo only moves the file within one folder.
                File newFile = File.createTempFile("sqlcipherutils", "tmp", pathFile);
                // The source file is opened read-write so it can receive the ATTACH of the
                // encrypted target.
                SQLiteDatabase db = SQLiteDatabase.openDatabase(originalFile.getAbsolutePath(), "",
                        null, SQLiteDatabase.OPEN_READWRITE);
                // ATTACH with KEY pass creates the target as an encrypted database.
                // sqlcipher_export then copies the schema and rows into it, and DETACH releases it
                // before the source is closed.
                db.rawExecSQL(String.format("ATTACH DATABASE '%s' AS encrypted KEY '%s';",
                        newFile.getAbsolutePath(), pass));
                db.rawExecSQL("SELECT sqlcipher_export('encrypted')");
                db.rawExecSQL("DETACH DATABASE encrypted;");
                // The source's user version is read before closing and written onto the encrypted
                // file below, so both report the same version.
                int version = db.getVersion();
                db.close();
                db = SQLiteDatabase.openDatabase(newFile.getAbsolutePath(), pass, null,
                        SQLiteDatabase.OPEN_READWRITE);
                db.setVersion(version);
                db.close();
                // The plain original is deleted and the encrypted temporary file takes its name,
                // so every later open of DB_PATH + DB_NAME finds the encrypted file.
                originalFile.delete();
                newFile.renameTo(originalFile);
            }

        } catch (Exception e) {
            System.out.println(e.toString());
        }
    }


    private void updateDB() {
        // The thresholds add up: every block whose number is above the stored version runs, in
        // order. For example, a stored 311 skips the 310 block but runs the 312, 313 and 3200
        // blocks.
        int lastVersionDB = FADApplication.getInstance().getLastVersionDB();
        if (lastVersionDB < 310) {
            // checkDataBase leaves bdInstance pointing at a closed connection, so the first block
            // that runs reopens it. Later blocks then find it open.
            if (bdInstance.isOpen() == false) {
                openDatabase();
            }
            // These two statements have no surrounding try, so an exception here leaves updateDB
            // before setLastVersionDB and is reported to the constructor's catch.
            bdInstance.rawExecSQL(FADDBConstants.addColumnVideoRequisition);
            bdInstance.rawExecSQL(FADDBConstants.addColumnLocalizationRequisition);
        }
        if (lastVersionDB < 312) {
            if (bdInstance.isOpen() == false) {
                openDatabase();
            }
            bdInstance.rawExecSQL(FADDBConstants.addColumnsignDevicePhone);
        }
        if (lastVersionDB < 313) {
            if (bdInstance.isOpen() == false) {
                openDatabase();
            }

            // Each try covers a group of statements. A statement that throws, which is logged as
            // the column already existing, skips the rest of its own group, but the next group
            // still runs.
            try {
                bdInstance.rawExecSQL(FADDBConstants.addColumnSignerInePictureFront);
                bdInstance.rawExecSQL(FADDBConstants.addColumnSignerInePictureBack);
                bdInstance.rawExecSQL(FADDBConstants.addColumnSignerCompareIne);
                bdInstance.rawExecSQL(FADDBConstants.addColumnSignerCompareSelfie);
            } catch (Exception e) {
                Log.i("update ", "exist");
            }

            try {
                bdInstance.rawExecSQL(FADDBConstants.addColumnMediaSelfieData);
                bdInstance.rawExecSQL(FADDBConstants.addColumnMediaCardIdFrontData);
                bdInstance.rawExecSQL(FADDBConstants.addColumnMediaCardIdBackData);
            } catch (Exception e) {
                Log.i("update ", "exist");
            }
        }
        if (lastVersionDB < 3200) {
            if (bdInstance.isOpen() == false) {
                openDatabase();
            }
            try {
                bdInstance.rawExecSQL(FADDBConstants.addColumnIdUserRequisition);
            } catch (Exception e) {
                Log.i("update ", "exist");
            }
        }
        // The version is stored once every block has run, so the same migrations are not attempted
        // on the next start.
        FADApplication.getInstance().setLastVersionDB();
        // The connection is closed only when a block opened it. When no block ran it is already
        // closed from checkDataBase.
        if (bdInstance.isOpen())
            closeDatabase();

    }

    /**
     * Verifica si la bd ya existe para no crearla de nuevo.
     *
     * @return devuelve si existe o no.
     */
    public boolean checkDataBase() {
        // The open result itself is the test: a non-null handle means the file exists and the key
        // fits.
        String nameBD = DB_PATH + FADDBConstants.DB_NAME;
        // bdInstance is cleared first so that a failed open leaves it null and the method returns
        // false.
        bdInstance = null;

        try {
            bdInstance = SQLiteDatabase.openDatabase(nameBD, pass, null,
                    SQLiteDatabase.NO_LOCALIZED_COLLATORS);
        } catch (Exception e) {
            // A missing file or a wrong key lands here and only logs. The method then reports
            // false and the constructor goes on to encrypt.
            Log.e("Error DB: ", e.getMessage());
        }

        if (bdInstance != null) {
            // The probe connection is closed at once. bdInstance keeps the closed handle, which is
            // why later methods test isOpen() before using it.
            bdInstance.close();
        }

        return bdInstance == null ? false : true;
    }

    /**
     * copia la base de datos de los assets a la ruta de documentos.
     */
    private void copyDataBase() throws IOException {
        // Open your local db as the input stream
        Log.i("copiado", "inicia..");
        // The bundled database is read from the assets under the same name it is written to in the
        // documents directory.
        InputStream myInput = context.getAssets().open(
                FADDBConstants.DB_NAME);
        // Path to the just created empty db
        String nameBD = DB_PATH + FADDBConstants.DB_NAME;

        // Open the empty db as the output stream
        OutputStream myOutput = new FileOutputStream(nameBD);

        // transfer bytes from the inputfile to the outputfile
        byte[] buffer = new byte[1024];
        int length;
        // read returns -1 at the end of the stream, so the loop copies 1024-byte chunks until
        // nothing is left. A final chunk may be shorter, which is why write is given the length.
        while ((length = myInput.read(buffer)) > 0) {
            myOutput.write(buffer, 0, length);
        }

        // Close the streams
        myOutput.flush();
        myOutput.close();
        myInput.close();
        Log.i("copiado", "termina..");
    }

    /**
     * método para ver si se tienen registros en BD
     */
    public boolean checkInstances(Activity context) {
        // Any failure here, including an open that the key rejects, makes the method report false
        // instead of throwing.
        try {
            // The path is built with Utils.getDocsPath from the given activity, not from DB_PATH.
            // This call replaces the shared bdInstance and closes it at the end.
            String nameBD = Utils.getDocsPath(FADDBConstants.DB_NAME, context);
            bdInstance = SQLiteDatabase.openDatabase(nameBD, pass, null, SQLiteDatabase.NO_LOCALIZED_COLLATORS);
            Cursor cDocuments = bdInstance.rawQuery(FADDBConstants.selectAllRequisitions, null);
            boolean existedDocuments = false;

            if (null != cDocuments && cDocuments.getCount() > 0) {
                cDocuments.moveToFirst();
                // The loop stops at the first row whose idRequisition column can be read. One
                // readable row is enough to return true.
                do {
                    try {
                        cDocuments.getString(cDocuments
                                .getColumnIndex("idRequisition"));
                        existedDocuments = true;
                    } catch (Exception e) {
                        System.out.println("" + e.toString());
                    }
                } while (existedDocuments == false && cDocuments.moveToNext());

            }
            cDocuments.close();
            bdInstance.close();
            return existedDocuments;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * método para ver si existe id de un requisition en BD
     *
     * @param requisitionId
     */
    public boolean checkIfExists(String requisitionId) {
        // The connection is opened only when it is closed, and isOpen records that so it is closed
        // again only in that case. setDocument relies on this to keep its own connection open.
        String nameBD = DB_PATH + FADDBConstants.DB_NAME;
        boolean isOpen = true;
        boolean existedDocument = false;
        if (bdInstance.isOpen() == false) {
            isOpen = false;
            bdInstance = SQLiteDatabase.openDatabase(nameBD, pass, null, SQLiteDatabase.NO_LOCALIZED_COLLATORS);
        }
        Cursor cDocuments = bdInstance.rawQuery(FADDBConstants.selectAllRequisitions, null);

        if (null != cDocuments && cDocuments.getCount() > 0) {
            cDocuments.moveToFirst();
            // idRequisition is declared outside the loop, so if a row's column read throws, the
            // comparison reuses the previous row's value.
            String idRequisition = "";
            do {
                try {
                    idRequisition = cDocuments.getString(cDocuments
                            .getColumnIndex("idRequisition"));
                } catch (Exception e) {
                    System.out.println("" + e.toString());
                }
                // The comparison ignores case. For example, a stored "ABC1" matches a
                // requisitionId of "abc1". All rows are scanned, even after a match.
                if (idRequisition.equalsIgnoreCase(requisitionId)) {
                    existedDocument = true;
                }

            } while (cDocuments.moveToNext());
        }
        cDocuments.close();
        if (isOpen == false)
            bdInstance.close();
        return existedDocument;
    }

    /**
     * Método para obtener de la base de datos una requisition con sus firmantes.
     */
    @SuppressWarnings("unchecked")
    public synchronized Document getDocument(String id) {
        // Every field starts with a default, so a column that fails to read leaves "", 0, false or
        // null in the Document. idRequisitionClient starts as "no valid".
        String nameBD = DB_PATH + FADDBConstants.DB_NAME;
        long tsValidity = 0;
        String acceptanceLegend = "";
        String ownerName = "";
        String validity = "";
        String positionX1 = "";
        String positionX2 = "";
        String positionY1 = "";
        String positionY2 = "";
        String page = "";
        String nameCompany = "";
        String idRequisition = "";
        String nameRequisition = "";
        String dateContractRequisition = "";
        String idCompany = "";
        boolean validPdf = false;
        String vector = "";
        String encryptKey = "";
        String statusCompleted = "";
        int currentVersion = 0;
        String status = "";
        // The connection is always opened fresh here, replacing bdInstance. getNameCompany,
        // validPdfFile and signers below all run on it, and it is closed before returning.
        bdInstance = SQLiteDatabase.openDatabase(nameBD, pass, null,
                SQLiteDatabase.NO_LOCALIZED_COLLATORS);
        Cursor c = bdInstance.rawQuery(
                String.format(FADDBConstants.selectRequisition, id), null);
        Document doc = null;
        String cnsf = "";
        String idRequisitionClient = "no valid";
        byte[] logo = null;
        boolean acceptNotVideo = false;
        boolean acceptNotLocalization = false;
        String userId = null;

        // If the id matches no row, doc stays null and the method returns null without loading any
        // signers.
        if (null != c && c.getCount() > 0) {
            c.moveToFirst();
            do {
                try {
                    idRequisition = c.getString(c.getColumnIndex("idRequisition"));
                    idCompany = c.getString(c.getColumnIndex("idCompany"));
                    idRequisitionClient = c.getString(c.getColumnIndex("idRequisitionClient"));
                    encryptKey = c.getString(c.getColumnIndex("encryptKey"));
                    vector = c.getString(c.getColumnIndex("vector"));
                    nameRequisition = c.getString(c.getColumnIndex("nameRequisition"));
                    dateContractRequisition = c.getString(c.getColumnIndex("dateContractRequisition"));
                    cnsf = c.getString(c.getColumnIndex("cnsf"));
                    statusCompleted = c.getString(c.getColumnIndex("statusCompleted"));
                    // These are the columns inserted by setDocument through
                    // FADDBConstants.insertRequisition.
                    currentVersion = c.getInt(c.getColumnIndex("currentVersion"));
                    status = c.getString(c.getColumnIndex("status")) != null ? c.getString(c.getColumnIndex("status")) : "";
                    page = c.getString(c.getColumnIndex("page"));
                    positionX1 = c.getString(c.getColumnIndex("positionX1"));
                    positionX2 = c.getString(c.getColumnIndex("positionX2"));
                    positionY1 = c.getString(c.getColumnIndex("positionY1"));
                    positionY2 = c.getString(c.getColumnIndex("positionY2"));
                    acceptanceLegend = c.getString(c.getColumnIndex("acceptanceLegend"));
                    ownerName = c.getString(c.getColumnIndex("ownerName"));
                    tsValidity = c.getLong(c.getColumnIndex("tsValidity"));
                    logo = c.getBlob(c.getColumnIndex("logo"));
                    // Boolean.valueOf gives true only for the text "true" in any case. Null or any
                    // other stored value reads as false.
                    acceptNotVideo = Boolean.valueOf(c.getString(c.getColumnIndex("acceptNotVideoRequisition")));
                    acceptNotLocalization = Boolean.valueOf(c.getString(c.getColumnIndex("acceptNotLocalizationRequisition")));
                    userId = c.getString(c.getColumnIndex("idUser"));
                    // validity is read only when tsValidity is non-zero. A timestamp of 0 gives an
                    // empty validity.
                    validity = tsValidity != 0 ? c.getString(c.getColumnIndex("validity")) : "";
                    // Both helpers query bdInstance without opening it themselves, so they depend
                    // on the open connection above.
                    nameCompany = getNameCompany(idCompany);
                    validPdf = validPdfFile(idRequisition);
                } catch (Exception e) {
                    System.out.println("" + e.toString());
                }
                // The Document is built after the try, so a row whose reads failed partway is
                // still returned with the values read so far. When several rows match, the last
                // one wins.
                doc = new Document(idRequisition, idCompany, "", encryptKey, vector, nameRequisition,
                        dateContractRequisition, null, "", "", "", "", cnsf, statusCompleted, idRequisitionClient, currentVersion, status, validPdf,
                        "", page, positionX1, positionX2, positionY1, positionY2, nameCompany, acceptanceLegend, ownerName, validity,
                        logo, acceptNotVideo, acceptNotLocalization, userId);
            } while (c.moveToNext());
        }

        c.close();
        if (doc != null)
            doc.setSignerList(signers(doc.getId()));
        bdInstance.close();
        return doc;
    }

    /**
     * This needs bdInstance open. It takes the name from the first matching company row and
     * returns "" when the id has no row.
     */
    private synchronized String getNameCompany(String idCompany) {
        String nameCompany = "";
        Cursor cCompany = bdInstance.rawQuery(
                String.format(FADDBConstants.selectCompany, idCompany), null);
        if (null != cCompany && cCompany.getCount() > 0) {
            cCompany.moveToFirst();
            nameCompany = cCompany.getString(cCompany
                    .getColumnIndex("nameCompany"));
        }

        if (cCompany != null) {
            cCompany.close();
        }

        return nameCompany;
    }

    /**
     * Método para obtener los signers de un requisition.
     *
     * @return Lista de signers(estos porque son de una requisition)
     */
    public synchronized List<Signer> signers(String requisitionId) {
        // This opens only when needed and closes only if it opened, so getDocument can call it
        // inside its own open connection.
        List<Signer> lstSigner = new ArrayList<Signer>();
        String nameBD = DB_PATH + FADDBConstants.DB_NAME;
        boolean isOpen = true;
        if (bdInstance.isOpen() == false) {
            isOpen = false;
            bdInstance = SQLiteDatabase.openDatabase(nameBD, pass, null,
                    SQLiteDatabase.NO_LOCALIZED_COLLATORS);
        }
        // Rows are sorted by typeOfSigner as stored. Because insertSigner stores it as the text
        // "5", ties are left in the order the query returns them.
        Cursor cSigner = bdInstance.rawQuery(
                FADDBConstants.selectSignersByRequisition + "'" + requisitionId + "' ORDER BY typeOfSigner ASC", null);

        // These variables live outside the loop, so a column read that throws reuses the previous
        // signer's values. Only onStatus and onGeoposition are reset for every row.
        AndroidDevice androidDevice = null;
        String mail = "";
        String phone = "";
        String mailCompany = "";
        String signDevicePhone = "";
        boolean inePictureFront = false;
        boolean inePictureBack = false;
        boolean compareIneSelfie = false;
        boolean compareSelfieProof = false;
        boolean signed = false;
        String date = "";
        String signerID = "";
        String onData = "";
        String onAuthType = "";
        String onType = "";
        String onName = "";
        String onStatusCompleted = "";
        String idRequisition = requisitionId;
        int order = 0;

        if (null != cSigner && cSigner.getCount() > 0) {
            cSigner.moveToFirst();
            do {
                boolean onStatus = false;
                // A new Location has latitude and longitude 0.0, which is what the signer keeps
                // when no latitude is stored.
                Location onGeoposition = new Location("");
                try {
                    signerID = cSigner.getString(cSigner
                            .getColumnIndex("idSigner"));
                    idRequisition = cSigner.getString(cSigner
                            .getColumnIndex("idRequisition"));
                    onName = cSigner.getString(cSigner
                            .getColumnIndex("signerName"));
                    onAuthType = cSigner.getString(cSigner
                            .getColumnIndex("authenticationType"));
                    onData = cSigner.getString(cSigner
                            .getColumnIndex("authenticationData"));
                    inePictureFront = Boolean.parseBoolean(cSigner
                            .getString(cSigner
                                    .getColumnIndex("inePictureFront")));
                    inePictureBack = Boolean.parseBoolean(cSigner
                            .getString(cSigner
                                    .getColumnIndex("inePictureBack")));
                    compareIneSelfie = Boolean.parseBoolean(cSigner
                            .getString(cSigner
                                    .getColumnIndex("compareIneSelfie")));
                    compareSelfieProof = Boolean.parseBoolean(cSigner
                            .getString(cSigner
                                    .getColumnIndex("compareSelfieProof")));
                    onType = cSigner.getString(cSigner
                            .getColumnIndex("typeOfSigner"));
                    onStatusCompleted = cSigner
                            .getString(cSigner
                                    .getColumnIndex("statusCompleted"));
                    date = cSigner.getString(cSigner
                            .getColumnIndex("date"));
                    order = cSigner.getInt(cSigner
                            .getColumnIndex("orderNumber"));
                    // signed is true only when the integer column holds 1. insertSigner writes 1
                    // or 0, and updateSignerErrorMedia writes "0".
                    signed = cSigner.getInt(cSigner
                            .getColumnIndex("signed")) == 1;
                    String deviceUuid = cSigner.getString(cSigner
                            .getColumnIndex("deviceUuid"));
                    String deviceName = cSigner.getString(cSigner
                            .getColumnIndex("deviceName"));
                    String deviceModel = cSigner.getString(cSigner
                            .getColumnIndex("deviceModel"));
                    String operatingSystem = cSigner.getString(cSigner
                            .getColumnIndex("operatingSystem"));
                    String operatingSystemVersion = cSigner
                            .getString(cSigner
                                    .getColumnIndex("operatingSystemVersion"));
                    String operatingSystemCompilation = cSigner
                            .getString(cSigner
                                    .getColumnIndex("operatingSystemCompilation"));
                    String versionApp = cSigner.getString(cSigner
                            .getColumnIndex("versionApp"));
                    mail = cSigner.getString(cSigner
                            .getColumnIndex("mail"));
                    phone = cSigner.getString(cSigner
                            .getColumnIndex("phone"));
                    mailCompany = cSigner.getString(cSigner
                            .getColumnIndex("mailCompany"));
                    signDevicePhone = cSigner.getString(cSigner
                            .getColumnIndex("signDevicePhone"));
                    androidDevice = new AndroidDevice(deviceUuid, deviceName,
                            deviceModel, operatingSystem, operatingSystemVersion,
                            operatingSystemCompilation, versionApp);
                    // Numeric type codes become labels: for example "1" becomes CONTRATANTE and
                    // "5" becomes MANCOMUNADO. Any other value is kept unchanged.
                    switch (onType) {
                        case "1":
                            onType = "CONTRATANTE";
                            break;
                        case "2":
                            onType = "ASEGURADO";
                            break;
                        case "3":
                            onType = "TARJETAHABIENTE";
                            break;
                        case "4":
                            onType = "AGENTE";
                            break;
                        case "5":
                            onType = "MANCOMUNADO";
                            break;
                        default:
                            break;
                    }

                    // Only the integer 1 in the status column counts as an active status.
                    if (1 == cSigner.getInt(cSigner
                            .getColumnIndex("status"))) {
                        onStatus = true;
                    } else {
                        onStatus = false;

                    }

                    // Coordinates are parsed only when the latitude text is non-empty. Text that
                    // is not a number throws, and the catch below then keeps the 0.0 position.
                    if ((cSigner.getString(cSigner.getColumnIndex("latitude")) != null)
                            && (cSigner.getString(cSigner.getColumnIndex("latitude")).length() > 0)) {
                        String onLatitude = cSigner
                                .getString(cSigner
                                        .getColumnIndex("latitude"));
                        String onLongitude = cSigner
                                .getString(cSigner
                                        .getColumnIndex("longitude"));
                        onGeoposition
                                .setLatitude(Double.parseDouble(onLatitude));
                        onGeoposition
                                .setLongitude(Double.parseDouble(onLongitude));
                    }
                } catch (Exception e) {
                    System.out.println("" + e.toString());
                }
                // The signer is added even when its reads failed, so the list has exactly one
                // entry per cursor row.
                Signer signer = new Signer(signerID, idRequisition,
                        onName, onStatus, "", onAuthType, onData, onType, null,
                        onStatusCompleted, onGeoposition, date, order, signed,
                        androidDevice, mail, phone, mailCompany, signDevicePhone, inePictureFront, inePictureBack,
                        compareIneSelfie, compareSelfieProof);
                lstSigner.add(signer);

            } while (cSigner.moveToNext());
        }

        // The cursor is closed before the signs are loaded, while the connection is still open, so
        // signs() reuses it and does not close it.
        if (cSigner != null) {
            cSigner.close();
        }
        for (int i = 0; i < lstSigner.size(); i++) {
            // Each signer's signature fields are attached by a separate query keyed on the signer
            // id.
            lstSigner.get(i).setSigns(signs(lstSigner.get(i).getId()));
        }

        if (isOpen == false)
            bdInstance.close();
        return lstSigner;
    }

    /**
     * Metodo para obtener los firmas y campos a firmar.
     *
     * @param id
     * @return lstSigns
     */
    private synchronized List<Signs> signs(String id) {
        // Unlike signers(), this also opens when bdInstance is null. It closes only a connection
        // it opened itself.
        List<Signs> lstSigns = new ArrayList<Signs>();
        String nameBD = DB_PATH + FADDBConstants.DB_NAME;
        boolean isOpen = true;
        if (bdInstance == null || bdInstance.isOpen() == false) {
            isOpen = false;
            bdInstance = SQLiteDatabase.openDatabase(nameBD, pass, null,
                    SQLiteDatabase.NO_LOCALIZED_COLLATORS);
        }
        Cursor cSigns = bdInstance.rawQuery(FADDBConstants.selectSignsBySigner + "'" + id + "'", null);
        if (null != cSigns && cSigns.getCount() > 0) {
            cSigns.moveToFirst();
            String idSign = "";
            String absPosX1 = "";
            String absPosY1 = "";
            String absPosX2 = "";
            String absPosY2 = "";
            String centerX = "";
            String centerY = "";
            String page = "";
            boolean isOptional = false;
            boolean status = false;
            String signerType = "";
            // Field variables are declared outside the loop, so any column that fails to read
            // keeps the previous field's value.
            do {
                try {
                    idSign = cSigns.getString(cSigns
                            .getColumnIndex("idSign"));
                    page = cSigns.getString(cSigns
                            .getColumnIndex("page"));
                    absPosX1 = cSigns.getString(cSigns
                            .getColumnIndex("x1"));
                    absPosY1 = cSigns.getString(cSigns
                            .getColumnIndex("y1"));
                    absPosX2 = cSigns.getString(cSigns
                            .getColumnIndex("x2"));
                    absPosY2 = cSigns.getString(cSigns
                            .getColumnIndex("y2"));
                    centerX = cSigns.getString(cSigns
                            .getColumnIndex("centerX"));
                    centerY = cSigns.getString(cSigns
                            .getColumnIndex("centerY"));
                    signerType = cSigns.getString(cSigns
                            .getColumnIndex("signerType"));
                    // The two flags are reset just before they are read, so a failure in the
                    // isOptional read leaves both false instead of carrying over.
                    isOptional = false;
                    status = false;
                    // isOptional is true only for the exact text "true", which is the
                    // default-or-given text insertSignature writes.
                    isOptional = "true".equals(cSigns.getString(cSigns
                            .getColumnIndex("isOptional")));
                    // A field counts as done when its status text is exactly "true" (as
                    // setupdateSignCheck writes it) or when the checked integer is 1 (as
                    // insertSignature writes it).
                    if ("true".equals(cSigns.getString(cSigns
                            .getColumnIndex("status")))
                            || 1 == cSigns.getInt(cSigns
                            .getColumnIndex("checked"))) {
                        status = true;
                    }
                } catch (Exception e) {
                    System.out.println("" + e.toString());
                }
                Signs signs = new Signs(idSign, page, absPosX1,
                        absPosY1, absPosX2, absPosY2, isOptional, status, centerX, centerY, signerType);
                lstSigns.add(signs);

            } while (cSigns.moveToNext());
        }

        if (cSigns != null) {
            cSigns.close();
        }
        if (isOpen == false)
            bdInstance.close();
        return lstSigns;
    }

    /**
     * Método para llamar a la base de datos y insertar parametros a tabla Document
     */
    public synchronized void setDocument(String cnsf, String idRequisition,
                                         String nameRequisition, String idCompany, String nameCompany,
                                         String dateContractRequisition, byte[] contractPdf,
                                         String encryptKey, String vector, List<Signers> signers,
                                         String idRequisitionClient, int currentVersion,
                                         String acceptanceLegend, String validity, long tsValidity,
                                         String ownerName, Certificate certificate, boolean isWeb, byte[] logo,
                                         String acceptNotVideo, String acceptNotLocalization, String userId) throws Exception {
        // wasOpen records whether the caller already had a connection, so the close at the end,
        // and the early return, only undo an open made here.
        boolean wasOpen = true;
        if (!bdInstance.isOpen()) {
            wasOpen = false;
            openDatabase();
        }

        try {
            // An existing requisition is rejected unless isWeb is set. Web and ticket data
            // overwrite it instead, through the delete below.
            if (checkIfExists(idRequisition) && !isWeb) {
                BaseActivity.forceHideDialog = false;
                // This FADException is caught by the catch below, which closes the connection and
                // returns, so the caller gets no exception and no data is written.
                throw new FADException(context.getResources().getString(R.string.message_error_requisition_ready));
            }
            // All earlier rows and partitions for this id are removed first, so a re-sent
            // requisition replaces the old one instead of adding duplicates.
            deleteAllRequisitionData(idRequisition);
            // A null certificate stores empty strings for the page and the four positions, which
            // getDocument then reads back as "".
            bdInstance.execSQL(FADDBConstants.insertRequisition, new Object[]{
                    idRequisition, idCompany, null, encryptKey, nameRequisition,
                    dateContractRequisition, vector, "-1", cnsf, idRequisitionClient, currentVersion, idRequisition,
                    certificate != null ? certificate.getPage() : "",
                    certificate != null ? certificate.getPositionX1() : "",
                    certificate != null ? certificate.getPositionX2() : "",
                    certificate != null ? certificate.getPositionY1() : "",
                    certificate != null ? certificate.getPositionY2() : "",
                    acceptanceLegend, validity, tsValidity, ownerName, logo, acceptNotVideo, acceptNotLocalization, userId});

            String nameCert = Utils.getPath("cert", context);
            String nameKey = Utils.getPath("key", context);
            String namePass = Utils.getPath("pass", context);
            File cert = new File(nameCert);
            // Certificate files are stored only when a "cert" file exists in the app's folder. Key
            // and pass are then read from their fixed names and kept at indexes 0, 1 and 2, which
            // setFiles reads.
            if (cert.exists()) {
                byte[] data;
                byte[] data2;
                byte[] data3;
                List<byte[]> files;
                data = Utils.FileToBytes(nameCert);
                data2 = Utils.FileToBytes(nameKey);
                data3 = Utils.FileToBytes(namePass);

                files = new ArrayList<>();
                files.add(data); // 0
                files.add(data2); // 1
                files.add(data3); // 2
                SingletonFADDB.getInstance(context).getFADDBHelper().setFiles(idRequisition, files);

            }

            bdInstance.execSQL(FADDBConstants.insertCompany, new Object[]{
                    idCompany, nameCompany});
        } catch (Exception e) {
            // A FADException ends the call quietly. Any other exception is only logged, and the
            // PDF and signer inserts below still run.
            if (e instanceof FADException) {
                if (!wasOpen)
                    closeDatabase();
                return;
            }
            Log.e("#BD", "setDocument: " + e.getLocalizedMessage());
        }

        // The PDF is stored as partition rows of type 4 under the requisition id itself. getPDF
        // and validPdfFile read it back by that same id.
        if (contractPdf != null) {
            List<byte[]> partitions = Utils.splitByteArray(contractPdf);
            for (int i = 0; i < partitions.size(); i++) {
                bdInstance.execSQL(FADDBConstants.insertPartition, new Object[] {idRequisition, 4, partitions.get(i)});
            }
        }


        for (Signers signer : signers) {
            // A non-numeric order throws NumberFormatException out of setDocument, since this loop
            // is outside the try.
            int indexValue = Integer.parseInt(signer.getOrder());
            insertSigner(signer, idRequisition);
            // insertMedia must run right after insertSigner, because it reads the signer id from
            // FADDBConstants.getIdSigner. That id is then given to each signature field.
            int idSigner = insertMedia(indexValue, currentVersion, idRequisition);
            List<Signatures> signatures = signer.getSignatures();
            // A signer with no signature list keeps its row and media but gets no fields.
            if (signatures == null) {
                continue;
            }
            for (Signatures signature : signatures) {
                insertSignature(signature, idRequisition, idSigner);
            }
        }
        // The connection is closed only if this call opened it. A connection the caller opened
        // stays open.
        if (!wasOpen)
            closeDatabase();
    }

    /**
     * Inserta un firmante de la requisition.
     *
     * @param signer
     * @param idRequisition
     * @throws Exception
     */
    private synchronized void insertSigner(Signers signer,
                                           String idRequisition) throws Exception {
        boolean signed;
        String typeOfSigner;
        String statusCompleted;
        String deviceUuid = "";
        String deviceName = "";
        String deviceModel = "";
        String operatingSystem = "";
        String operatingSystemVersion = "";
        String operatingSystemCompilation = "";
        String versionApp = "";
        String latitude = "";
        String longitude = "";

        // Both branches store type "5" and status "-1". Only signers that come with signatures
        // take their signed flag, device data and geolocation from the input.
        if (signer.getSignatures() != null && !signer.getSignatures().isEmpty()) {
            typeOfSigner = "5";
            statusCompleted = "-1";
            // signed is true only for the text "true", in any case. A null or other value stores
            // 0.
            signed = signer.getSigned() != null && signer.getSigned().equalsIgnoreCase("true");
            DeviceDto deviceDto = signer.getDeviceDto();
            if (deviceDto != null) {
                deviceUuid = deviceDto.getDeviceUuid();
                deviceName = deviceDto.getDeviceName();
                deviceModel = deviceDto.getDeviceModel();
                operatingSystem = deviceDto.getOperatingSystem();
                operatingSystemVersion = deviceDto.getOperatingSystemVersion();
                operatingSystemCompilation = deviceDto
                        .getOperatingSystemCompilation();
                versionApp = deviceDto.getVersionApp();
            }
            if (signer.getGeolocation() != null) {
                latitude = signer.getGeolocation().getLatitude();
                longitude = signer.getGeolocation().getLongitude();
            }
        } else {
            typeOfSigner = "5";
            statusCompleted = "-1";
            signed = false;
        }
        String signDevicePhone = signer.getSignDevicePhone();
        // The four picture flags default to the text "false" when missing or empty. signers()
        // reads them back with Boolean.parseBoolean.
        String inePictureFront = signer.getInePictureFront() != null && !signer.getInePictureFront().isEmpty() ?
                signer.getInePictureFront() : "false";
        String inePictureBack = signer.getInePictureBack() != null && !signer.getInePictureBack().isEmpty() ?
                signer.getInePictureBack() : "false";
        String compareIneSelfie = signer.getCompareIneSelfie() != null && !signer.getCompareIneSelfie().isEmpty() ?
                signer.getCompareIneSelfie() : "false";
        String compareSelfieProof = signer.getCompareSelfieProof() != null && !signer.getCompareSelfieProof().isEmpty() ?
                signer.getCompareSelfieProof() : "false";
        // An empty signer name falls back to getName(). The contact fields fall back to "".
        String signerName = signer.getSignerName() != null && !signer.getSignerName().isEmpty() ?
                signer.getSignerName() : signer.getName();
        String authenticationType = signer.getAuthenticationType() != null && !signer.getAuthenticationType().isEmpty() ?
                signer.getAuthenticationType() : "";
        String authenticationData = signer.getAuthenticationData() != null && !signer.getAuthenticationData().isEmpty() ?
                signer.getAuthenticationData() : "";
        String dateRequisition = signer.getDateRequisition() != null && !signer.getDateRequisition().isEmpty() ?
                signer.getDateRequisition() : "";
        String mail = signer.getMail() != null && !signer.getMail().isEmpty() ? signer.getMail() : "";
        String phone = signer.getPhone() != null && !signer.getPhone().isEmpty() ? signer.getPhone() : "";
        String mailCompany = signer.getMailCompany() != null && !signer.getMailCompany().isEmpty() ? signer.getMailCompany() : "";
        // The order is parsed again here, so a non-numeric order fails before anything is
        // inserted.
        int indexValue = Integer.parseInt(signer.getOrder());

        bdInstance.execSQL(FADDBConstants.insertSigner, new Object[]{idRequisition, signerName,
                authenticationType, authenticationData, typeOfSigner, statusCompleted, indexValue,
                signed ? 1 : 0, deviceUuid, deviceName, deviceModel,
                operatingSystem, operatingSystemVersion,
                operatingSystemCompilation, versionApp, latitude, longitude,
                dateRequisition, mail, phone, mailCompany, signDevicePhone,
                inePictureFront, inePictureBack, compareIneSelfie, compareSelfieProof});

    }

    /**
     * This expects bdInstance open, as setDocument leaves it. It returns the signer id read from
     * FADDBConstants.getIdSigner, or 0 when that query has no rows.
     */
    private synchronized int insertMedia(int indexCount, int currentversion, String idRequisition) throws Exception {
        int idSigner = 0;
        Cursor cSigner = bdInstance.rawQuery(
                FADDBConstants.getIdSigner, null);

        if (null != cSigner && cSigner.getCount() > 0) {
            cSigner.moveToFirst();
            idSigner = cSigner.getInt(cSigner.getColumnIndex("idSigner"));

        }
        if (cSigner != null) {
            cSigner.close();
        }

        // Local media is collected only for orders up to currentversion. For example, with
        // currentversion 2, orders 1 and 2 take this branch and order 3 goes to the cleanup below.
        // addTickets passes 0, so every order of 1 or more is cleaned up.
        if (indexCount < currentversion + 1) {
            // The files are named by signer order, such as "1_VIDEO.mov".
            // getAllMediaFromRequisition writes the same names back when it restores them.
            String signPath = Utils.getPath(indexCount + "_SIGN.mov", context);
            String videoPath = Utils.getPath(indexCount + "_VIDEO.mov", context);
            String audioPath = Utils.getPath(indexCount + "_AUDIO.mov", context);
            String signImagePath = Utils.getPath(indexCount + "_SIGNIMAGE.png", context);
            String photoFacialPath = Utils.getPath(indexCount + "_FACIAL_PHOTO.png", context);
            String cardIdFrontPath = Utils.getPath(indexCount + "_ID_FRONT.png", context);
            String cardIdBackPath = Utils.getPath(indexCount + "_ID_BACK.png", context);
            String m1Path = Utils.getPath(indexCount + "_m1.xml", context);
            String signaturePath = Utils.getPath("signature_" + indexCount + ".xml", context);
            List<byte[]> media = new ArrayList<>();

            // With no sign file, nothing is stored for this signer and no error is raised.
            File fileSign = new File(signPath);
            //creating what we will send to the DB.
            if (fileSign.exists()) {
                byte[] data;
                byte[] data2;
                byte[] data3;
                byte[] data4;
                byte[] data5;
                byte[] data6;
                byte[] data7;

                data = Utils.FileToBytes(videoPath);
                data2 = Utils.FileToBytes(audioPath);
                data3 = Utils.FileToBytes(signPath);
                data4 = Utils.FileToBytes(signImagePath);
                data5 = Utils.FileToBytes(photoFacialPath);
                data6 = Utils.FileToBytes(cardIdFrontPath);
                data7 = Utils.FileToBytes(cardIdBackPath);


                //Validate the media

                if (data != null && data.length > 0 && data3 != null && data3.length > 0 && data4 != null && data4.length > 0) {


                    // Indexes 0 to 3 follow the layout setMediaDB reads: 0 video, 1 audio, 2 sign,
                    // 3 sign image.
                    media.add(data); // 0
                    media.add(data2); // 1
                    media.add(data3); // 2
                    media.add(data4); // 3
                    byte[] M1 = Utils.FileToBytes(m1Path);

                    File fileSignature = new File(signaturePath);
                    // A non-empty signature file is appended at index 4 and then deleted from
                    // storage.
                    if (fileSignature.exists()) {
                        if (fileSignature.length() > 0) {
                            byte[] data8 = Utils.FileToBytes(signaturePath);
                            media.add(data8);
                            fileSignature.delete();
                        }
                    }
                    // Without a facial photo the list ends at 4 or 5 entries, and setMediaDB
                    // stores no photos.
                    if (data5 != null && data5.length > 0) {
                        // setMediaDB reads the photos at 5 to 7, so index 4 stays empty without a
                        // signature file.
                        if (media.size() == 4) {
                            media.add(null);
                        }
                        media.add(data5);
                        media.add(data6);
                        media.add(data7);
                    }

                    //delete media files in SD.
                    fileSign.delete();
                    new File(videoPath).delete();
                    new File(audioPath).delete();
                    fileSign.delete();

                    // Both calls go through the singleton's helper and write to bdInstance without
                    // opening it. The M1 bytes are stored against the same signer id.
                    SingletonFADDB.getInstance(context).getFADDBHelper().setMediaDB(idRequisition, String.valueOf(idSigner), media);
                    SingletonFADDB.getInstance(context).getFADDBHelper().setM1DB(String.valueOf(idSigner), M1);
                } else {
                    throw new Exception("Error de archivos");
                }
            }

        } else {
            //delete temporal files
            List<String> fileList = Utils.extractFromTar1File("tempCrypt.tar", context);
            // Each entry named in tempCrypt.tar is deleted from the app's folder.
            for (String file : fileList) {
                new File(Utils.getPath(file, context)).delete();
            }
        }
        return idSigner;
    }

    /**
     * Inserta un campo de firma de la requisition.
     *
     * @param signature
     * @param idRequisition
     * @param idSigner
     */
    public synchronized void insertSignature(Signatures signature, String idRequisition,
                                             int idSigner) {

        // Missing or empty optional text becomes "false". signs() counts only "true" as optional.
        String optional = signature.getOptional() != null && !signature.getOptional().isEmpty()
                ? signature.getOptional() : "false";

        boolean checked;
        // checked is stored as 1 or 0, and signs() treats 1 as a completed field.
        if(signature.getChecked() != null && !signature.getChecked().isEmpty())
            checked = Boolean.parseBoolean(signature.getChecked());
        else
            checked = false;

        // This writes through bdInstance without opening it, so the caller must hold an open
        // connection.
        bdInstance.execSQL(FADDBConstants.insertSign, new Object[]{idRequisition,
                idSigner, "", false, optional, signature.getPositionX1(),
                signature.getPositionY1(), signature.getPositionX2(),
                signature.getPositionY2(), signature.getPage(),
                signature.getCenterX(), signature.getCenterY(),signature.getSignerType(), checked ? 1 : 0 });

    }

    /**
     * Actualiza la version actual de la requisition.
     */
    public synchronized void setCurrentVersionDocument(final int newVersion, final String idRequisition) {
        // The connection is opened if needed but always closed afterwards, even when the caller
        // had opened it.
        if (!bdInstance.isOpen())
            openDatabase();
        bdInstance.execSQL("UPDATE Requisition SET currentVersion=? WHERE idRequisition =?",
                new Object[]{String.valueOf(newVersion), idRequisition});
        bdInstance.close();

    }

    public synchronized void setStatusDashBoardDocument(final String idRequisition) {
        if (!bdInstance.isOpen())
            openDatabase();
        // The id is placed just before a closing quote, so the constant must end with an opening
        // quote. Many statements below follow this same pattern.
        bdInstance.execSQL(FADDBConstants.updateStatusDashboardDocument + idRequisition + "'");
        // This always closes, like setCurrentVersionDocument.
        bdInstance.close();

    }

    /**
     * Guardar Media en base de datos
     *
     * @param idRequisition
     * @param idSigner
     * @param data
     */
    public synchronized void setMedia(String idRequisition,
                                      String idSigner, List<byte[]> data) {
        // This opens only when closed and closes only what it opened.
        String nameBD = DB_PATH + FADDBConstants.DB_NAME;
        boolean isOpen = true;
        if (bdInstance.isOpen() == false) {
            isOpen = false;
            bdInstance = SQLiteDatabase.openDatabase(nameBD, pass, null,
                    SQLiteDatabase.NO_LOCALIZED_COLLATORS);
        }
        // The media row holds only the sign image from index 3. The large files go to partition
        // rows below.
        bdInstance.execSQL(FADDBConstants.insertMedia, new Object[]{idSigner,
                idRequisition, null, null, null, data.get(3), null, null,
                null});


        // Partitionate video file.
        List<byte[]> video = Utils.splitByteArray(data.get(0));
        List<byte[]> audio = Utils.splitByteArray(data.get(1));
        List<byte[]> signaDigital = Utils.splitByteArray(data.get(2));
        List<byte[]> photoFacial = null;
        List<byte[]> photoCardIdFront = null;
        List<byte[]> photoCardIdBack = null;
        // In this method the photos are read from indexes 4, 5 and 6 whenever more than four
        // entries are given.
        if (data.size() > 4) {
            photoFacial = Utils.splitByteArray(data.get(4));
            photoCardIdFront = Utils.splitByteArray(data.get(5));
            photoCardIdBack = Utils.splitByteArray(data.get(6));
        }

        String idMedia = "";
        bdInstance.execSQL(FADDBConstants.updateSigner + idSigner + "'");
        // The loop keeps the last idMedia returned. If several media rows match this signer and
        // requisition, the partitions attach to the last one.
        Cursor cMedia = bdInstance
                .rawQuery(FADDBConstants.selectidFromMedia
                        + "'"
                        + idSigner
                        + "' AND idRequisition='" + idRequisition + "'", null);

        if (null != cMedia && cMedia.getCount() > 0) {
            cMedia.moveToFirst();
            do {
                try {
                    idMedia = cMedia.getString(cMedia
                            .getColumnIndex("idMedia"));

                } catch (Exception e) {
                    System.out.println("" + e.toString());
                }
            } while (cMedia.moveToNext());
        }
        cMedia.close();
        // Type codes tie each chunk to its file: 1 video, 2 audio, 3 sign, and 5 to 7 the facial,
        // front and back photos.
        for (byte[] bytes : video) {
            bdInstance.execSQL(FADDBConstants.insertPartition, new Object[]{
                    idMedia, 1, bytes});
        }
        for (byte[] bytes : audio) {
            bdInstance.execSQL(FADDBConstants.insertPartition, new Object[]{
                    idMedia, 2, bytes});
        }
        for (byte[] bytes : signaDigital) {
            bdInstance.execSQL(FADDBConstants.insertPartition, new Object[]{
                    idMedia, 3, bytes});
        }
        if (photoFacial != null) {
            for (byte[] bytes : photoFacial) {
                bdInstance.execSQL(FADDBConstants.insertPartition, new Object[]{
                        idMedia, 5, bytes});
            }
            for (byte[] bytes : photoCardIdFront) {
                bdInstance.execSQL(FADDBConstants.insertPartition, new Object[]{
                        idMedia, 6, bytes});
            }
            for (byte[] bytes : photoCardIdBack) {
                bdInstance.execSQL(FADDBConstants.insertPartition, new Object[]{
                        idMedia, 7, bytes});
            }
        }
        if (isOpen == false)
            bdInstance.close();
    }


    /**
     * Guardar Media en base de datos
     *
     * @param idRequisition
     * @param idSigner
     * @param data
     */
    public synchronized void setMediaDB(String idRequisition,
                                        String idSigner, List<byte[]> data) {
        // This relies on the connection the caller opened, as in insertMedia, and never opens or
        // closes it.
        byte[] photoFacialData = null;
        byte[] photoCardIdFrontData = null;
        byte[] photoCardIdBackData = null;
        // Photos are taken from 5 to 7 only when more than five entries exist. insertMedia puts a
        // null at 4 when needed to keep them there.
        if (data.size() > 5) {
            photoFacialData = data.get(5);
            photoCardIdFrontData = data.get(6);
            photoCardIdBackData = data.get(7);
        }

        // The three photos are kept both as columns on the media row and as partition chunks
        // below.
        bdInstance.execSQL(FADDBConstants.insertMedia, new Object[]{idSigner,
                idRequisition, null, null, null, data.get(3), photoFacialData,
                photoCardIdFrontData,photoCardIdBackData});


        // Partitionate video file.
        List<byte[]> video = Utils.splitByteArray(data.get(0));
        List<byte[]> audio = Utils.splitByteArray(data.get(1));
        List<byte[]> signaDigital = Utils.splitByteArray(data.get(2));
        List<byte[]> photoFacial = Utils.splitByteArray(photoFacialData);
        List<byte[]> photoCardIdFront = Utils.splitByteArray(photoCardIdFrontData);
        List<byte[]> photoCardIdBack = Utils.splitByteArray(photoCardIdBackData);
        List<byte[]> signatureEvident = null;
        // Index 4 holds the signature evidence, which is stored as partition type 8.
        // getAllMediaFromRequisition reads that type back.
        if (data.size() > 4) {
            signatureEvident = Utils.splitByteArray(data.get(4));

        }


        // As in setMedia, the last matching media row supplies the id used for every chunk.
        String idMedia = "";
        bdInstance.execSQL(FADDBConstants.updateSigner + idSigner + "'");
        Cursor cMedia = bdInstance
                .rawQuery(FADDBConstants.selectidFromMedia
                        + "'"
                        + idSigner
                        + "' AND idRequisition='" + idRequisition + "'", null);

        if (null != cMedia && cMedia.getCount() > 0) {
            cMedia.moveToFirst();
            do {
                try {
                    idMedia = cMedia.getString(cMedia
                            .getColumnIndex("idMedia"));

                } catch (Exception e) {
                    System.out.println("" + e.toString());
                }
            } while (cMedia.moveToNext());
        }
        if (cMedia != null) {
            cMedia.close();
        }
        for (byte[] bytes : video) {
            bdInstance.execSQL(FADDBConstants.insertPartition, new Object[]{
                    idMedia, 1, bytes});
        }
        for (byte[] bytes : audio) {
            bdInstance.execSQL(FADDBConstants.insertPartition, new Object[]{
                    idMedia, 2, bytes});
        }
        for (byte[] bytes : signaDigital) {
            bdInstance.execSQL(FADDBConstants.insertPartition, new Object[]{
                    idMedia, 3, bytes});
        }

        if(signatureEvident != null) {
            for(byte[] bytes : signatureEvident) {
                bdInstance.execSQL(FADDBConstants.insertPartition,
                        new Object[] {idMedia, 8, bytes});
            }
        }

        if (photoFacial != null) {
            for (byte[] bytes : photoFacial) {
                bdInstance.execSQL(FADDBConstants.insertPartition, new Object[]{
                        idMedia, 5, bytes});
            }
            for (byte[] bytes : photoCardIdFront) {
                bdInstance.execSQL(FADDBConstants.insertPartition, new Object[]{
                        idMedia, 6, bytes});
            }
            for (byte[] bytes : photoCardIdBack) {
                bdInstance.execSQL(FADDBConstants.insertPartition, new Object[]{
                        idMedia, 7, bytes});
            }
        }

    }


    /**
     * Guarda los perfiles de certificacion en una base de datos.
     *
     * @param idRequisition
     * @param data
     */
    public synchronized void setFiles(String idRequisition,
                                      List<byte[]> data) {
        boolean isOpen = true;
        String nameBD = DB_PATH + FADDBConstants.DB_NAME;

        if (bdInstance.isOpen() == false) {
            isOpen = false;
            bdInstance = SQLiteDatabase.openDatabase(nameBD, pass, null,
                    SQLiteDatabase.NO_LOCALIZED_COLLATORS);
        }
        // The certificate media row uses the requisition id as its signer id.
        // getAllFilesFromRequisition finds it again by that match.
        bdInstance.execSQL(FADDBConstants.insertMedia, new Object[]{
                idRequisition, idRequisition, null, null, null,
                null, null, null, null});


        // Partition the certificate files.
        List<byte[]> cert = Utils.splitByteArray(data.get(0));
        List<byte[]> key = Utils.splitByteArray(data.get(1));
        // This local named pass hides the key field for the rest of the method. The key was
        // already used to open the connection above.
        List<byte[]> pass = Utils.splitByteArray(data.get(2));

        String idMedia = "";
        Cursor cMedia = bdInstance
                .rawQuery(FADDBConstants.selectidFromMedia
                        + "'"
                        + idRequisition
                        + "' AND idRequisition='" + idRequisition + "'", null);

        if (null != cMedia && cMedia.getCount() > 0) {
            cMedia.moveToFirst();
            do {
                try {
                    idMedia = cMedia.getString(cMedia
                            .getColumnIndex("idMedia"));

                } catch (Exception e) {
                    System.out.println("" + e.toString());
                }
            } while (cMedia.moveToNext());
        }
        cMedia.close();
        // Certificate, key and pass files are stored as types 5, 6 and 7 under the requisition's
        // own media row.
        for (byte[] bytes : cert) {
            bdInstance.execSQL(FADDBConstants.insertPartition, new Object[]{
                    idMedia, 5, bytes});
        }
        for (byte[] bytes : key) {
            bdInstance.execSQL(FADDBConstants.insertPartition, new Object[]{
                    idMedia, 6, bytes});
        }
        for (byte[] bytes : pass) {
            bdInstance.execSQL(FADDBConstants.insertPartition, new Object[]{
                    idMedia, 7, bytes});
        }
        if (isOpen == false)
            bdInstance.close();
    }


    /**
     * guardar evidencia M1 para este signer
     *
     * @param signerId
     * @param M1Value
     */
    public synchronized void setM1(String signerId, byte[] M1Value) {
        String nameBD = DB_PATH + FADDBConstants.DB_NAME;

        // A fresh connection is always opened and closed here, replacing bdInstance.
        bdInstance = SQLiteDatabase.openDatabase(nameBD, pass, null,
                SQLiteDatabase.NO_LOCALIZED_COLLATORS);
        // New value for one column
        ContentValues values = new ContentValues();
        // The bytes go into the M1 column of every Signer row whose idSigner equals signerId.
        values.put("M1", M1Value);
        // Column(s) used for the selection
        String selection = "idSigner=?";
        String[] selectionArgs = {String.valueOf(signerId)};
        // Execute the query
        bdInstance.update("Signer", values, selection, selectionArgs);
        bdInstance.close();
    }

    /**
     * guardar evidencia de firmas evidentes para este signer en caso de existir
     *
     * @param signerId
     * @param signatureValue
     */
    public synchronized void setSignature(String signerId, byte[] signatureValue) {
        String nameBD = DB_PATH + FADDBConstants.DB_NAME;
        // This always opens and closes, like setM1, and writes into the signature column that
        // getAllM1FromRequisition later reads.
        bdInstance = SQLiteDatabase.openDatabase(nameBD, pass, null,
                SQLiteDatabase.NO_LOCALIZED_COLLATORS);

        ContentValues values = new ContentValues();
        values.put("signature", signatureValue);

        String selection = "idSigner=?";
        String[] selectionArgs = {String.valueOf(signerId)};

        bdInstance.update("Signer", values, selection, selectionArgs);
        bdInstance.close();
    }


    /**
     * guardar evidencia M1 para este signer
     *
     * @param signerId
     * @param M1Value
     */
    public synchronized void setM1DB(String signerId, byte[] M1Value) {
        // This is the variant for callers that already hold the connection, such as insertMedia
        // through setDocument. It neither opens nor closes.
        ContentValues values = new ContentValues();
        values.put("M1", M1Value);
        // Column(s) used for the selection
        String selection = "idSigner=?";
        String[] selectionArgs = {String.valueOf(signerId)};
        // Execute the query
        bdInstance.update("Signer", values, selection, selectionArgs);

    }

    /**
     * cambia el status de marcado de un campo de firma
     *
     * @param idSign
     * @param isCheck
     */
    public synchronized void setupdateSignCheck(String idSign, boolean isCheck) {
        String nameBD = DB_PATH + FADDBConstants.DB_NAME;
        bdInstance = SQLiteDatabase.openDatabase(nameBD, pass, null,
                SQLiteDatabase.NO_LOCALIZED_COLLATORS);
        // The boolean is written as the text "true" or "false", which signs() compares with "true"
        // to mark the field as done.
        bdInstance.execSQL(FADDBConstants.updateSignCheck + isCheck + "' WHERE idSign='" + idSign + "'");

        bdInstance.close();
    }

    public synchronized List<String> getAllM1FromRequisition(String idRequisition) {
        List<String> files = new ArrayList<String>();
        String nameBD = DB_PATH + FADDBConstants.DB_NAME;
        // This always opens and closes. Each signer's M1 and signature are written to files named
        // by order number.
        bdInstance = SQLiteDatabase.openDatabase(nameBD, pass, null,
                SQLiteDatabase.NO_LOCALIZED_COLLATORS);
        Cursor cSigner = bdInstance.rawQuery(
                FADDBConstants.selectSignersByRequisition + "'" + idRequisition
                        + "'", null);

        if (null != cSigner && cSigner.getCount() > 0) {
            cSigner.moveToFirst();
            do {
                byte[] M1 = null;
                byte[] signature = null;
                String orderNumber = "";
                try {
                    M1 = cSigner.getBlob(cSigner
                            .getColumnIndex("M1"));
                    signature = cSigner.getBlob(cSigner
                            .getColumnIndex("signature"));
                    cSigner.getString(cSigner.getColumnIndex("idSigner"));
                    orderNumber = cSigner.getString(cSigner
                            .getColumnIndex("orderNumber"));
                    // The M1 file is written before the length check, so its name is added to the
                    // list only when it holds bytes.
                    Utils.BytesToFile(orderNumber + "_m1.xml", M1, context);
                    if (M1.length > 0) {
                        files.add(orderNumber + "_m1.xml");
                    }
                    // The signature file is written and listed only when the stored signature is
                    // non-empty. Names such as "signature_1.xml" match what insertMedia reads.
                    if (signature.length > 0) {
                        Utils.BytesToFile("signature_" + orderNumber + ".xml", signature, context);
                        files.add("signature_" + orderNumber + ".xml");
                    }
                } catch (Exception e) {
                    System.out.println("" + e.toString());
                }

            } while (cSigner.moveToNext());
        }
        cSigner.close();
        bdInstance.close();
        return files;
    }


    /**
     * marca la firma del signer como fallida
     *
     * @param idSigner
     */
    public synchronized void updateSignerErrorMedia(String idSigner) {
        String nameBD = DB_PATH + FADDBConstants.DB_NAME;
        bdInstance = SQLiteDatabase.openDatabase(nameBD, pass, null,
                SQLiteDatabase.NO_LOCALIZED_COLLATORS);
        // New value for one column
        ContentValues values = new ContentValues();
        // These are the same values insertSigner starts with ("-1" and 0), so the signer is put
        // back to its unsigned state.
        values.put("statusCompleted", "-1");
        values.put("signed", "0");
        // Column(s) used for the selection
        String selection = "idSigner=?";
        String[] selectionArgs = {String.valueOf(idSigner)};
        // Execute the query
        bdInstance.update("Signer", values, selection, selectionArgs);
        bdInstance.close();

    }

    /**
     * Guarda el estado de la firma, la geolocalizacion donde firmo y la fecha
     *
     * @param idSigner
     * @param localization
     * @param date
     * @param signENStatus
     */
    public synchronized void updateSignerStatusCompleted(String idSigner,
                                                         Location localization, String date, String signENStatus) {
        String nameBD = DB_PATH + FADDBConstants.DB_NAME;
        bdInstance = SQLiteDatabase.openDatabase(nameBD, pass, null,
                SQLiteDatabase.NO_LOCALIZED_COLLATORS);

        // Code "0" also runs updateSigner before the OK status. Codes 1 to 4 set their own status,
        // and any other code changes no status, though the location and date are still written.
        switch (signENStatus) {
            case "0":
                bdInstance.execSQL(FADDBConstants.updateSigner + idSigner + "'");
                bdInstance.execSQL(FADDBConstants.updateStatusSignerOK + idSigner + "'");
                break;
            case "1":
                bdInstance.execSQL(FADDBConstants.updateStatusSignerEM1 + idSigner + "'");
                break;
            case "2":
                bdInstance.execSQL(FADDBConstants.updateStatusSignerES + idSigner + "'");
                break;
            case "3":
                bdInstance.execSQL(FADDBConstants.updateStatusSignerEFad1 + idSigner + "'");
                break;
            case "4":
                bdInstance.execSQL(FADDBConstants.updateStatusSignerESFad1 + idSigner + "'");
                break;
        }

        // A null location stores 0.0 for both coordinates. signers() reads that back as a
        // non-empty latitude and parses it to 0.
        if (localization != null) {
            ContentValues values = new ContentValues();
            values.put("latitude", localization.getLatitude());
            values.put("longitude", localization.getLongitude());
            String selection = "idSigner=?";
            String[] selectionArgs = {String.valueOf(idSigner)};
            bdInstance.update("Signer", values, selection, selectionArgs);
        } else {
            ContentValues values = new ContentValues();
            values.put("latitude", 0.0);
            values.put("longitude", 0.0);
            String selection = "idSigner=?";
            String[] selectionArgs = {String.valueOf(idSigner)};
            bdInstance.update("Signer", values, selection, selectionArgs);
        }
        // The date is placed inside quotes in the statement, so the constant must end with an
        // opening quote.
        bdInstance.execSQL(FADDBConstants.updateDateSigner + date + "' WHERE idSigner='" + idSigner + "'");

        bdInstance.close();
    }

    public synchronized void updateSignerDeviceInfo(Signer signer) {
        String nameBD = DB_PATH + FADDBConstants.DB_NAME;
        bdInstance = SQLiteDatabase.openDatabase(nameBD, pass, null,
                SQLiteDatabase.NO_LOCALIZED_COLLATORS);

            // The device fields, date, coordinates and a signed flag of "1" or "0" are formatted
            // into one statement, with the signer id as the last argument.
            String query = String.format(FADDBConstants.updateStatusSignerDeviceInfo, signer.getAndroidDevice().getDeviceUuid(),
                    signer.getAndroidDevice().getDeviceName(), signer.getAndroidDevice().getDeviceModel(),
                    signer.getAndroidDevice().getOperatingSystem(), signer.getAndroidDevice().getOperatingSystemVersion(),
                    signer.getAndroidDevice().getOperatingSystemCompilation(), signer.getAndroidDevice().getVersionApp(),
                    signer.getDate(), signer.getLatitude(), signer.getLongitude(), signer.isSigned() ? "1" : "0", signer.getId());

            bdInstance.execSQL(query);

        bdInstance.close();
    }

    /**
     * Metodo para actualizar el estado de la requisition segun el codigo recibido.
     *
     * @param idRequisition
     * @param statusECompleted
     */
    public synchronized void updateRequisitionStatusCompleted(
            String idRequisition, String statusECompleted) {
        String nameBD = DB_PATH + FADDBConstants.DB_NAME;
        bdInstance = SQLiteDatabase.openDatabase(nameBD, pass, null,
                SQLiteDatabase.NO_LOCALIZED_COLLATORS);
        // Each known code maps to its own statement. "-1" uses updateStatusSignerSIGN with the
        // requisition id, and any other code runs nothing before the close.
        switch (statusECompleted) {
            case "0":
                bdInstance.execSQL(FADDBConstants.updateStatusReqOK
                        + idRequisition + "'");
                break;
            case "1":
                bdInstance.execSQL(FADDBConstants.updateStatusReqEFad1
                        + idRequisition + "'");
                break;
            case "2":
                bdInstance.execSQL(FADDBConstants.updateStatusReqES
                        + idRequisition + "'");
                break;
            case "-1":
                bdInstance.execSQL(FADDBConstants.updateStatusSignerSIGN
                        + idRequisition + "'");
                break;

        }
        bdInstance.close();
    }

    /**
     * guardar los mails de los receptores del documentos
     *
     * @param doc
     * @param mail
     */
    public synchronized void setMails(Document doc, String idSigner, List<String> mail) {
        String nameBD = DB_PATH + FADDBConstants.DB_NAME;
        bdInstance = SQLiteDatabase.openDatabase(nameBD, pass, null,
                SQLiteDatabase.NO_LOCALIZED_COLLATORS);
        // One email row is inserted per address, each linked to both the signer and the document.
        for (int i = 0; i < mail.size(); i++) {
            bdInstance.execSQL(FADDBConstants.insertEmail, new Object[]{idSigner, doc.getId(), mail.get(i)});
        }
        bdInstance.close();
    }


    public synchronized void getPDF(String idRequisition) {
        // The PDF is the type-4 partitions stored under the requisition id by setDocument. concat
        // returns null when there are none.
        byte[] pdf = getFileFromPArtition(idRequisition, idRequisition, "4");
        Utils.BytesToFile(idRequisition + ".pdf", pdf, context);


    }

    /**
     * Writes a requisition's stored media back to files and returns them, starting with the
     * certificate files. The connection is always closed at the end, even if it was open on entry.
     */
    public synchronized List<File> getAllMediaFromRequisition(String idRequisition, int indexNumberOfSigner, boolean isWeb) {
        String nameBD = DB_PATH + FADDBConstants.DB_NAME;
        if (bdInstance.isOpen() == false) {
            bdInstance = SQLiteDatabase.openDatabase(nameBD, pass, null,
                    SQLiteDatabase.NO_LOCALIZED_COLLATORS);
        }

        List<Signer> signers = new ArrayList<>();
        // This runs first, on the same connection, so the certificate files lead the returned
        // list.
        List<File> files = getAllFilesFromRequisition(idRequisition);

        Cursor cSigner = bdInstance.rawQuery(
                FADDBConstants.selectSignersByRequisition + "'" + idRequisition
                        + "'", null);

        if (null != cSigner && cSigner.getCount() > 0) {


            cSigner.moveToFirst();
            do {
                String idSigner = cSigner.getString(cSigner
                        .getColumnIndex("idSigner"));
                int orderNumber = cSigner.getInt(cSigner
                        .getColumnIndex("orderNumber"));
                Signer signer = new Signer(idSigner, orderNumber);
                signers.add(signer);

            } while (cSigner.moveToNext());
        }
        cSigner.close();

        Cursor cMedia = null;
        for (int i = 0; i < signers.size(); i++) {
            // Only signers whose order is at or below indexNumberOfSigner are restored. For
            // example, with a limit of 2 and orders 1, 2 and 3, only the first two are written.
            if (signers.get(i).getOrder() <= indexNumberOfSigner) {

                // The connection is reopened here if it was closed, before the query.
                if (bdInstance.isOpen() == false)
                    bdInstance = SQLiteDatabase.openDatabase(nameBD, pass, null,
                            SQLiteDatabase.NO_LOCALIZED_COLLATORS);
                cMedia = bdInstance.rawQuery(
                        FADDBConstants.selectARequisitionFromMedia + "'"
                                + idRequisition + "' AND idSigner="
                                + signers.get(i).getId(), null);
                List<String> idSigners = new ArrayList<>();
                List<String> idMedias = new ArrayList<>();
                if (null != cMedia && cMedia.getCount() > 0) {

                    cMedia.moveToFirst();
                    do {
                        String idMedia = "";
                        String idSigner = "";
                        byte[] image = null;
                        try {
                            idMedia = cMedia.getString(cMedia
                                    .getColumnIndex("idMedia"));
                            idSigner = cMedia.getString(cMedia
                                    .getColumnIndex("idSigner"));
                            image = cMedia.getBlob(cMedia
                                    .getColumnIndex("imageSign"));
                            // The sign image is taken straight from the media row's imageSign
                            // column and written as "<order>_SIGNIMAGE.png".
                            File signaImage = Utils.BytesToFile(signers.get(i).getOrder() + "_SIGNIMAGE.png",
                                    image, context);
                            files.add(signaImage);
                            idSigners.add(idSigner);
                            idMedias.add(idMedia);
                        } catch (Exception e) {
                            System.out.println("" + e.toString());
                        }

                    } while (cMedia.moveToNext());
                }
                for (int j = 0; j < idSigners.size(); j++) {

                    if (null != cMedia && cMedia.getCount() > 0) {
                        byte[] videoBytes = getFileFromPArtition(idRequisition,
                                idMedias.get(j), "1");
                        File videoFile = Utils.BytesToFile(signers.get(i).getOrder() + "_VIDEO.mov", videoBytes, context);
                        files.add(videoFile);
                        // Audio is skipped for web requisitions. Video, sign, the optional type-8
                        // signature and the photos are restored either way.
                        if (!isWeb) {
                            byte[] audioBytes = getFileFromPArtition(
                                    idRequisition, idMedias.get(j), "2");
                            File audioFile = Utils.BytesToFile(signers.get(i).getOrder() + "_AUDIO.mov", audioBytes, context);
                            files.add(audioFile);
                        }
                        byte[] signDigitalBytes = getFileFromPArtition(
                                idRequisition, idMedias.get(j), "3");
                        File signDigitalFile = Utils.BytesToFile(signers.get(i).getOrder() + "_SIGN.mov", signDigitalBytes, context);
                        files.add(signDigitalFile);
                        byte[] signatureBytes = getFileFromPArtition(
                                idRequisition, idMedias.get(j), "8");
                        // The signature XML is written only when type-8 chunks exist and are
                        // non-empty.
                        if(signatureBytes != null && signatureBytes.length > 0) {
                            files.add(Utils.BytesToFile("signature_" + signers.get(i).getOrder() + ".xml", signatureBytes, context));
                        }
                        // Type 5 is fetched once as a test and once for its bytes. Photos are
                        // written only when facial chunks exist, and the card front and back
                        // follow.
                        if (getFileFromPArtition(idRequisition, idMedias.get(j), "5") != null) {
                            byte[] photoFacial = getFileFromPArtition(
                                    idRequisition, idMedias.get(j), "5");
                            File photoFacialFile = Utils.BytesToFile(signers.get(i).getOrder() + "_FACIAL_PHOTO.png", photoFacial, context);
                            files.add(photoFacialFile);
                            byte[] photoCardIdFront = getFileFromPArtition(
                                    idRequisition, idMedias.get(j), "6");
                            File photoCardIdFrontFile = Utils.BytesToFile(signers.get(i).getOrder() + "_ID_FRONT.png", photoCardIdFront, context);
                            files.add(photoCardIdFrontFile);
                            byte[] photoCardIdBack = getFileFromPArtition(
                                    idRequisition, idMedias.get(j), "7");
                            File photoCardIdBackFile = Utils.BytesToFile(signers.get(i).getOrder() + "_ID_BACK.png", photoCardIdBack, context);
                            files.add(photoCardIdBackFile);
                        }

                    }

                }

                // The cursor is closed after each signer. A non-null cursor left from the last
                // signer is closed again below.
                if (cMedia != null)
                    cMedia.close();

            }
        }

        if (cMedia != null)
            cMedia.close();


        bdInstance.close();
        return files;
    }

    /**
     * Metodo para obtener los archivos de certificacion guardados para la requisition
     */
    public synchronized List<File> getAllFilesFromRequisition(String idRequisition) {
        String nameBD = DB_PATH + FADDBConstants.DB_NAME;
        // The connection is opened if needed and left open for the caller.
        if (bdInstance.isOpen() == false) {
            bdInstance = SQLiteDatabase.openDatabase(nameBD, pass, null,
                    SQLiteDatabase.NO_LOCALIZED_COLLATORS);
        }
        List<File> files = new ArrayList<File>();

        Cursor cMedia = null;
        List<String> idSigners = new ArrayList<>();
        List<String> idMedias = new ArrayList<>();

        // Only the media row whose signer id equals the requisition id, as setFiles creates it, is
        // selected.
        cMedia = bdInstance.rawQuery(
                FADDBConstants.selectARequisitionFromMedia + "'"
                        + idRequisition + "' AND idSigner='" + idRequisition + "'", null);

        if (null != cMedia && cMedia.getCount() > 0) {

            cMedia.moveToFirst();
            do {
                String idMedia = "";
                try {
                    idMedia = cMedia.getString(cMedia
                            .getColumnIndex("idMedia"));
                    idSigners.add(cMedia.getString(cMedia
                            .getColumnIndex("idSigner")));
                    idMedias.add(idMedia);
                } catch (Exception e) {
                    System.out.println("" + e.toString());
                }

            } while (cMedia.moveToNext());
        }

        for (int j = 0; j < idSigners.size(); j++) {

            if (null != cMedia && cMedia.getCount() > 0) {
                // The three certificate parts are rebuilt from types 5, 6 and 7 and written under
                // the fixed names "cert", "key" and "pass", the names setDocument reads them from.
                files.add(Utils.BytesToFile("cert", getFileFromPArtition(
                        idRequisition, idMedias.get(j), "5"), context));
                files.add(Utils.BytesToFile("key", getFileFromPArtition(
                        idRequisition, idMedias.get(j), "6"), context));
                files.add(Utils.BytesToFile("pass", getFileFromPArtition(
                        idRequisition, idMedias.get(j), "7"), context));
            }

        }

        cMedia.close();

        return files;
    }

    /**
     * Metodo para obtener un archivo de una partition.
     *
     * @param idMedia
     * @param type
     * @return el archivo unido o null si no hay particiones
     */
    private synchronized byte[] getFileFromPArtition(String idRequisition, String idMedia,
                                                     String type) {
        List<byte[]> lstTemp = new ArrayList<byte[]>();
        String nameBD = DB_PATH + FADDBConstants.DB_NAME;
        boolean isOpen = true;
        // This opens only when needed and closes only what it opened, so callers holding the
        // connection keep it.
        if (bdInstance.isOpen() == false) {
            isOpen = false;
            bdInstance = SQLiteDatabase.openDatabase(nameBD, pass, null,
                    SQLiteDatabase.NO_LOCALIZED_COLLATORS);
        }

        // Chunks are gathered in the order the query returns them, and concat joins them in that
        // same order.
        Cursor cPartition = bdInstance.rawQuery(
                FADDBConstants.selectAMediaFromPartition + "'" + idMedia
                        + "' AND idType='" + type + "'", null);
        if (null != cPartition && cPartition.getCount() > 0) {

            cPartition.moveToFirst();
            do {
                try {

                    byte[] partition = cPartition.getBlob(cPartition
                            .getColumnIndex("partition"));
                    lstTemp.add(partition);

                } catch (Exception e) {
                    System.out.println("" + e.toString());
                }
            } while (cPartition.moveToNext());

        }
        if (cPartition != null)
            cPartition.close();
        if (isOpen == false)
            bdInstance.close();
        return concat(lstTemp);
    }


    /**
     * Method that return the Real Data of the array
     *
     * @param lt - list of arrays to concat
     * @return the real data array
     */
    public static synchronized byte[] concat(List<byte[]> lt) {
        // An empty list gives null, which callers test to mean that nothing is stored.
        if (lt.size() == 0) {
            return null;
        }
        if (lt.size() == 1) {
            return lt.get(0);
        }
        // Each pass joins the running result with the next chunk and stores it back in the list.
        // For example, chunks of 3, 2 and 4 bytes become 5 bytes at index 1, then 9 bytes at index
        // 2, and that 9-byte array is returned. The list passed in is changed.
        for (int i = 0; i < lt.size() - 1; i++) {
            byte[] c = Arrays.copyOf(lt.get(i), lt.get(i).length
                    + lt.get(i + 1).length);
            System.arraycopy(lt.get(i + 1), 0, c, lt.get(i).length,
                    lt.get(i + 1).length);
            lt.set(i + 1, c);
        }
        return lt.get(lt.size() - 1);
    }

    /**
     * @param idSigner
     * @return los correos registrados del signer
     */
    public synchronized List<String> getSignerMails(String idSigner) {
        String nameBD = DB_PATH + FADDBConstants.DB_NAME;
        // This always opens and closes. The addresses are returned in query order.
        bdInstance = SQLiteDatabase.openDatabase(nameBD, pass, null,
                SQLiteDatabase.NO_LOCALIZED_COLLATORS);
        List<String> mailList = new ArrayList<>();
        Cursor cMails = bdInstance.rawQuery(
                FADDBConstants.selectAllEmailsFromSigner + "'" + idSigner
                        + "'", null);
        if (null != cMails && cMails.getCount() > 0) {
            cMails.moveToFirst();
            do {
                try {
                    mailList.add(cMails.getString(cMails
                            .getColumnIndex("email")));

                } catch (Exception e) {
                    System.out.println("" + e.toString());
                }

            } while (cMails.moveToNext());
        }
        cMails.close();
        bdInstance.close();
        return mailList;
    }

    public synchronized void insertTicket(Ticket ticket) {
        String nameBD = DB_PATH + FADDBConstants.DB_NAME;
        boolean isOpen = true;
        // A null bdInstance is also handled here, so this works before any other open.
        if (bdInstance == null || bdInstance.isOpen() == false) {
            isOpen = false;
            bdInstance = SQLiteDatabase.openDatabase(nameBD, pass, null,
                    SQLiteDatabase.NO_LOCALIZED_COLLATORS);
        }
        Cursor cTicket = bdInstance.rawQuery(String.format(FADDBConstants.getTicket, ticket.getTicket()), null);
        boolean hasTicket = false;
        if (null != cTicket && cTicket.getCount() > 0) {
            hasTicket = true;
        }
        // A ticket already stored is left alone. Otherwise the requisition's old tickets are
        // removed first, so this path keeps at most one ticket per requisition.
        if (!hasTicket) {
            bdInstance.execSQL(FADDBConstants.deleteTickets + ticket.getIdRequisition() + "'");
            bdInstance.execSQL(String.format(FADDBConstants.insertTicket, ticket.getTicket(),
                    ticket.getIdRequisition()));
        }
        cTicket.close();
        if (isOpen == false)
            bdInstance.close();
    }

    public synchronized List<Ticket> getAllTickets() {
        String nameBD = DB_PATH + FADDBConstants.DB_NAME;
        // This opens only when closed and closes only what it opened.
        boolean isOpen = true;
        if (bdInstance.isOpen() == false) {
            isOpen = false;
            bdInstance = SQLiteDatabase.openDatabase(nameBD, pass, null,
                    SQLiteDatabase.NO_LOCALIZED_COLLATORS);
        }
        List<Ticket> tickets = new ArrayList<>();
        Cursor c = bdInstance.rawQuery(
                String.format(FADDBConstants.getAllTickets), null);
        if (null != c && c.getCount() > 0) {

            c.moveToFirst();
            do {
                Ticket ticket = new Ticket(c.getString(c.getColumnIndex("ticket")),
                        c.getString(c.getColumnIndex("idRequisition")));
                tickets.add(ticket);
            } while (c.moveToNext());

        }
        c.close();
        if (isOpen == false)
            bdInstance.close();
        return tickets;
    }

    public synchronized String getTicket(String idRequisition) {
        String nameBD = DB_PATH + FADDBConstants.DB_NAME;
        boolean isOpen = true;
        if (bdInstance.isOpen() == false) {
            isOpen = false;
            bdInstance = SQLiteDatabase.openDatabase(nameBD, pass, null,
                    SQLiteDatabase.NO_LOCALIZED_COLLATORS);
        }
        Cursor c = bdInstance.rawQuery(
                String.format(FADDBConstants.getTicketByRequisition, idRequisition), null);
        String ticket = "";
        // Only the first matching row is used. With no ticket, "" is returned.
        if (null != c && c.getCount() > 0) {

            c.moveToFirst();
            ticket = c.getString(c.getColumnIndex("ticket"));
        }
        c.close();
        if (isOpen == false)
            bdInstance.close();
        return ticket;
    }

    public synchronized String getIdRequisition(String ticketParam) {
        String nameBD = DB_PATH + FADDBConstants.DB_NAME;
        boolean isOpen = true;
        if (bdInstance.isOpen() == false) {
            isOpen = false;
            bdInstance = SQLiteDatabase.openDatabase(nameBD, pass, null,
                    SQLiteDatabase.NO_LOCALIZED_COLLATORS);
        }
        Cursor c = bdInstance.rawQuery(
                String.format(FADDBConstants.getRequisitionByTicket, ticketParam), null);
        String idRequisition = "";
        // Only the first match is used, and "" is returned when the ticket is unknown.
        if (null != c && c.getCount() > 0) {

            c.moveToFirst();
            idRequisition = c.getString(c.getColumnIndex("idRequisition"));
        }
        c.close();
        if (isOpen == false)
            bdInstance.close();
        return idRequisition;
    }

    public synchronized void updateSigners(String idDocument, int index) {
        // The index is written one higher. For example, addTickets passing version 2 formats "3".
        // This needs an open connection.
        bdInstance.execSQL(String.format(FADDBConstants.updateStatusDashboard, idDocument, String.valueOf(index + 1)));
    }

    public synchronized void updateDocument(String idDocument, String statusEN, int version) {
        // The version, status and id fill the constant's three placeholders in that order. This
        // needs an open connection.
        bdInstance.execSQL(String.format(FADDBConstants.updateDocument, String.valueOf(version), statusEN, idDocument));
    }

    /**
     * This needs an open connection. It returns true when any type-4 chunk under the requisition
     * id has bytes, meaning that setDocument stored a PDF.
     */
    public synchronized boolean validPdfFile(final String idRequisition) {
        boolean activePdfDownload = false;

        Cursor cPartition = bdInstance.rawQuery(
                FADDBConstants.selectAMediaFromPartition + "'" + idRequisition
                        + "' AND idType='4'", null);
        if (null != cPartition && cPartition.getCount() > 0) {

            cPartition.moveToFirst();
            do {
                try {
                    byte[] partition = cPartition.getBlob(cPartition
                            .getColumnIndex("partition"));
                    if (partition != null && partition.length > 0)
                        activePdfDownload = true;

                } catch (Exception e) {
                    System.out.println("" + e.toString());
                }
            } while (cPartition.moveToNext());

        }
        if (cPartition != null)
            cPartition.close();
        return activePdfDownload;
    }


    /**
     * Delete all media from a requisition Id
     *
     * @param idRequisition Requisition Id to delete the media
     */
    public synchronized List<File> deleteAllMediaFromRequisition(String idRequisition) {
        // This needs an open connection. It writes each signer's images to files and returns them,
        // then deletes the partition chunks.
        List<File> files = new ArrayList<>();
        List<String> idSigners = new ArrayList<>();
        List<String> idMedias = new ArrayList<>();
        List<Signer> signers = new ArrayList<>();

        Cursor cursor = bdInstance.rawQuery(
                FADDBConstants.selectSignersByRequisition + "'" + idRequisition
                        + "'", null);

        if (cursor != null && cursor.getCount() > 0) {
            cursor.moveToFirst();
            do {
                String idSigner = cursor.getString(cursor.getColumnIndex("idSigner"));
                int orderNumber = cursor.getInt(cursor.getColumnIndex("orderNumber"));
                Signer signer = new Signer(idSigner, orderNumber);
                signers.add(signer);
            } while (cursor.moveToNext());
        }

        if (cursor != null)
            cursor.close();

        cursor = null;

        for (int i = 0; i < signers.size(); i++) {
            cursor = bdInstance.rawQuery(
                    FADDBConstants.selectARequisitionFromMedia + "'" + idRequisition + "' AND idSigner="
                            + signers.get(i).getId(), null);
            idSigners = new ArrayList<>();
            idMedias = new ArrayList<>();
            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                do {
                    String idMedia = "";
                    String idSigner = "";
                    byte[] image = null;
                    byte[] selfie = null;
                    byte[] photoCardIdFront = null;
                    byte[] photoCardIdBack = null;
                    try {
                        idMedia = cursor.getString(cursor
                                .getColumnIndex("idMedia"));
                        idSigner = cursor.getString(cursor
                                .getColumnIndex("idSigner"));
                        image = cursor.getBlob(cursor
                                .getColumnIndex("imageSign"));
                        selfie = cursor.getBlob(cursor
                                .getColumnIndex("selfieData"));
                        photoCardIdFront = cursor.getBlob(cursor
                                .getColumnIndex("cardIdFrontData"));
                        photoCardIdBack = cursor.getBlob(cursor
                                .getColumnIndex("cardIdBackData"));
                        // The three photos are written only when all of them are present. The sign
                        // image is written for every media row.
                        if (selfie != null && photoCardIdFront != null && photoCardIdBack != null) {
                            files.add(Utils.BytesToFile(signers.get(i).getOrder() + "_FACIAL_PHOTO.png", selfie, context));
                            files.add(Utils.BytesToFile(signers.get(i).getOrder() + "_ID_FRONT.png", photoCardIdFront, context));
                            files.add(Utils.BytesToFile(signers.get(i).getOrder() + "_ID_BACK.png", photoCardIdBack, context));
                        }
                        files.add(Utils.BytesToFile(signers.get(i).getOrder() + "_SIGNIMAGE.png", image, context));
                        idSigners.add(idSigner);
                        idMedias.add(idMedia);
                    } catch (Exception e) {
                        System.out.println("" + e.toString());
                    }
                } while (cursor.moveToNext());
            } else {
                // With no media rows the cursor is closed and cleared here, so the partition loop
                // below deletes nothing for this signer.
                cursor.close();
                cursor = null;
            }

            for (int j = 0; j < idSigners.size(); j++) {
                if (cursor != null && cursor.getCount() > 0) {
                    // The video, audio and sign chunks are deleted for every media id collected
                    // for this signer.
                    deleteFileFromPArtition(idRequisition, idMedias.get(j), "1");
                    deleteFileFromPArtition(idRequisition, idMedias.get(j), "2");
                    deleteFileFromPArtition(idRequisition, idMedias.get(j), "3");
                }
            }

            // The PDF (4) and certificate (5 to 7) chunks sit under the requisition id. These
            // deletes run inside the signer loop, so they happen once per signer and not at all
            // when the requisition has no signers.
            deleteFileFromPArtition(idRequisition, idRequisition, "4");
            deleteFileFromPArtition(idRequisition, idRequisition, "5");
            deleteFileFromPArtition(idRequisition, idRequisition, "6");
            deleteFileFromPArtition(idRequisition, idRequisition, "7");

            if (cursor != null)
                cursor.close();


        }
        if (cursor != null)
            cursor.close();

        return files;
    }

    /**
     * Delete a file from the partition table
     *
     * @param idRequisition Requisition id
     * @param idMedia       Media id
     * @param type          Type of file to delete
     */
    private synchronized void deleteFileFromPArtition(String idRequisition, String idMedia, String type) {
        String nameBD = DB_PATH + FADDBConstants.DB_NAME;
        boolean isOpen = true;
        if (bdInstance.isOpen() == false) {
            isOpen = false;
            bdInstance = SQLiteDatabase.openDatabase(nameBD, pass, null,
                    SQLiteDatabase.NO_LOCALIZED_COLLATORS);
        }
        // Every chunk of the given type under this media id is removed. The idRequisition argument
        // is not part of the statement.
        bdInstance.execSQL(FADDBConstants.deletePartition + "'" + idMedia + "' AND idType='" + type + "'");

        if (isOpen == false)
            bdInstance.close();
    }

    /**
     * Delete all data from a Requisition
     *
     * @param idRequisition Requisition id for delete
     */
    public synchronized boolean deleteAllRequisition(String idRequisition) {

        // This opens if needed and always closes. It clears media, emails, the requisition, its
        // fields, signers and tickets, and it always returns true.
        String nameBD = DB_PATH + FADDBConstants.DB_NAME;
        if (bdInstance.isOpen() == false) {
            bdInstance = SQLiteDatabase.openDatabase(nameBD, pass, null,
                    SQLiteDatabase.NO_LOCALIZED_COLLATORS);
        }
        bdInstance.execSQL(FADDBConstants.deleteMedia + idRequisition + "'");
        bdInstance.execSQL(FADDBConstants.deleteEmails + idRequisition + "'");
        bdInstance.execSQL(FADDBConstants.deleteRequisition + idRequisition + "'");
        bdInstance.execSQL(FADDBConstants.deleteSign + idRequisition + "'");
        bdInstance.execSQL(FADDBConstants.deleteSigner + idRequisition + "'");
        bdInstance.execSQL(FADDBConstants.deleteTickets + idRequisition + "'");
        bdInstance.close();
        return true;
    }

    /**
     * Delete the media, emails and signs of the idRequisition
     *
     * @param idRequisition Requisition id
     */
    public synchronized boolean deletePartialRequisition(String idRequisition) {
        String nameBD = DB_PATH + FADDBConstants.DB_NAME;
        // A fresh connection is always opened. deleteAllMediaFromRequisition then needs it open,
        // and its returned files are not used here.
        bdInstance = SQLiteDatabase.openDatabase(nameBD, pass, null,
                SQLiteDatabase.NO_LOCALIZED_COLLATORS);

        deleteAllMediaFromRequisition(idRequisition);
        bdInstance.execSQL(FADDBConstants.deleteMedia + idRequisition + "'");
        bdInstance.execSQL(FADDBConstants.deleteEmails + idRequisition + "'");
        bdInstance.execSQL(FADDBConstants.deleteSign + idRequisition + "'");

        // The requisition and signer rows are kept and only updated, unlike
        // deleteAllRequisitionData, which removes them.
        bdInstance.execSQL(String.format(FADDBConstants.updateDocumentDelete, idRequisition));
        bdInstance.close();
        return true;
    }

    /**
     * Method to delete all data from requisition
     *
     * @param idRequisition RequisitionId
     */
    private synchronized void deleteAllRequisitionData(String idRequisition) {
        // This needs an open connection and leaves it open, which is why setDocument,
        // getDocumentsDB and deleteTickets can call it in the middle of their work. Tickets are
        // not removed here.
        deleteAllMediaFromRequisition(idRequisition);
        bdInstance.execSQL(FADDBConstants.deleteMedia + idRequisition + "'");
        bdInstance.execSQL(FADDBConstants.deleteEmails + idRequisition + "'");
        bdInstance.execSQL(FADDBConstants.deleteRequisition + idRequisition + "'");
        bdInstance.execSQL(FADDBConstants.deleteSign + idRequisition + "'");
        bdInstance.execSQL(FADDBConstants.deleteSigner + idRequisition + "'");
    }

    public synchronized void openDatabase() {
        String nameBD = DB_PATH + FADDBConstants.DB_NAME;
        // Opening is skipped when a live connection exists, so repeated calls share one handle.
        if (bdInstance == null || !bdInstance.isOpen())
            bdInstance = SQLiteDatabase.openDatabase(nameBD, pass, null, SQLiteDatabase.NO_LOCALIZED_COLLATORS);
    }

    public synchronized void closeDatabase() {
        // This assumes bdInstance has been set by an earlier open.
        if (bdInstance.isOpen())
            bdInstance.close();
    }

    /**
     * Lists all requisitions with their signers and deletes, while it iterates, those that have
     * expired or have no signers.
     */
    public synchronized List<Document> getDocumentsDB() {
        openDatabase();

        List<Document> documents = new ArrayList<>();
        String cnsf = "";
        Cursor cDocuments = bdInstance.rawQuery(FADDBConstants.selectAllRequisitions, null);

        if (null != cDocuments && cDocuments.getCount() > 0) {
            cDocuments.moveToFirst();
            String idRequisition = "";
            String idCompany = "";
            String encryptKey = "";
            String vector = "";
            String nameRequisition = "";
            String dateContractRequisition = "";
            // These variables live outside the loop, so a failed read keeps the previous
            // requisition's value. idRequisitionClient starts as "no valid".
            String idRequisitionClient = "no valid";
            String statusCompleted = "";
            String page = "";
            String positionX1 = "";
            String positionX2 = "";
            String positionY1 = "";
            String positionY2 = "";
            int currentVersion = 0;
            String status = "";
            boolean validPdf = false;
            String certificateId = "";
            String acceptanceLegend = "";
            String ownerName = "";
            String validity = "";
            long tsValidity = 0;
            boolean acceptNotVideo = false;
            boolean acceptNotLocalization = false;
            byte[] logo = null;
            String nameCompany = "";
            String userId = null;
            do {
                try {
                    idRequisition = cDocuments.getString(cDocuments
                            .getColumnIndex("idRequisition"));
                    idCompany = cDocuments.getString(cDocuments
                            .getColumnIndex("idCompany"));
                    idRequisitionClient = cDocuments.getString(cDocuments
                            .getColumnIndex("idRequisitionClient"));
                    encryptKey = cDocuments.getString(cDocuments
                            .getColumnIndex("encryptKey"));
                    vector = cDocuments.getString(cDocuments
                            .getColumnIndex("vector"));
                    nameRequisition = cDocuments.getString(cDocuments
                            .getColumnIndex("nameRequisition"));
                    dateContractRequisition = cDocuments.getString(cDocuments
                            .getColumnIndex("dateContractRequisition"));
                    cnsf = cDocuments.getString(cDocuments
                            .getColumnIndex("cnsf"));
                    statusCompleted = cDocuments.getString(cDocuments
                            .getColumnIndex("statusCompleted"));
                    currentVersion = cDocuments.getInt(cDocuments
                            .getColumnIndex("currentVersion"));
                    status = cDocuments.getString(cDocuments
                            .getColumnIndex("status")) != null ? cDocuments
                            .getString(cDocuments
                                    .getColumnIndex("status")) : "";
                    // certificateId is read here and passed to the Document, whereas getDocument
                    // passes "".
                    certificateId = cDocuments.getString(cDocuments
                            .getColumnIndex("certificateId"));

                    page = cDocuments
                            .getString(cDocuments
                                    .getColumnIndex("page"));
                    positionX1 = cDocuments.getString(cDocuments
                            .getColumnIndex("positionX1"));
                    positionX2 = cDocuments.getString(cDocuments
                            .getColumnIndex("positionX2"));
                    positionY1 = cDocuments.getString(cDocuments
                            .getColumnIndex("positionY1"));
                    positionY2 = cDocuments.getString(cDocuments
                            .getColumnIndex("positionY2"));
                    acceptanceLegend = cDocuments.getString(cDocuments
                            .getColumnIndex("acceptanceLegend"));
                    ownerName = cDocuments.getString(cDocuments
                            .getColumnIndex("ownerName"));
                    tsValidity = cDocuments.getLong(cDocuments
                            .getColumnIndex("tsValidity"));
                    logo = cDocuments.getBlob(cDocuments
                            .getColumnIndex("logo"));
                    acceptNotVideo = Boolean.valueOf(cDocuments
                            .getString(cDocuments
                                    .getColumnIndex("acceptNotVideoRequisition")));
                    acceptNotLocalization = Boolean.valueOf(cDocuments
                            .getString(cDocuments
                                    .getColumnIndex("acceptNotLocalizationRequisition")));
                    userId = cDocuments
                            .getString(cDocuments
                                    .getColumnIndex("idUser"));
                    validity = tsValidity != 0 ? cDocuments.getString(cDocuments
                            .getColumnIndex("validity")) : "";
                    nameCompany = getNameCompany(idCompany);
                    validPdf = validPdfFile(idRequisition);
                } catch (Exception e) {
                    System.out.println("" + e.toString());
                }
                Document document = new Document(idRequisition, idCompany, "", encryptKey, vector,
                        nameRequisition, dateContractRequisition, null, "", "", "", "", cnsf,
                        statusCompleted, idRequisitionClient, currentVersion, status, validPdf,
                        certificateId, page, positionX1, positionX2, positionY1, positionY2,
                        nameCompany, acceptanceLegend, ownerName, validity, logo,
                        acceptNotVideo, acceptNotLocalization, userId);

                // A tsValidity of 0 means the requisition never expires. Otherwise
                // DateUtils.isTsValidity decides whether it is kept.
                if (tsValidity == 0 || DateUtils.isTsValidity(tsValidity)) {
                    List<Signer> signers = getSignersDB(document.getId());
                    if (signers.size() > 0) {
                        document.setSignerList(signers);
                        documents.add(document);
                    } else {
                        // Requisitions without signers, as well as expired ones, are removed with
                        // all their data. They are deleted while the outer cursor is still being
                        // read.
                        deleteAllRequisitionData(document.getId());
                    }
                } else {
                    deleteAllRequisitionData(document.getId());
                }
            } while (cDocuments.moveToNext());
        }
        if (cDocuments != null)
            cDocuments.close();
        // The connection opened at the start is closed here, even if the caller had opened it.
        closeDatabase();
        return documents;
    }

    /**
     * This needs an open connection and never closes it. Apart from that, it reads signers the way
     * signers() does.
     */
    public synchronized List<Signer> getSignersDB(String idRequisition) {
        List<Signer> signers = new ArrayList<>();
        Cursor cSigner = bdInstance.rawQuery(
                FADDBConstants.selectSignersByRequisition + "'" + idRequisition + "' ORDER BY typeOfSigner ASC", null);

        AndroidDevice androidDevice = null;
        String mail = "";
        String phone = "";
        String mailCompany = "";
        String signDevicePhone = "";
        boolean inePictureFront = false;
        boolean inePictureBack = false;
        boolean compareIneSelfie = false;
        boolean compareSelfieProof = false;
        boolean signed = false;
        String date = "";
        String signerID = "";
        String onData = "";
        String onAuthType = "";
        String onType = "";
        String onName = "";
        String onStatusCompleted = "";
        String idRequisitionSigner = idRequisition;
        int order = 0;

        // Signer variables outside the loop carry over to the next row when a read throws. Only
        // status and position start fresh for each row.
        if (null != cSigner && cSigner.getCount() > 0) {
            cSigner.moveToFirst();
            do {
                boolean onStatus = false;
                Location onGeoposition = new Location("");
                try {
                    signerID = cSigner.getString(cSigner
                            .getColumnIndex("idSigner"));
                    idRequisitionSigner = cSigner.getString(cSigner
                            .getColumnIndex("idRequisition"));
                    onName = cSigner.getString(cSigner
                            .getColumnIndex("signerName"));
                    onAuthType = cSigner.getString(cSigner
                            .getColumnIndex("authenticationType"));
                    onData = cSigner.getString(cSigner
                            .getColumnIndex("authenticationData"));
                    inePictureFront = Boolean.parseBoolean(cSigner
                            .getString(cSigner
                                    .getColumnIndex("inePictureFront")));
                    inePictureBack = Boolean.parseBoolean(cSigner
                            .getString(cSigner
                                    .getColumnIndex("inePictureBack")));
                    compareIneSelfie = Boolean.parseBoolean(cSigner
                            .getString(cSigner
                                    .getColumnIndex("compareIneSelfie")));
                    compareSelfieProof = Boolean.parseBoolean(cSigner
                            .getString(cSigner
                                    .getColumnIndex("compareSelfieProof")));
                    onType = cSigner.getString(cSigner
                            .getColumnIndex("typeOfSigner"));
                    onStatusCompleted = cSigner
                            .getString(cSigner
                                    .getColumnIndex("statusCompleted"));
                    date = cSigner.getString(cSigner
                            .getColumnIndex("date"));
                    order = cSigner.getInt(cSigner
                            .getColumnIndex("orderNumber"));
                    signed = cSigner.getInt(cSigner
                            .getColumnIndex("signed")) == 1;
                    String deviceUuid = cSigner.getString(cSigner
                            .getColumnIndex("deviceUuid"));
                    String deviceName = cSigner.getString(cSigner
                            .getColumnIndex("deviceName"));
                    String deviceModel = cSigner.getString(cSigner
                            .getColumnIndex("deviceModel"));
                    String operatingSystem = cSigner.getString(cSigner
                            .getColumnIndex("operatingSystem"));
                    String operatingSystemVersion = cSigner
                            .getString(cSigner
                                    .getColumnIndex("operatingSystemVersion"));
                    String operatingSystemCompilation = cSigner
                            .getString(cSigner
                                    .getColumnIndex("operatingSystemCompilation"));
                    String versionApp = cSigner.getString(cSigner
                            .getColumnIndex("versionApp"));
                    mail = cSigner.getString(cSigner
                            .getColumnIndex("mail"));
                    phone = cSigner.getString(cSigner
                            .getColumnIndex("phone"));
                    mailCompany = cSigner.getString(cSigner
                            .getColumnIndex("mailCompany"));
                    signDevicePhone = cSigner.getString(cSigner
                            .getColumnIndex("signDevicePhone"));
                    androidDevice = new AndroidDevice(deviceUuid, deviceName,
                            deviceModel, operatingSystem, operatingSystemVersion,
                            operatingSystemCompilation, versionApp);
                    switch (onType) {
                        case "1":
                            onType = "CONTRATANTE";
                            break;
                        case "2":
                            onType = "ASEGURADO";
                            break;
                        case "3":
                            onType = "TARJETAHABIENTE";
                            break;
                        case "4":
                            onType = "AGENTE";
                            break;
                        case "5":
                            onType = "MANCOMUNADO";
                            break;
                        default:
                            break;
                    }

                    onStatus = (1 == cSigner.getInt(cSigner
                            .getColumnIndex("status")));

                    if ((cSigner.getString(cSigner.getColumnIndex("latitude")) != null)
                            && (cSigner.getString(cSigner.getColumnIndex("latitude")).length() > 0)) {
                        String onLatitude = cSigner
                                .getString(cSigner
                                        .getColumnIndex("latitude"));
                        String onLongitude = cSigner
                                .getString(cSigner
                                        .getColumnIndex("longitude"));
                        onGeoposition
                                .setLatitude(Double.parseDouble(onLatitude));
                        onGeoposition
                                .setLongitude(Double.parseDouble(onLongitude));
                    }
                } catch (Exception e) {
                    System.out.println("" + e.toString());
                }
                Signer signer = new Signer(signerID, idRequisitionSigner,
                        onName, onStatus, "", onAuthType, onData, onType, null,
                        onStatusCompleted, onGeoposition, date, order, signed,
                        androidDevice, mail, phone, mailCompany, signDevicePhone,
                        inePictureFront, inePictureBack, compareIneSelfie,
                        compareSelfieProof);
                // The signature fields are loaded while the signer cursor is still open, on the
                // same connection.
                signer.setSigns(getSignsDB(signer.getId()));
                signers.add(signer);
            } while (cSigner.moveToNext());
        }

        if (cSigner != null)
            cSigner.close();

        return signers;
    }

    /**
     * This needs an open connection and never closes it. The flags follow the same rules as
     * signs().
     */
    private synchronized List<Signs> getSignsDB(String idSigner) {
        List<Signs> lstSigns = new ArrayList<Signs>();
        Cursor cSigns = bdInstance.rawQuery(
                FADDBConstants.selectSignsBySigner + "'" + idSigner
                        + "'", null);
        if (null != cSigns && cSigns.getCount() > 0) {
            cSigns.moveToFirst();
            String idSign = "";
            String absPosX1 = "";
            String absPosY1 = "";
            String absPosX2 = "";
            String absPosY2 = "";
            String centerX = "";
            String centerY = "";
            String page = "";
            boolean isOptional = false;
            boolean status = false;
            String signerType = "";
            do {
                try {
                    idSign = cSigns.getString(cSigns
                            .getColumnIndex("idSign"));
                    page = cSigns.getString(cSigns
                            .getColumnIndex("page"));
                    absPosX1 = cSigns.getString(cSigns
                            .getColumnIndex("x1"));
                    absPosY1 = cSigns.getString(cSigns
                            .getColumnIndex("y1"));
                    absPosX2 = cSigns.getString(cSigns
                            .getColumnIndex("x2"));
                    absPosY2 = cSigns.getString(cSigns
                            .getColumnIndex("y2"));
                    centerX = cSigns.getString(cSigns
                            .getColumnIndex("centerX"));
                    centerY = cSigns.getString(cSigns
                            .getColumnIndex("centerY"));
                    signerType = cSigns.getString(cSigns
                            .getColumnIndex("signerType"));
                    isOptional = false;
                    status = false;
                    isOptional = "true".equals(cSigns.getString(cSigns
                            .getColumnIndex("isOptional")));
                    // A field counts as done when its status text is "true" or its checked integer
                    // is 1.
                    if (cSigns.getString(cSigns
                            .getColumnIndex("status")).equals("true")
                            || 1 == cSigns.getInt(cSigns
                            .getColumnIndex("checked"))) {
                        status = true;
                    }
                } catch (Exception e) {
                    System.out.println("" + e.toString());
                }
                Signs signs = new Signs(idSign, page, absPosX1,
                        absPosY1, absPosX2, absPosY2, isOptional, status, centerX, centerY, signerType);
                lstSigns.add(signs);

            } while (cSigns.moveToNext());
        }

        if (cSigns != null)
            cSigns.close();

        return lstSigns;
    }

    public synchronized void addTickets(List<Ticket> tickets) throws Exception {
        for (Ticket ticket : tickets) {
            // Each ticket is stored, then its requisition is written with isWeb set, so an
            // existing one is replaced instead of rejected.
            SingletonFADDB.getInstance(context)
                    .getFADDBHelper()
                    .insertTicket(ticket);
            // currentVersion is 0, so insertMedia takes its cleanup branch for every signer and no
            // local media is stored. No PDF, certificate or logo is given.
            SingletonFADDB.getInstance(context)
                    .getFADDBHelper()
                    .setDocument("cnsf", ticket.getIdRequisition(), ticket.getContractName(), "",
                            "", ticket.getContractDate(), null, "", "",
                            Utils.cloneSigner(ticket.getSigners()), ticket.getIdRequisitionClient(),
                            0, "", "", 0, ticket.getOwnerName(), null, true, null, null,
                            null, null);
            // The status, version and signer update are applied after the insert. updateDocument
            // and updateSigners run on bdInstance without opening it.
            SingletonFADDB.getInstance(context)
                    .getFADDBHelper()
                    .updateDocument(ticket.getIdRequisition(), ticket.getStatus(), ticket.getVersion());
            SingletonFADDB.getInstance(context)
                    .getFADDBHelper()
                    .updateSigners(ticket.getIdRequisition(), ticket.getVersion());
        }
    }


    public synchronized void updateTickets(List<Ticket> tickets) {
        for (Ticket ticket : tickets) {
            // Only the status, version and signer update are refreshed here. No rows are added or
            // replaced.
            SingletonFADDB.getInstance(context)
                    .getFADDBHelper()
                    .updateDocument(ticket.getIdRequisition(), ticket.getStatus(), ticket.getVersion());
            SingletonFADDB.getInstance(context)
                    .getFADDBHelper()
                    .updateSigners(ticket.getIdRequisition(), ticket.getVersion());
        }
    }

    public synchronized void deleteTickets(List<Ticket> tickets) {
        for (Ticket ticket : tickets) {
            // Each ticket's rows go first, then all of its requisition's data. bdInstance must be
            // open.
            bdInstance.execSQL(FADDBConstants.deleteTickets + ticket.getIdRequisition() + "'");
            deleteAllRequisitionData(ticket.getIdRequisition());
        }
    }

    public synchronized boolean isPictureBoolean(String idRequisition, String idSigner) {
        String nameBD = DB_PATH + FADDBConstants.DB_NAME;
        // The connection is opened if needed and not closed afterwards.
        if (bdInstance.isOpen() == false) {
            bdInstance = SQLiteDatabase.openDatabase(nameBD, pass, null,
                    SQLiteDatabase.NO_LOCALIZED_COLLATORS);
        }
        Cursor c = bdInstance.rawQuery(
                FADDBConstants.getPicturesBoolean + "'" + idRequisition + "'"
                        + "AND idSigner =" + idSigner, null);
        boolean inePictureFront = false;
        boolean inePictureBack = false;
        boolean compareIneSelfie = false;
        boolean compareSelfieProof = false;

        // Only the first matching signer row is read. With no row, all four flags stay false.
        if (null != c && c.getCount() > 0) {
            c.moveToFirst();
                    inePictureFront = Boolean.parseBoolean(c.getString(c
                            .getColumnIndex("inePictureFront")));
                    inePictureBack = Boolean.parseBoolean(c.getString(c
                            .getColumnIndex("inePictureBack")));
                    compareIneSelfie = Boolean.parseBoolean(c.getString(c
                            .getColumnIndex("compareIneSelfie")));
                    compareSelfieProof = Boolean.parseBoolean(c.getString(c
                            .getColumnIndex("compareSelfieProof")));

        }
        if (null != c)
            c.close();

        // True only when all four flags are stored as "true". For example, a missing back picture
        // makes the result false.
        if(compareIneSelfie && compareSelfieProof && inePictureFront && inePictureBack){
            return true;
        }else{
            return false;
        }
    }



}
