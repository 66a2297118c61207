/*
 * Implements the version 3 schema of the database declared above and supplies its DAO. The open
 * helper's delegate creates all four tables on a new file. On upgrade it drops FTS triggers, lets
 * the migrations run, and then checks each table against the expected columns. On open it records
 * the connection, starts change tracking and runs any registered callbacks. clearAllTables and the
 * invalidation tracker work over the same four table names. The DAO is created once, on first
 * request, and shared.
 */
package com.calterix.ringtonemanagerbyrvsharedv.dbhelper;

import app.data.db.RecordDao;
import app.data.db.RecordDaoImpl;
import androidx.room.InvalidationTracker;
import androidx.room.RoomDatabase;
import androidx.room.RoomOpenHelper;
import androidx.room.util.TableInfo;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

@SuppressWarnings("unchecked")
public final class RingtoneManagerDB_Impl extends RingtoneManagerDB  {

    /**
     * The field is volatile so the unlocked read in getRingtoneDao sees a DAO that another thread
     * has fully assigned.
     */
    public volatile RecordDao _ringtoneDao;


    @Override
    public androidx.sqlite.db.SupportSQLiteOpenHelper  createOpenHelper(androidx.room.DatabaseConfiguration  configuration) {
        // 3 is the schema version, the same version MIGRATION_2_3 ends at. Room compares it with
        // the file's version to decide whether to create the file or migrate it.
        final RoomOpenHelper _openHelper = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(3) {
            @Override
            public void createAllTables(final androidx.sqlite.db.SupportSQLiteDatabase  _db) {
                _db.execSQL("CREATE TABLE IF NOT EXISTS `table_six` (`rv_zero` INTEGER NOT NULL, `rv_one` TEXT NOT NULL, `rv_two` INTEGER NOT NULL, `rv_three` TEXT NOT NULL, PRIMARY KEY(`rv_zero`))");
                // A new file gets all ten table_seven columns at once, so it matches a version 1
                // file after both migrations.
                _db.execSQL("CREATE TABLE IF NOT EXISTS `table_seven` (`rv_six` INTEGER NOT NULL, `rv_seven` TEXT, `rv_eight` INTEGER NOT NULL, `rv_nine` INTEGER NOT NULL, `rv_ten` INTEGER NOT NULL, `rv_eleven` INTEGER NOT NULL, `rv_twevle` INTEGER NOT NULL, `rv_thirteen` INTEGER NOT NULL, `rv_fourteen` INTEGER NOT NULL, `rv_fifteen` INTEGER NOT NULL, PRIMARY KEY(`rv_six`))");
                _db.execSQL("CREATE TABLE IF NOT EXISTS `table_eight` (`rv_eleven` INTEGER NOT NULL, `rv_twelve` INTEGER NOT NULL, PRIMARY KEY(`rv_eleven`))");
                _db.execSQL("CREATE TABLE IF NOT EXISTS `table_nine` (`rv_thirteen` TEXT NOT NULL, `rv_fourteen` TEXT NOT NULL, `rv_sixteen` INTEGER NOT NULL, `rv_seventeen` INTEGER NOT NULL, `rv_fifteen` TEXT NOT NULL, PRIMARY KEY(`rv_thirteen`))");
                _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
                // On every open, Room reads this id 42 row and checks the stored hash against the
                // values passed at the end of the constructor call.
                _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '4be9686f6ea75aa55cb9dd5f5304ad8a')");
            }

            @Override
            public void dropAllTables(final androidx.sqlite.db.SupportSQLiteDatabase  _db) {
                // room_master_table is left in place, so the stored identity hash survives.
                _db.execSQL("DROP TABLE IF EXISTS `table_six`");
                _db.execSQL("DROP TABLE IF EXISTS `table_seven`");
                _db.execSQL("DROP TABLE IF EXISTS `table_eight`");
                _db.execSQL("DROP TABLE IF EXISTS `table_nine`");
            }

            @Override
            public void onCreate(final androidx.sqlite.db.SupportSQLiteDatabase  _db) {
                // The list can be null when the configuration brought no callbacks, so the loop is
                // guarded.
                if (RingtoneManagerDB_Impl.this.mCallbacks != null) {
                    int _size = RingtoneManagerDB_Impl.this.mCallbacks.size();
                    for (int _i = 0; _i < _size; _i++) {
                        ((RoomDatabase.Callback) RingtoneManagerDB_Impl.this.mCallbacks.get(_i)).onCreate(_db);
                    }
                }
            }

            @Override
            public void onOpen(final androidx.sqlite.db.SupportSQLiteDatabase  _db) {
                // The field is set before internalInitInvalidationTracker(_db) and the list
                // callbacks run, so they run with it already assigned.
                RingtoneManagerDB_Impl.this.mDatabase = _db;
                // The tracker is set up for this connection before the callbacks run, so change
                // notifications work from the first query.
                RingtoneManagerDB_Impl.this.internalInitInvalidationTracker(_db);
                if (RingtoneManagerDB_Impl.this.mCallbacks != null) {
                    int _size = RingtoneManagerDB_Impl.this.mCallbacks.size();
                    for (int _i = 0; _i < _size; _i++) {
                        ((RoomDatabase.Callback) RingtoneManagerDB_Impl.this.mCallbacks.get(_i)).onOpen(_db);
                    }
                }
            }

            @Override
            public void onPostMigrate(final androidx.sqlite.db.SupportSQLiteDatabase  _db) {
            }

            @Override
            public void onPreMigrate(final androidx.sqlite.db.SupportSQLiteDatabase  _db) {
                // Removes Room's FTS sync triggers before the migrations run. None of the four
                // tables here is an FTS table.
                androidx.room.util.DBUtil.dropFtsSyncTriggers(_db);
            }

            // Runs after the migrations. For each table it builds the expected TableInfo and
            // compares it with TableInfo.read. Any difference in column name, type, nullability or
            // key position throws IllegalStateException, and the open fails.
            @Override
            public void validateMigration(final androidx.sqlite.db.SupportSQLiteDatabase  _db) {
                final HashMap<String, TableInfo.Column> _columnsTableSix = new HashMap<String, TableInfo.Column>(4);
                // The arguments are the column name, the type affinity, whether the column is NOT
                // NULL, and its position in the primary key, where 1 means the first key column
                // and 0 means not part of the key.
                _columnsTableSix.put("rv_zero", new TableInfo.Column("rv_zero", "INTEGER", true, 1));
                _columnsTableSix.put("rv_one", new TableInfo.Column("rv_one", "TEXT", true, 0));
                _columnsTableSix.put("rv_two", new TableInfo.Column("rv_two", "INTEGER", true, 0));
                _columnsTableSix.put("rv_three", new TableInfo.Column("rv_three", "TEXT", true, 0));
                final HashSet<TableInfo.ForeignKey> _foreignKeysTableSix = new HashSet<TableInfo.ForeignKey>(0);
                final HashSet<TableInfo.Index> _indicesTableSix = new HashSet<TableInfo.Index>(0);
                final TableInfo _infoTableSix = new TableInfo("table_six", _columnsTableSix, _foreignKeysTableSix, _indicesTableSix);
                final TableInfo _existingTableSix = TableInfo.read(_db, "table_six");
                if (! _infoTableSix.equals(_existingTableSix)) {
                    throw new IllegalStateException("Migration didn't properly handle table_six(com.calterix.ringtonemanagerbyrvsharedv.dbhelper.PlayBackTable).\n"
                            + " Expected:\n" + _infoTableSix + "\n"
                            + " Found:\n" + _existingTableSix);
                }
                final HashMap<String, TableInfo.Column> _columnsTableSeven = new HashMap<String, TableInfo.Column>(10);
                _columnsTableSeven.put("rv_six", new TableInfo.Column("rv_six", "INTEGER", true, 1));
                // false matches the plain TEXT rv_seven column in both the migration and
                // createAllTables, so it is the one nullable column here.
                _columnsTableSeven.put("rv_seven", new TableInfo.Column("rv_seven", "TEXT", false, 0));
                _columnsTableSeven.put("rv_eight", new TableInfo.Column("rv_eight", "INTEGER", true, 0));
                _columnsTableSeven.put("rv_nine", new TableInfo.Column("rv_nine", "INTEGER", true, 0));
                _columnsTableSeven.put("rv_ten", new TableInfo.Column("rv_ten", "INTEGER", true, 0));
                _columnsTableSeven.put("rv_eleven", new TableInfo.Column("rv_eleven", "INTEGER", true, 0));
                _columnsTableSeven.put("rv_twevle", new TableInfo.Column("rv_twevle", "INTEGER", true, 0));
                // These three columns exist only after MIGRATION_2_3. A version 2 file where the
                // ALTERs did not all succeed fails this check.
                _columnsTableSeven.put("rv_thirteen", new TableInfo.Column("rv_thirteen", "INTEGER", true, 0));
                _columnsTableSeven.put("rv_fourteen", new TableInfo.Column("rv_fourteen", "INTEGER", true, 0));
                _columnsTableSeven.put("rv_fifteen", new TableInfo.Column("rv_fifteen", "INTEGER", true, 0));
                final HashSet<TableInfo.ForeignKey> _foreignKeysTableSeven = new HashSet<TableInfo.ForeignKey>(0);
                final HashSet<TableInfo.Index> _indicesTableSeven = new HashSet<TableInfo.Index>(0);
                final TableInfo _infoTableSeven = new TableInfo("table_seven", _columnsTableSeven, _foreignKeysTableSeven, _indicesTableSeven);
                final TableInfo _existingTableSeven = TableInfo.read(_db, "table_seven");
                if (! _infoTableSeven.equals(_existingTableSeven)) {
                    throw new IllegalStateException("Migration didn't properly handle table_seven(com.calterix.ringtonemanagerbyrvsharedv.dbhelper.RingtoneTable).\n"
                            + " Expected:\n" + _infoTableSeven + "\n"
                            + " Found:\n" + _existingTableSeven);
                }
                final HashMap<String, TableInfo.Column> _columnsTableEight = new HashMap<String, TableInfo.Column>(2);
                _columnsTableEight.put("rv_eleven", new TableInfo.Column("rv_eleven", "INTEGER", true, 1));
                _columnsTableEight.put("rv_twelve", new TableInfo.Column("rv_twelve", "INTEGER", true, 0));
                final HashSet<TableInfo.ForeignKey> _foreignKeysTableEight = new HashSet<TableInfo.ForeignKey>(0);
                final HashSet<TableInfo.Index> _indicesTableEight = new HashSet<TableInfo.Index>(0);
                final TableInfo _infoTableEight = new TableInfo("table_eight", _columnsTableEight, _foreignKeysTableEight, _indicesTableEight);
                final TableInfo _existingTableEight = TableInfo.read(_db, "table_eight");
                if (! _infoTableEight.equals(_existingTableEight)) {
                    throw new IllegalStateException("Migration didn't properly handle table_eight(com.calterix.ringtonemanagerbyrvsharedv.dbhelper.PlayedDataTable).\n"
                            + " Expected:\n" + _infoTableEight + "\n"
                            + " Found:\n" + _existingTableEight);
                }
                final HashMap<String, TableInfo.Column> _columnsTableNine = new HashMap<String, TableInfo.Column>(5);
                // The key of table_nine is a TEXT column, unlike the INTEGER keys of the other
                // three tables.
                _columnsTableNine.put("rv_thirteen", new TableInfo.Column("rv_thirteen", "TEXT", true, 1));
                _columnsTableNine.put("rv_fourteen", new TableInfo.Column("rv_fourteen", "TEXT", true, 0));
                _columnsTableNine.put("rv_sixteen", new TableInfo.Column("rv_sixteen", "INTEGER", true, 0));
                _columnsTableNine.put("rv_seventeen", new TableInfo.Column("rv_seventeen", "INTEGER", true, 0));
                _columnsTableNine.put("rv_fifteen", new TableInfo.Column("rv_fifteen", "TEXT", true, 0));
                final HashSet<TableInfo.ForeignKey> _foreignKeysTableNine = new HashSet<TableInfo.ForeignKey>(0);
                final HashSet<TableInfo.Index> _indicesTableNine = new HashSet<TableInfo.Index>(0);
                final TableInfo _infoTableNine = new TableInfo("table_nine", _columnsTableNine, _foreignKeysTableNine, _indicesTableNine);
                final TableInfo _existingTableNine = TableInfo.read(_db, "table_nine");
                if (! _infoTableNine.equals(_existingTableNine)) {
                    throw new IllegalStateException("Migration didn't properly handle table_nine(com.calterix.ringtonemanagerbyrvsharedv.dbhelper.TableFive).\n"
                            + " Expected:\n" + _infoTableNine + "\n"
                            + " Found:\n" + _existingTableNine);
                }
            }
        }, "4be9686f6ea75aa55cb9dd5f5304ad8a", "c6919653f7f587e5489195e492fde534");
        final androidx.sqlite.db.SupportSQLiteOpenHelper.Configuration.Builder _sqliteConfig = androidx.sqlite.db.SupportSQLiteOpenHelper.Configuration.builder(configuration.context);
        _sqliteConfig.name(configuration.name);
        // Registering _openHelper as the callback routes every create, upgrade and open of the
        // file through the delegate above.
        _sqliteConfig.callback(_openHelper);
        final androidx.sqlite.db.SupportSQLiteOpenHelper  _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig.build());
        return _helper;
    }

    @Override
    public void clearAllTables() {
        // Because getDatabase allows main-thread queries, this check passes on any thread. Without
        // that setting it would throw on the main thread.
        super.assertNotMainThread();
        final androidx.sqlite.db.SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
        try {
            // All four deletes share one transaction. If any of them throws,
            // setTransactionSuccessful is never reached and endTransaction rolls back the whole
            // batch.
            super.beginTransaction();
            _db.execSQL("DELETE FROM `table_six`");
            _db.execSQL("DELETE FROM `table_seven`");
            _db.execSQL("DELETE FROM `table_eight`");
            _db.execSQL("DELETE FROM `table_nine`");
            super.setTransactionSuccessful();
        } finally {
            // Runs on success and on failure, so the transaction is always closed.
            super.endTransaction();
        }
    }

    @Override
    public InvalidationTracker createInvalidationTracker() {
        // Both maps are empty because the schema has no FTS shadow tables and no views.
        final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
        final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
        // Only these four tables are watched. A write to any of them notifies the observers
        // registered for that table.
        return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "table_six","table_seven","table_eight","table_nine");
    }

    @Override
    public RecordDao getRingtoneDao() {
        // Fast path without a lock once the DAO exists.
        if (_ringtoneDao != null) {
            return _ringtoneDao;
        } else {
            synchronized(this) {
                // The second check inside the lock keeps two racing threads from each creating a
                // RecordDaoImpl. The one that loses the race returns the DAO the winner built.
                if(_ringtoneDao == null) {
                    _ringtoneDao = new RecordDaoImpl(this);
                }
                return _ringtoneDao;
            }
        }
    }
}
