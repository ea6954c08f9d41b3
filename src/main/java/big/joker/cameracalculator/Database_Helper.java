package big.joker.cameracalculator;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;
import android.widget.Toast;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Helper for the calhistory table (id, time, calculation) in "mydbcal", at version 1. onCreate
 * creates no table, so the table exists only once the asset database has been copied in.
 */
public class Database_Helper extends SQLiteOpenHelper {

    //The Android's default system path of your application database.
    private static String DbPath; //DB Path
    private static String DbName = "mydbcal"; //DB Name

    public static String  TableName = "calhistory";

    public static String ID = "id";
    public static String Time = "time";
    public static String CALCULATION = "calculation";

    private SQLiteDatabase myDataBase;

    private final Context myContext;

    /**
     * Constructor
     * Takes and keeps a reference of the passed context in order to access to the application assets and resources.
     *
     * @param context
     */
    public Database_Helper(Context context) {

        super(context,DbName, null, 1);
        this.myContext = context;
        // DbPath is static and is reset by every constructor call.
        DbPath = context.getDatabasePath(DbName).getParent() + "/";
        Log.e("Path of Db :", DbPath);
    }

    /**
     * Creates a empty database on the system and rewrites it with your own database.
     */
    public void createDataBase() throws IOException {
        // Copying is skipped whenever the database file can be opened.
        boolean dbExist = checkDataBase();

        if (dbExist) {
            //do nothing - database already exist
        } else {
            //By calling this method and empty database will be created into the default system path
            //of your application so we are gonna be able to overwrite that database with our database.
            this.getReadableDatabase();
            // Closed before the copy, so that no open handle (or its write-ahead log) keeps the
            // empty database over the copied one.
            this.close();

            try {
                copyDataBase();
            } catch (Exception e) {
                throw new Error("Error copying database");
            }
        }
    }

    /**
     * Check if the database already exist to avoid re-copying the file each time you open the application.
     *
     * @return true if it exists, false if it doesn't
     */
    private boolean checkDataBase() {

        SQLiteDatabase checkDB = null;

        try {
            // On first launch the open fails and the exception text is shown as a toast.
            checkDB = SQLiteDatabase.openDatabase(DbPath + DbName, null, SQLiteDatabase.OPEN_READONLY);

        } catch (SQLiteException e) {
            Toast.makeText(myContext, "" + e.toString(), Toast.LENGTH_SHORT).show();
            //database does't exist yet.

        }

        if (checkDB != null) {

            checkDB.close();

        }

        return checkDB != null;
    }

    /**
     * Copies your database from your local assets-folder to the just created empty database in the
     * system folder, from where it can be accessed and handled.
     * This is done by transferring bytestream.
     */
    private void copyDataBase1() throws IOException {

        //Open your local db as the input stream
        InputStream myInput = myContext.getAssets().open(DbName);

        // Path to the just created empty db
        String outFileName = DbPath + DbName;

        //Open the empty db as the output stream
        OutputStream myOutput = new FileOutputStream(outFileName);

        //transfer bytes from the inputfile to the outputfile
        byte[] buffer = new byte[1024];
        int length;
        while ((length = myInput.read(buffer)) > 0) {
            myOutput.write(buffer, 0, length);
        }

        //Close the streams
        myOutput.flush();
        myOutput.close();
        myInput.close();

    }
    private void copyDataBase() {

        Log.i("Database",
                "New database is being copied to device!");
        byte[] buffer = new byte[1024];
        OutputStream myOutput = null;
        int length;
        // Open your local db as the input stream
        InputStream myInput = null;
        // If the asset or the target cannot be opened, the method returns and leaves the empty
        // database in place.
        try {
            myInput =myContext.getAssets().open(DbName);
            myOutput = new FileOutputStream(DbPath+DbName);
        } catch (IOException e) {
            e.printStackTrace();
            return;
        }
        try {
            // transfer bytes from the inputfile to the
            // outputfile
            while ((length = myInput.read(buffer)) > 0) {
                myOutput.write(buffer, 0, length);


            }
            myOutput.close();
            myOutput.flush();
            myInput.close();
            Log.i("Database",
                    "New database has been copied to device!");
        } catch (IOException e) {
            // a failed read or write ends the copy, as a failed open does
            e.printStackTrace();
        }

    }
    /**
     * The handle is read-only. addData, getAllData and deletedata open their own writable handle
     * instead.
     */
    public void openDataBase() throws Exception {
        //Open the database
        String myPath = DbPath + DbName;
        myDataBase = SQLiteDatabase.openDatabase(myPath, null, SQLiteDatabase.OPEN_READONLY);
    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {

    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {
    }



    /**
     * insert returns -1 on failure, which becomes false here.
     */
    public boolean addData(String time, String Calculation) {

        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put(Time, time);
        contentValues.put(CALCULATION, Calculation);

        return db.insert(TableName,null ,contentValues) != -1;
    }

    /**
     * The caller owns the returned cursor and must close it.
     */
    public Cursor getAllData()
    {
        SQLiteDatabase db = this.getWritableDatabase();

        return db.rawQuery( "SELECT * FROM `" + TableName+"`", null);
    }

    /**
     * Returns the number of rows deleted, which is 0 when no row has that id.
     */
    public int deletedata(int id)
    {
        SQLiteDatabase db = this.getWritableDatabase();
        return db.delete(TableName,"id=?",new String[]{Integer.toString(id)} );
    }

}
