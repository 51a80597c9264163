package telemetry;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/** Helper class for local storage of usage data. */
public final class UsageDatabaseHelper extends SQLiteOpenHelper {
    static final String TABLE_NAME="usage";
    static final String COL_ID="id";
    static final String COL_DATA="data";

    public UsageDatabaseHelper(Context ctx) {
        // Schema version 1; raising it triggers onUpgrade.
        super(ctx, "binu.db", null, 1);
    }

    @Override public final void onCreate(SQLiteDatabase db) {
        db.execSQL("create table "+TABLE_NAME+" ("+COL_ID+" integer primary key, "+COL_DATA+" text)");
    }

    /**
     * Any version change drops the table, so stored usage rows are lost on upgrade.
     */
    @Override public final void onUpgrade(SQLiteDatabase db, int oldVer, int newVer) {
        db.execSQL("DROP TABLE IF EXISTS "+TABLE_NAME);
        onCreate(db);
    }
}
