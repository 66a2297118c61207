package com.calterix.ringtonemanagerbyrvsharedv.dbhelper;

import app.data.db.RecordDao;
import app.data.db.RecordDaoImpl;
import b.v.g_2;
import b.v.j;
import b.v.l;
import b.v.s.e_2;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

@SuppressWarnings("unchecked")
public final class RingtoneManagerDB_Impl extends RingtoneManagerDB  {

    public volatile RecordDao _ringtoneDao;


    @Override
    public b.x.a.c_2  a(b.v.a_2  configuration) {
        // Version 3 matches the target version of MIGRATION_2_3.
        final l _openHelper = new l(configuration, new l.a_2(3) {
            @Override
            public void a(final b.x.a.b_2  _db) {
                _db.b("CREATE TABLE IF NOT EXISTS `table_six` (`rv_zero` INTEGER NOT NULL, `rv_one` TEXT NOT NULL, `rv_two` INTEGER NOT NULL, `rv_three` TEXT NOT NULL, PRIMARY KEY(`rv_zero`))");
                // This layout already includes rv_thirteen to rv_fifteen, the columns
                // MIGRATION_2_3 adds, so fresh and upgraded files end up with the same columns.
                _db.b("CREATE TABLE IF NOT EXISTS `table_seven` (`rv_six` INTEGER NOT NULL, `rv_seven` TEXT, `rv_eight` INTEGER NOT NULL, `rv_nine` INTEGER NOT NULL, `rv_ten` INTEGER NOT NULL, `rv_eleven` INTEGER NOT NULL, `rv_twevle` INTEGER NOT NULL, `rv_thirteen` INTEGER NOT NULL, `rv_fourteen` INTEGER NOT NULL, `rv_fifteen` INTEGER NOT NULL, PRIMARY KEY(`rv_six`))");
                _db.b("CREATE TABLE IF NOT EXISTS `table_eight` (`rv_eleven` INTEGER NOT NULL, `rv_twelve` INTEGER NOT NULL, PRIMARY KEY(`rv_eleven`))");
                _db.b("CREATE TABLE IF NOT EXISTS `table_nine` (`rv_thirteen` TEXT NOT NULL, `rv_fourteen` TEXT NOT NULL, `rv_sixteen` INTEGER NOT NULL, `rv_seventeen` INTEGER NOT NULL, `rv_fifteen` TEXT NOT NULL, PRIMARY KEY(`rv_thirteen`))");
                _db.b("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
                // Row 42 stores the same hash string that is passed as the first trailing argument
                // below. INSERT OR REPLACE keeps a single row.
                _db.b("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '4be9686f6ea75aa55cb9dd5f5304ad8a')");
            }

            @Override
            public void b(final b.x.a.b_2  _db) {
                // Drops only the four current tables. The older ones are removed by MIGRATION_1_2.
                _db.b("DROP TABLE IF EXISTS `table_six`");
                _db.b("DROP TABLE IF EXISTS `table_seven`");
                _db.b("DROP TABLE IF EXISTS `table_eight`");
                _db.b("DROP TABLE IF EXISTS `table_nine`");
            }

            @Override
            public void c(final b.x.a.b_2  _db) {
                // The list may be null. Each entry is called in index order.
                if (RingtoneManagerDB_Impl.this.g != null) {
                    int _size = RingtoneManagerDB_Impl.this.g.size();
                    for (int _i = 0; _i < _size; _i++) {
                        ((j.b_2) RingtoneManagerDB_Impl.this.g.get(_i)).a(_db);
                    }
                }
            }

            @Override
            public void d(final b.x.a.b_2  _db) {
                // The field is set before a(_db) and the list callbacks run, so they run with it
                // already assigned.
                RingtoneManagerDB_Impl.this.a = _db;
                RingtoneManagerDB_Impl.this.a(_db);
                if (RingtoneManagerDB_Impl.this.g != null) {
                    int _size = RingtoneManagerDB_Impl.this.g.size();
                    for (int _i = 0; _i < _size; _i++) {
                        ((j.b_2) RingtoneManagerDB_Impl.this.g.get(_i)).b(_db);
                    }
                }
            }

            @Override
            public void e(final b.x.a.b_2  _db) {
            }

            @Override
            public void f(final b.x.a.b_2  _db) {
                b.v.s.c_2.a(_db);
            }

            @Override
            public void h(final b.x.a.b_2  _db) {
                // Checks each table against the expected columns. A mismatch in any type,
                // nullability or key position throws IllegalStateException showing both layouts.
                // The last constructor argument is 1 for the primary-key column and 0 otherwise.
                final HashMap<String, e_2.a_2> _columnsTableSix = new HashMap<String, e_2.a_2>(4);
                _columnsTableSix.put("rv_zero", new e_2.a_2("rv_zero", "INTEGER", true, 1));
                _columnsTableSix.put("rv_one", new e_2.a_2("rv_one", "TEXT", true, 0));
                _columnsTableSix.put("rv_two", new e_2.a_2("rv_two", "INTEGER", true, 0));
                _columnsTableSix.put("rv_three", new e_2.a_2("rv_three", "TEXT", true, 0));
                final HashSet<e_2.b_2> _foreignKeysTableSix = new HashSet<e_2.b_2>(0);
                final HashSet<e_2.d_2> _indicesTableSix = new HashSet<e_2.d_2>(0);
                final e_2 _infoTableSix = new e_2("table_six", _columnsTableSix, _foreignKeysTableSix, _indicesTableSix);
                final e_2 _existingTableSix = e_2.a(_db, "table_six");
                if (! _infoTableSix.equals(_existingTableSix)) {
                    throw new IllegalStateException("Migration didn't properly handle table_six(com.calterix.ringtonemanagerbyrvsharedv.dbhelper.PlayBackTable).\n"
                            + " Expected:\n" + _infoTableSix + "\n"
                            + " Found:\n" + _existingTableSix);
                }
                final HashMap<String, e_2.a_2> _columnsTableSeven = new HashMap<String, e_2.a_2>(10);
                _columnsTableSeven.put("rv_six", new e_2.a_2("rv_six", "INTEGER", true, 1));
                // rv_seven is the only nullable column here, matching its TEXT declaration without
                // NOT NULL in both the create and the migration SQL.
                _columnsTableSeven.put("rv_seven", new e_2.a_2("rv_seven", "TEXT", false, 0));
                _columnsTableSeven.put("rv_eight", new e_2.a_2("rv_eight", "INTEGER", true, 0));
                _columnsTableSeven.put("rv_nine", new e_2.a_2("rv_nine", "INTEGER", true, 0));
                _columnsTableSeven.put("rv_ten", new e_2.a_2("rv_ten", "INTEGER", true, 0));
                _columnsTableSeven.put("rv_eleven", new e_2.a_2("rv_eleven", "INTEGER", true, 0));
                // The spelling rv_twevle must match the CREATE and migration SQL exactly, or the
                // check fails on every upgraded file.
                _columnsTableSeven.put("rv_twevle", new e_2.a_2("rv_twevle", "INTEGER", true, 0));
                _columnsTableSeven.put("rv_thirteen", new e_2.a_2("rv_thirteen", "INTEGER", true, 0));
                _columnsTableSeven.put("rv_fourteen", new e_2.a_2("rv_fourteen", "INTEGER", true, 0));
                _columnsTableSeven.put("rv_fifteen", new e_2.a_2("rv_fifteen", "INTEGER", true, 0));
                final HashSet<e_2.b_2> _foreignKeysTableSeven = new HashSet<e_2.b_2>(0);
                final HashSet<e_2.d_2> _indicesTableSeven = new HashSet<e_2.d_2>(0);
                final e_2 _infoTableSeven = new e_2("table_seven", _columnsTableSeven, _foreignKeysTableSeven, _indicesTableSeven);
                final e_2 _existingTableSeven = e_2.a(_db, "table_seven");
                if (! _infoTableSeven.equals(_existingTableSeven)) {
                    throw new IllegalStateException("Migration didn't properly handle table_seven(com.calterix.ringtonemanagerbyrvsharedv.dbhelper.RingtoneTable).\n"
                            + " Expected:\n" + _infoTableSeven + "\n"
                            + " Found:\n" + _existingTableSeven);
                }
                final HashMap<String, e_2.a_2> _columnsTableEight = new HashMap<String, e_2.a_2>(2);
                _columnsTableEight.put("rv_eleven", new e_2.a_2("rv_eleven", "INTEGER", true, 1));
                _columnsTableEight.put("rv_twelve", new e_2.a_2("rv_twelve", "INTEGER", true, 0));
                final HashSet<e_2.b_2> _foreignKeysTableEight = new HashSet<e_2.b_2>(0);
                final HashSet<e_2.d_2> _indicesTableEight = new HashSet<e_2.d_2>(0);
                final e_2 _infoTableEight = new e_2("table_eight", _columnsTableEight, _foreignKeysTableEight, _indicesTableEight);
                final e_2 _existingTableEight = e_2.a(_db, "table_eight");
                if (! _infoTableEight.equals(_existingTableEight)) {
                    throw new IllegalStateException("Migration didn't properly handle table_eight(com.calterix.ringtonemanagerbyrvsharedv.dbhelper.PlayedDataTable).\n"
                            + " Expected:\n" + _infoTableEight + "\n"
                            + " Found:\n" + _existingTableEight);
                }
                final HashMap<String, e_2.a_2> _columnsTableNine = new HashMap<String, e_2.a_2>(5);
                // table_nine keys on a TEXT column, unlike the other three tables.
                _columnsTableNine.put("rv_thirteen", new e_2.a_2("rv_thirteen", "TEXT", true, 1));
                _columnsTableNine.put("rv_fourteen", new e_2.a_2("rv_fourteen", "TEXT", true, 0));
                _columnsTableNine.put("rv_sixteen", new e_2.a_2("rv_sixteen", "INTEGER", true, 0));
                _columnsTableNine.put("rv_seventeen", new e_2.a_2("rv_seventeen", "INTEGER", true, 0));
                _columnsTableNine.put("rv_fifteen", new e_2.a_2("rv_fifteen", "TEXT", true, 0));
                final HashSet<e_2.b_2> _foreignKeysTableNine = new HashSet<e_2.b_2>(0);
                final HashSet<e_2.d_2> _indicesTableNine = new HashSet<e_2.d_2>(0);
                final e_2 _infoTableNine = new e_2("table_nine", _columnsTableNine, _foreignKeysTableNine, _indicesTableNine);
                final e_2 _existingTableNine = e_2.a(_db, "table_nine");
                if (! _infoTableNine.equals(_existingTableNine)) {
                    throw new IllegalStateException("Migration didn't properly handle table_nine(com.calterix.ringtonemanagerbyrvsharedv.dbhelper.TableFive).\n"
                            + " Expected:\n" + _infoTableNine + "\n"
                            + " Found:\n" + _existingTableNine);
                }
            }
        }, "4be9686f6ea75aa55cb9dd5f5304ad8a", "c6919653f7f587e5489195e492fde534");
        final b.x.a.c_2.b_2.a_2 _sqliteConfig = b.x.a.c_2.b_2.a(configuration.b);
        _sqliteConfig.a(configuration.c);
        _sqliteConfig.a(_openHelper);
        // The helper is built from the configuration and wraps the callbacks above.
        final b.x.a.c_2  _helper = configuration.a.a(_sqliteConfig.a());
        return _helper;
    }

    @Override
    public g_2 d() {
        final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
        final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
        // Lists the four tables this database owns. No shadow tables or views are declared.
        return new g_2(this, _shadowTablesMap, _viewTables, "table_six","table_seven","table_eight","table_nine");
    }

    @Override
    public RecordDao getRingtoneDao() {
        // Double-checked creation: the volatile field lets the fast path read a fully built DAO
        // without locking, and the lock ensures only one RecordDaoImpl is made.
        if (_ringtoneDao != null) {
            return _ringtoneDao;
        } else {
            synchronized(this) {
                if(_ringtoneDao == null) {
                    _ringtoneDao = new RecordDaoImpl(this);
                }
                return _ringtoneDao;
            }
        }
    }
}
