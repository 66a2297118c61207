/*
 * Keeps one shared Room database for the app, built lazily on the first getDatabase call and
 * returned unchanged afterwards, and declares the accessor for its only DAO. Opening an older file
 * runs the two migrations in version order. Version 1 to 2 creates four tables, copies rows from
 * table_two and table_five into table_seven and table_nine, then drops the old tables. Version 2
 * to 3 adds three integer columns with defaults to table_seven.
 */
package com.calterix.ringtonemanagerbyrvsharedv.dbhelper;

import android.content.Context;

import app.data.db.RecordDao;
import androidx.room.Room;
import androidx.room.RoomDatabase;

public abstract class RingtoneManagerDB extends RoomDatabase {


    /**
     * Stays null until the first getDatabase call and holds the built instance from then on.
     */
    public static RingtoneManagerDB instance;

    public static RingtoneManagerDB getDatabase(final Context context) {

        // Once the instance exists, the context passed to later calls is not used.
        if(instance==null) {
            RoomDatabase.Builder<RingtoneManagerDB> builder = Room.databaseBuilder(context, RingtoneManagerDB.class, "rv_ringtone_manager_db.rv");
            // Room chains these by version: a version 1 file runs MIGRATION_1_2 and then
            // MIGRATION_2_3, while a version 2 file runs only MIGRATION_2_3.
            builder.addMigrations(MIGRATION_1_2,MIGRATION_2_3);
            // Without this, Room throws IllegalStateException for queries made on the main thread.
            builder.allowMainThreadQueries();
            instance = builder.build();
        }
        return instance;
    }

    public abstract RecordDao getRingtoneDao();

    public static final androidx.room.migration.Migration MIGRATION_1_2 = new androidx.room.migration.Migration(1, 2) {
        @Override
        public void migrate(androidx.sqlite.db.SupportSQLiteDatabase database) {

            try{
                // table_six starts empty because no rows are copied into it.
                database.execSQL("CREATE TABLE IF NOT EXISTS table_six "
                        + "(rv_zero INTEGER NOT NULL, "
                        +   "rv_one TEXT NOT NULL, "
                        +   "rv_two INTEGER NOT NULL, "
                        +   "rv_three TEXT NOT NULL, "
                        +   "PRIMARY KEY(rv_zero))");
                database.execSQL("CREATE TABLE IF NOT EXISTS table_seven (rv_six INTEGER NOT NULL, rv_seven TEXT, rv_eight INTEGER NOT NULL, rv_nine INTEGER NOT NULL, rv_ten INTEGER NOT NULL, rv_eleven INTEGER NOT NULL, rv_twevle INTEGER NOT NULL, PRIMARY KEY(rv_six))");
                database.execSQL("CREATE TABLE IF NOT EXISTS table_eight (rv_eleven INTEGER NOT NULL, rv_twelve INTEGER NOT NULL, PRIMARY KEY(rv_eleven))");
                database.execSQL("CREATE TABLE IF NOT EXISTS table_nine "
                        + "(rv_thirteen TEXT NOT NULL, "
                        +  "rv_fourteen TEXT NOT NULL, "
                        +   "rv_sixteen INTEGER NOT NULL, "
                        +   "rv_seventeen INTEGER NOT NULL, "
                        +   "rv_fifteen TEXT NOT NULL, PRIMARY KEY(rv_thirteen))");


                // The CAST stores rv_twevle as an INTEGER to fit the new column. With OR IGNORE, a
                // row that would break a constraint is skipped instead of failing the statement,
                // for example a second row with the same rv_six or a null rv_eight.
                database.execSQL("INSERT OR IGNORE INTO table_seven(rv_six, rv_seven, rv_eight, " +
                        "rv_nine, rv_ten, rv_eleven, rv_twevle) "

                        + " SELECT rv_six, rv_seven, rv_eight, rv_nine, " +
                        "rv_ten, rv_eleven, CAST(rv_twevle AS INTEGER) "
                        + "FROM table_two");

                // A source row whose rv_thirteen key is already present is skipped, so the first
                // copy wins.
                database.execSQL("INSERT OR IGNORE INTO  table_nine"
                        +"(rv_thirteen, rv_fourteen, rv_sixteen, " 
                        + "rv_seventeen, rv_fifteen) "

                        + " SELECT rv_thirteen, rv_fourteen, rv_sixteen, rv_seventeen, " +
                        "rv_fifteen "
                        + "FROM table_five");

                

            } catch (Exception e){
                // The error is only printed, so migrate returns normally and Room goes on to check
                // the schema.
                e.printStackTrace();
            } finally {

                // The old tables are dropped even when copying their rows failed
                database.execSQL("DROP TABLE IF EXISTS table_one ");
                database.execSQL("DROP TABLE IF EXISTS table_two ");
                database.execSQL("DROP TABLE IF EXISTS rv_table_four ");
                database.execSQL("DROP TABLE IF EXISTS table_five ");

            }
        }
    };




    public static final androidx.room.migration.Migration MIGRATION_2_3 = new androidx.room.migration.Migration(2, 3) {
        @Override
        public void migrate(androidx.sqlite.db.SupportSQLiteDatabase database) {
            try{
                database.execSQL("ALTER TABLE table_seven ADD COLUMN rv_thirteen INTEGER NOT NULL DEFAULT 0");
                // SQLite needs a non-null default to add a NOT NULL column, so existing rows get
                // 0, -1 and 0 in the three new columns.
                database.execSQL("ALTER TABLE table_seven ADD COLUMN rv_fourteen INTEGER NOT NULL DEFAULT -1");
                database.execSQL("ALTER TABLE table_seven ADD COLUMN rv_fifteen INTEGER NOT NULL DEFAULT 0");
            }catch (Exception e){
                // If one ALTER fails, the remaining ones are skipped and the error is only
                // printed.
                e.printStackTrace();
            }
        }
    };

}
