/*
 * Tests the app's Room-style database through MyApplication.getDatabase() and its RecordDao. setUp
 * clears the cached RingtoneManagerDB instance so that each test opens the database afresh. One
 * test writes a record, updates it and reads it back. The other test hand-builds a version 1 file
 * with raw SQL, then checks that opening it carries the rows of table_two and table_five over into
 * the records the DAO returns.
 */
package com.calterix.ringtonemanagerbyrvsharedv.dbhelper;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import org.robolectric.RuntimeEnvironment;

import app.data.db.RecordDao;
import app.data.db.SevenRecord;

import com.calterix.ringtonemanagerbyrvsharedv.services.MyApplication;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job 22: the database through MyApplication, fresh and upgraded from version 1. */
@RunWith(RobolectricTestRunner.class)
public class RingtoneManagerDBTest {

    private MyApplication app;

    @Before
    public void setUp() {
        // Without clearing the static handle, getDatabase() could return a connection opened
        // before the hand-written version 1 file existed, and the upgrade would never run.
        RingtoneManagerDB.instance = null;
        app = (MyApplication) RuntimeEnvironment.getApplication();
    }

    @Test
    public void tableSevenRowReadsBack() {
        // The primary key is set as the int 42 through setSix but is looked up as the string "42".
        RecordDao dao = app.getDatabase().getRingtoneDao();
        SevenRecord record = new SevenRecord();
        record.setSix(42);
        record.setSeven("[5,6,7]");
        record.setThirteen(1);
        dao.insertSeven(record);
        record.setSeven("[5,6]");
        // The update targets the same six key, so the row count below stays at 1 rather than
        // growing to 2.
        dao.updateSeven(record);

        SevenRecord read = dao.findSevenById("42");
        assertEquals("[5,6]", read.getSeven());
        assertEquals(1, read.getThirteen());
        // Fourteen is never set, yet it reads back as -1; that is the default a new row is
        // expected to carry.
        assertEquals(-1, read.getFourteen());
        assertEquals(1, dao.getAllSeven().size());
    }

    @Test
    public void versionOneFileMigratesToVersionThree() {
        Context context = RuntimeEnvironment.getApplication();
        // Asking for the path of a dummy name only yields the databases directory, and mkdirs lets
        // openOrCreateDatabase create a file inside it.
        context.getDatabasePath("x").getParentFile().mkdirs();
        // This is the same file name the app opens, so getDatabase() later finds this file and its
        // version 1.
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(context.getDatabasePath("rv_ringtone_manager_db.rv"), null);
        old.execSQL("CREATE TABLE table_two (rv_six INTEGER PRIMARY KEY, rv_seven TEXT, rv_eight INTEGER, rv_nine INTEGER, rv_ten INTEGER, rv_eleven INTEGER, rv_twevle TEXT)");
        old.execSQL("CREATE TABLE table_five (rv_thirteen TEXT PRIMARY KEY, rv_fourteen TEXT, rv_sixteen INTEGER, rv_seventeen INTEGER, rv_fifteen TEXT)");
        old.execSQL("INSERT INTO table_two VALUES (7, '[1,2]', 1, 0, 1, 12, '3')");
        old.execSQL("INSERT INTO table_five VALUES ('receipt-1', 'user-1', 1, 0, 'item3')");
        // The stored user_version of 1 is what makes the app run its upgrade path on open.
        old.setVersion(1);
        old.close();

        RecordDao dao = app.getDatabase().getRingtoneDao();
        SevenRecord seven = dao.findSevenById("7");
        assertEquals("[1,2]", seven.getSeven());
        // rv_twevle held the text '3'; after migration twelve reads back as the int 3.
        assertEquals(3, seven.getTwelve());
        assertEquals(-1, seven.getFourteen());
        // The table_five row comes back as a "Nine" record, findable both by its id and by the
        // pair of user and item.
        assertEquals("user-1", dao.findNineById("receipt-1").getFourteen());
        assertEquals("receipt-1", dao.findNineByKeys("user-1", "item3").getThirteen());
    }
}
