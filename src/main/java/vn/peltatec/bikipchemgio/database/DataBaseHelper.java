/*
 * Manages a SQLite file kept in a cache directory. copyData builds the file by decoding a packed
 * asset with DataDecoder and records a version. checkDataBase reports whether the file exists and
 * loads the stored version. db_delete removes the file. openDatabase opens the file once and keeps
 * the handle until closeDataBase clears it. Opening without a create flag fails when the file is
 * missing, so the file must be written before the first openDatabase call.
 */
package vn.peltatec.bikipchemgio.database;

import android.content.Context;
import android.content.res.AssetManager;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import vn.cytatro.infree.config.ExtMethods;

public class DataBaseHelper extends SQLiteOpenHelper {

    private Context mContext;
    /**
     * Given to SQLiteOpenHelper, while copyData stores it as text as its own version marker.
     */
    private static final int DATABASE_VERSION = 9;
    private SQLiteDatabase myDataBase;
    private String sLastVersion = "";

    public DataBaseHelper(Context context) {
        super(context, "bikipchemgio.sqlite", null, DATABASE_VERSION);
        this.mContext = context;
    }

    /**
     * Empty because the whole file, schema included, is written by copyData rather than created
     * here.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {

    }

    /**
     * Left empty; the version is tracked by the text marker that copyData saves.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * Decodes assets/data/bikipchemgio.pak, writes the bytes over the database file, then saves
     * version "9". On an IOException, or when the asset cannot be decoded, the trace is printed, the
     * database file is left as it was and the version is not saved.
     */
    public void copyData(){
        try {
            //Check path
            String rootPath = ExtMethods.getCacheDirectory(mContext);

            AssetManager assetManager = mContext.getAssets();

            InputStream fis = assetManager.open("data/bikipchemgio.pak");

            DataDecoder dataDecoder = new DataDecoder();
            byte[] byteDBSrc = dataDecoder.decodeData_ChemGio(fis);
            if (byteDBSrc == null) throw new IOException("data/bikipchemgio.pak could not be decoded");
            File location = new File(rootPath + "/bikipchemgio.sqlite");
            FileOutputStream fos = new FileOutputStream(location);

            fos.write(byteDBSrc);
            fos.flush();
            fos.close();

            fis.close();

            //Update version
            ExtMethods.saveTextToSD(mContext, "version", String.valueOf(DATABASE_VERSION));

        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public boolean checkDataBase() {
        try {
            String rootPath = ExtMethods.getCacheDirectory(mContext);
            // Stores the saved version marker in sLastVersion as a side effect. The result below
            // depends only on whether the file exists, not on that version.
            sLastVersion = ExtMethods.loadTextFromSD(mContext, "version");

            String myPath = rootPath + "/bikipchemgio.sqlite";
            File file = new File(myPath);

            if (!file.exists()) {
                Log.d("Database", "Not found");
                return false;
            }
            Log.d("Database", "Found");
            return true;
        } catch (SQLiteException e) {
        }

        return false;
    }

    /**
     * Only removes the file and leaves any handle held in myDataBase. closeDataBase has to run for
     * a later openDatabase call to open the file again.
     */
    public void db_delete() {
        String rootPath = ExtMethods.getCacheDirectory(mContext);
        String dbPath = rootPath + "/bikipchemgio.sqlite";
        File file = new File(dbPath);
        if (file.exists()) {
            file.delete();
            System.out.println("Delete database file OK.");
        }
    }


    /*** open database***/
    public SQLiteDatabase openDatabase() {
        // The like button writes through this handle.
        return openDatabase(SQLiteDatabase.OPEN_READWRITE);
    }

    public SQLiteDatabase openDatabase(int mode) {
        // The first successful call fixes the mode, and later calls return the cached handle
        // whatever mode they ask for. If opening throws, the trace is printed, null is returned,
        // and the next call tries again.
        if (myDataBase == null) {
            try {
                String rootPath = ExtMethods.getCacheDirectory(mContext);
                myDataBase = SQLiteDatabase.openDatabase(rootPath + "/bikipchemgio.sqlite", null, mode);

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return myDataBase;
    }

    public synchronized void closeDataBase() throws SQLException {
        if (myDataBase != null) myDataBase.close();
        // Cleared so the next openDatabase call opens the file anew.
        myDataBase = null;
        super.close();
    }
}
