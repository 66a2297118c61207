/*
 * Maps the four record classes to table_six, table_seven, table_eight and table_nine through Room.
 * The constructor builds one adapter for each insert, update or delete statement. Each adapter
 * pairs fixed SQL with a bind() that copies record getters into numbered parameters, and the write
 * methods run these adapters on the shared RoomDatabase. Reads take a pooled RoomSQLiteQuery, bind
 * their arguments, open a cursor through DBUtil.query and copy the columns into a new record
 * through its setters. Lookups keep at most the first row and give null when none match, while
 * getAllSeven returns every row.
 */
package app.data.db;

import android.database.Cursor;

import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;

import java.util.ArrayList;
import java.util.List;

/**
 * Every write follows one order: assertNotSuspendingTransaction(), beginTransaction(), the adapter
 * call, setTransactionSuccessful() only after that call returns, and endTransaction() in finally. If
 * the adapter throws, setTransactionSuccessful() is skipped but endTransaction() still runs. Reads
 * look up column indexes by name, so the table's column order does not matter. They always close the
 * cursor and release the statement in finally.
 */
public final class RecordDaoImpl implements RecordDao {
  /**
   * The database shared by every adapter built in the constructor and by every read; all
   * transactions and queries in this class go through it.
   */
  public final RoomDatabase __db;

  /**
   * Insert adapters. Each one holds an INSERT OR ABORT statement, so a row that breaks a table
   * constraint makes the insert throw instead of being replaced or skipped.
   */
  public final androidx.room.EntityInsertionAdapter<SixRecord> __insertionAdapterOfSixRecord;

  public final androidx.room.EntityInsertionAdapter<SevenRecord> __insertionAdapterOfSevenRecord;

  public final androidx.room.EntityInsertionAdapter<EightRecord> __insertionAdapterOfEightRecord;

  public final androidx.room.EntityInsertionAdapter<NineRecord> __insertionAdapterOfNineRecord;

  /**
   * The only delete adapter; it matches table_six rows on rv_zero alone.
   */
  public final androidx.room.EntityDeletionOrUpdateAdapter<SixRecord> __deletionAdapterOfSixRecord;

  /**
   * Update adapters. Each one rewrites every column of the matched rows, and handle() reports how
   * many rows changed.
   */
  public final androidx.room.EntityDeletionOrUpdateAdapter<SevenRecord> __updateAdapterOfSevenRecord;

  public final androidx.room.EntityDeletionOrUpdateAdapter<EightRecord> __updateAdapterOfEightRecord;

  public final androidx.room.EntityDeletionOrUpdateAdapter<NineRecord> __updateAdapterOfNineRecord;

  /**
   * All adapters are built once here on the same database and reused by every later call, so their
   * statements always run against this database.
   */
  public RecordDaoImpl(RoomDatabase __db) {
    this.__db = __db;
    // Each anonymous subclass supplies the SQL through createQuery() and the values through
    // bind(); the adapter uses that SQL and calls bind() for each record it writes.
    this.__insertionAdapterOfSixRecord = new androidx.room.EntityInsertionAdapter<SixRecord>(__db) {
      @Override
      public String createQuery() {
        // Placeholders 1 to 4 follow this column list, and bind() below must fill them in the same
        // order.
        return "INSERT OR ABORT INTO `table_six`(`rv_zero`,`rv_one`,`rv_two`,`rv_three`) VALUES (?,?,?,?)";
      }

      @Override
      public void bind(androidx.sqlite.db.SupportSQLiteStatement statement, SixRecord value) {
        // Null String fields are bound as SQL NULL, while the int fields always go in as numbers.
        // A fresh SixRecord binds 1, "", -1, "".
        statement.bindLong(1, value.getZero());
        if (value.getOne() == null) {
          statement.bindNull(2);
        } else {
          statement.bindString(2, value.getOne());
        }
        statement.bindLong(3, value.getTwo());
        if (value.getThree() == null) {
          statement.bindNull(4);
        } else {
          statement.bindString(4, value.getThree());
        }
      }
    };
    this.__insertionAdapterOfSevenRecord = new androidx.room.EntityInsertionAdapter<SevenRecord>(__db) {
      @Override
      public String createQuery() {
        // The seventh column is named rv_twevle and is filled from getTwelve(). The update and
        // both table_seven reads use the same name, so a rename has to touch all four places.
        return "INSERT OR ABORT INTO `table_seven`(`rv_six`,`rv_seven`,`rv_eight`,`rv_nine`,`rv_ten`,`rv_eleven`,`rv_twevle`,`rv_thirteen`,`rv_fourteen`,`rv_fifteen`) VALUES (?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(androidx.sqlite.db.SupportSQLiteStatement statement, SevenRecord value) {
        // Only the String field seven can be bound as NULL; the nine ints go in as numbers. A new
        // SevenRecord therefore stores eleven as 12 and fourteen as -1.
        statement.bindLong(1, value.getSix());
        if (value.getSeven() == null) {
          statement.bindNull(2);
        } else {
          statement.bindString(2, value.getSeven());
        }
        statement.bindLong(3, value.getEight());
        statement.bindLong(4, value.getNine());
        statement.bindLong(5, value.getTen());
        statement.bindLong(6, value.getEleven());
        statement.bindLong(7, value.getTwelve());
        statement.bindLong(8, value.getThirteen());
        statement.bindLong(9, value.getFourteen());
        statement.bindLong(10, value.getFifteen());
      }
    };
    this.__insertionAdapterOfEightRecord = new androidx.room.EntityInsertionAdapter<EightRecord>(__db) {
      @Override
      public String createQuery() {
        // Both table_eight columns are ints, so bind() needs no null checks.
        return "INSERT OR ABORT INTO `table_eight`(`rv_eleven`,`rv_twelve`) VALUES (?,?)";
      }

      @Override
      public void bind(androidx.sqlite.db.SupportSQLiteStatement statement, EightRecord value) {
        statement.bindLong(1, value.getEleven());
        statement.bindLong(2, value.getTwelve());
      }
    };
    this.__insertionAdapterOfNineRecord = new androidx.room.EntityInsertionAdapter<NineRecord>(__db) {
      @Override
      public String createQuery() {
        // Parameter positions follow this column list, not the numbers in the names: sixteen and
        // seventeen take 3 and 4, and fifteen takes 5.
        return "INSERT OR ABORT INTO `table_nine`(`rv_thirteen`,`rv_fourteen`,`rv_sixteen`,`rv_seventeen`,`rv_fifteen`) VALUES (?,?,?,?,?)";
      }

      @Override
      public void bind(androidx.sqlite.db.SupportSQLiteStatement statement, NineRecord value) {
        // The three String fields start as "" in NineRecord, so they are bound as NULL only when a
        // caller has set them to null.
        if (value.getThirteen() == null) {
          statement.bindNull(1);
        } else {
          statement.bindString(1, value.getThirteen());
        }
        if (value.getFourteen() == null) {
          statement.bindNull(2);
        } else {
          statement.bindString(2, value.getFourteen());
        }
        statement.bindLong(3, value.getSixteen());
        statement.bindLong(4, value.getSeventeen());
        if (value.getFifteen() == null) {
          statement.bindNull(5);
        } else {
          statement.bindString(5, value.getFifteen());
        }
      }
    };
    this.__deletionAdapterOfSixRecord = new androidx.room.EntityDeletionOrUpdateAdapter<SixRecord>(__db) {
      @Override
      public String createQuery() {
        // Only rv_zero picks the rows, so deleteSix removes every table_six row whose rv_zero
        // equals the record's zero, whatever its other columns hold.
        return "DELETE FROM `table_six` WHERE `rv_zero` = ?";
      }

      @Override
      public void bind(androidx.sqlite.db.SupportSQLiteStatement statement, SixRecord value) {
        statement.bindLong(1, value.getZero());
      }
    };
    this.__updateAdapterOfSevenRecord = new androidx.room.EntityDeletionOrUpdateAdapter<SevenRecord>(__db) {
      @Override
      public String createQuery() {
        // Parameter 11 repeats rv_six in the WHERE clause, so rows are found by the record's
        // current six and that value is written back unchanged. Example: setting six to 9 on a
        // record that was read with six 5 targets rows with rv_six 9, not 5.
        return "UPDATE OR ABORT `table_seven` SET `rv_six` = ?,`rv_seven` = ?,`rv_eight` = ?,`rv_nine` = ?,`rv_ten` = ?,`rv_eleven` = ?,`rv_twevle` = ?,`rv_thirteen` = ?,`rv_fourteen` = ?,`rv_fifteen` = ? WHERE `rv_six` = ?";
      }

      @Override
      public void bind(androidx.sqlite.db.SupportSQLiteStatement statement, SevenRecord value) {
        statement.bindLong(1, value.getSix());
        if (value.getSeven() == null) {
          statement.bindNull(2);
        } else {
          statement.bindString(2, value.getSeven());
        }
        statement.bindLong(3, value.getEight());
        statement.bindLong(4, value.getNine());
        statement.bindLong(5, value.getTen());
        statement.bindLong(6, value.getEleven());
        statement.bindLong(7, value.getTwelve());
        statement.bindLong(8, value.getThirteen());
        statement.bindLong(9, value.getFourteen());
        statement.bindLong(10, value.getFifteen());
        statement.bindLong(11, value.getSix());
      }
    };
    this.__updateAdapterOfEightRecord = new androidx.room.EntityDeletionOrUpdateAdapter<EightRecord>(__db) {
      @Override
      public String createQuery() {
        // The same pattern on table_eight: rv_eleven is both written and matched, so parameters 1
        // and 3 both take getEleven().
        return "UPDATE OR ABORT `table_eight` SET `rv_eleven` = ?,`rv_twelve` = ? WHERE `rv_eleven` = ?";
      }

      @Override
      public void bind(androidx.sqlite.db.SupportSQLiteStatement statement, EightRecord value) {
        statement.bindLong(1, value.getEleven());
        statement.bindLong(2, value.getTwelve());
        statement.bindLong(3, value.getEleven());
      }
    };
    this.__updateAdapterOfNineRecord = new androidx.room.EntityDeletionOrUpdateAdapter<NineRecord>(__db) {
      @Override
      public String createQuery() {
        // Matched on rv_thirteen. When getThirteen() is null, parameter 6 is NULL, and the SQL
        // comparison rv_thirteen = NULL is never true, so no row changes and 0 is returned.
        return "UPDATE OR ABORT `table_nine` SET `rv_thirteen` = ?,`rv_fourteen` = ?,`rv_sixteen` = ?,`rv_seventeen` = ?,`rv_fifteen` = ? WHERE `rv_thirteen` = ?";
      }

      @Override
      public void bind(androidx.sqlite.db.SupportSQLiteStatement statement, NineRecord value) {
        if (value.getThirteen() == null) {
          statement.bindNull(1);
        } else {
          statement.bindString(1, value.getThirteen());
        }
        if (value.getFourteen() == null) {
          statement.bindNull(2);
        } else {
          statement.bindString(2, value.getFourteen());
        }
        statement.bindLong(3, value.getSixteen());
        statement.bindLong(4, value.getSeventeen());
        if (value.getFifteen() == null) {
          statement.bindNull(5);
        } else {
          statement.bindString(5, value.getFifteen());
        }
        if (value.getThirteen() == null) {
          statement.bindNull(6);
        } else {
          statement.bindString(6, value.getThirteen());
        }
      }
    };
  }

  @Override
  public long insertSix(SixRecord record) {
    // Room's check that this blocking call is not made inside a suspending transaction. It runs
    // before beginTransaction(), so no transaction is open if it throws.
    __db.assertNotSuspendingTransaction();
    // Each write method opens its own transaction here, so each call commits on its own.
    __db.beginTransaction();
    try {
      // insertAndReturnId gives the new row's ID. Under INSERT OR ABORT, a constraint clash throws
      // here instead of returning a value.
      long _result = __insertionAdapterOfSixRecord.insertAndReturnId(record);
      // The insert's result is returned only after setTransactionSuccessful(). If the insert
      // throws, nothing is returned and endTransaction() still runs.
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteSix(SixRecord record) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // The count of deleted rows from handle() is dropped. A record whose zero matches no row
      // deletes nothing and still commits.
      __deletionAdapterOfSixRecord.handle(record);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public long insertSeven(SevenRecord record) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Returns the row ID of the inserted table_seven row.
      long _result = __insertionAdapterOfSevenRecord.insertAndReturnId(record);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public int updateSevenThird(SevenRecord record) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // _total starts at 0 and gets handle()'s changed-row count. A record whose six matches no
      // row returns 0; otherwise the result is the number of rows with that rv_six.
      int _total = 0;
      _total += __updateAdapterOfSevenRecord.handle(record);
      __db.setTransactionSuccessful();
      return _total;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public int updateSevenFourth(SevenRecord record) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      int _total = 0;
      // Uses the same adapter as updateSevenThird, so all ten columns are rewritten, not a single
      // one.
      _total += __updateAdapterOfSevenRecord.handle(record);
      __db.setTransactionSuccessful();
      return _total;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public int updateSevenFifth(SevenRecord record) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      int _total = 0;
      // Same full-row update as the other updateSeven methods; the result is the number of rows
      // matched on rv_six.
      _total += __updateAdapterOfSevenRecord.handle(record);
      __db.setTransactionSuccessful();
      return _total;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public long insertEight(EightRecord record) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Returns the ID of the new table_eight row; both columns come straight from the record's
      // ints.
      long _result = __insertionAdapterOfEightRecord.insertAndReturnId(record);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public int updateSevenSecond(SevenRecord record) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      int _total = 0;
      // Same statement as updateSeven, matched on rv_six; the result is 0 when no row has that
      // value.
      _total += __updateAdapterOfSevenRecord.handle(record);
      __db.setTransactionSuccessful();
      return _total;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public int updateSeven(SevenRecord record) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      int _total = 0;
      // Rewrites every table_seven column of the rows whose rv_six equals getSix().
      _total += __updateAdapterOfSevenRecord.handle(record);
      __db.setTransactionSuccessful();
      return _total;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public int updateEight(EightRecord record) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      int _total = 0;
      // Counts the table_eight rows whose rv_eleven equals the record's eleven; with no match the
      // result is 0.
      _total += __updateAdapterOfEightRecord.handle(record);
      __db.setTransactionSuccessful();
      return _total;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public long insertNine(NineRecord record) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Strings still at their "" defaults are stored as empty strings, not NULL.
      long _result = __insertionAdapterOfNineRecord.insertAndReturnId(record);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public int updateNine(NineRecord record) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      int _total = 0;
      // Returns 0 when thirteen is null or matches no row, because the WHERE clause compares on
      // rv_thirteen.
      _total += __updateAdapterOfNineRecord.handle(record);
      __db.setTransactionSuccessful();
      return _total;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public SixRecord loadSix() {
    // There is no WHERE or ORDER BY: the whole table is queried and only the first row the cursor
    // yields is kept.
    final String _sql = "SELECT * FROM table_six";
    // The second argument is the number of ? placeholders, 0 here. The pooled statement is handed
    // back through release().
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = androidx.room.util.DBUtil.query(__db, _statement, false);
    try {
      // Each lookup throws if the named column is missing from the result set, before any row is
      // read.
      final int _cursorIndexOfZero = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "rv_zero");
      final int _cursorIndexOfOne = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "rv_one");
      final int _cursorIndexOfTwo = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "rv_two");
      final int _cursorIndexOfThree = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "rv_three");
      final SixRecord _result;
      // moveToFirst() is false on an empty table, so the method returns null and callers must
      // handle that.
      if(_cursor.moveToFirst()) {
        _result = new SixRecord();
        // getString returns null for a NULL column, so a stored NULL in rv_one comes back as null
        // rather than the "" field default.
        _result.setZero(_cursor.getInt(_cursorIndexOfZero));
        _result.setOne(_cursor.getString(_cursorIndexOfOne));
        _result.setTwo(_cursor.getInt(_cursorIndexOfTwo));
        _result.setThree(_cursor.getString(_cursorIndexOfThree));
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public SevenRecord findSevenById(String six) {
    final String _sql = "SELECT * FROM table_seven WHERE rv_six = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    // A null argument is bound as NULL. Since rv_six = NULL never matches, the method then returns
    // null.
    if (six == null) {
      _statement.bindNull(1);
    } else {
      _statement.bindString(1, six);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = androidx.room.util.DBUtil.query(__db, _statement, false);
    try {
      final int _cursorIndexOfSix = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "rv_six");
      final int _cursorIndexOfSeven = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "rv_seven");
      final int _cursorIndexOfEight = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "rv_eight");
      final int _cursorIndexOfNine = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "rv_nine");
      final int _cursorIndexOfTen = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "rv_ten");
      final int _cursorIndexOfEleven = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "rv_eleven");
      final int _cursorIndexOfTwevle = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "rv_twevle");
      final int _cursorIndexOfThirteen = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "rv_thirteen");
      final int _cursorIndexOfFourteen = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "rv_fourteen");
      final int _cursorIndexOfFifteen = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "rv_fifteen");
      final SevenRecord _result;
      // Only the first matching row is read; further rows with the same rv_six are ignored.
      if(_cursor.moveToFirst()) {
        _result = new SevenRecord();
        _result.setSix(_cursor.getInt(_cursorIndexOfSix));
        _result.setSeven(_cursor.getString(_cursorIndexOfSeven));
        _result.setEight(_cursor.getInt(_cursorIndexOfEight));
        _result.setNine(_cursor.getInt(_cursorIndexOfNine));
        _result.setTen(_cursor.getInt(_cursorIndexOfTen));
        _result.setEleven(_cursor.getInt(_cursorIndexOfEleven));
        // The value read from rv_twevle goes into the twelve field, mirroring the insert.
        _result.setTwelve(_cursor.getInt(_cursorIndexOfTwevle));
        _result.setThirteen(_cursor.getInt(_cursorIndexOfThirteen));
        _result.setFourteen(_cursor.getInt(_cursorIndexOfFourteen));
        _result.setFifteen(_cursor.getInt(_cursorIndexOfFifteen));
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public NineRecord findNineById(String thirteen) {
    final String _sql = "SELECT * FROM table_nine WHERE rv_thirteen = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    // A null thirteen binds NULL, which matches no row, so the result is null.
    if (thirteen == null) {
      _statement.bindNull(1);
    } else {
      _statement.bindString(1, thirteen);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = androidx.room.util.DBUtil.query(__db, _statement, false);
    try {
      final int _cursorIndexOfThirteen = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "rv_thirteen");
      final int _cursorIndexOfFourteen = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "rv_fourteen");
      final int _cursorIndexOfSixteen = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "rv_sixteen");
      final int _cursorIndexOfSeventeen = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "rv_seventeen");
      final int _cursorIndexOfFifteen = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "rv_fifteen");
      final NineRecord _result;
      // First row only; null when no row has this rv_thirteen.
      if(_cursor.moveToFirst()) {
        _result = new NineRecord();
        _result.setThirteen(_cursor.getString(_cursorIndexOfThirteen));
        _result.setFourteen(_cursor.getString(_cursorIndexOfFourteen));
        _result.setSixteen(_cursor.getInt(_cursorIndexOfSixteen));
        _result.setSeventeen(_cursor.getInt(_cursorIndexOfSeventeen));
        _result.setFifteen(_cursor.getString(_cursorIndexOfFifteen));
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<SevenRecord> getAllSeven() {
    final String _sql = "SELECT * FROM table_seven";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = androidx.room.util.DBUtil.query(__db, _statement, false);
    try {
      final int _cursorIndexOfSix = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "rv_six");
      final int _cursorIndexOfSeven = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "rv_seven");
      final int _cursorIndexOfEight = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "rv_eight");
      final int _cursorIndexOfNine = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "rv_nine");
      final int _cursorIndexOfTen = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "rv_ten");
      final int _cursorIndexOfEleven = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "rv_eleven");
      final int _cursorIndexOfTwevle = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "rv_twevle");
      final int _cursorIndexOfThirteen = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "rv_thirteen");
      final int _cursorIndexOfFourteen = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "rv_fourteen");
      final int _cursorIndexOfFifteen = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "rv_fifteen");
      // The list is sized from getCount() up front. An empty table gives an empty list, never
      // null.
      final List<SevenRecord> _result = new ArrayList<SevenRecord>(_cursor.getCount());
      // moveToNext() starts before the first row, so the loop visits each row once in cursor order
      // and builds a new SevenRecord for each one.
      while(_cursor.moveToNext()) {
        final SevenRecord _item;
        _item = new SevenRecord();
        _item.setSix(_cursor.getInt(_cursorIndexOfSix));
        _item.setSeven(_cursor.getString(_cursorIndexOfSeven));
        _item.setEight(_cursor.getInt(_cursorIndexOfEight));
        _item.setNine(_cursor.getInt(_cursorIndexOfNine));
        _item.setTen(_cursor.getInt(_cursorIndexOfTen));
        _item.setEleven(_cursor.getInt(_cursorIndexOfEleven));
        _item.setTwelve(_cursor.getInt(_cursorIndexOfTwevle));
        _item.setThirteen(_cursor.getInt(_cursorIndexOfThirteen));
        _item.setFourteen(_cursor.getInt(_cursorIndexOfFourteen));
        _item.setFifteen(_cursor.getInt(_cursorIndexOfFifteen));
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public EightRecord findEightById(int eleven) {
    final String _sql = "SELECT * FROM table_eight WHERE rv_eleven = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    // The int key is bound as a long; there is no null branch because an int cannot be null.
    _statement.bindLong(1, eleven);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = androidx.room.util.DBUtil.query(__db, _statement, false);
    try {
      final int _cursorIndexOfEleven = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "rv_eleven");
      final int _cursorIndexOfTwelve = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "rv_twelve");
      final EightRecord _result;
      // Null when no table_eight row has rv_eleven equal to eleven.
      if(_cursor.moveToFirst()) {
        _result = new EightRecord();
        _result.setEleven(_cursor.getInt(_cursorIndexOfEleven));
        _result.setTwelve(_cursor.getInt(_cursorIndexOfTwelve));
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public NineRecord findNineByKeys(String fourteen, String fifteen) {
    // A row must match both values. If either argument is null, NULL is bound and the AND can
    // never be true, so the result is null.
    final String _sql = "SELECT * FROM table_nine WHERE rv_fourteen = ? AND rv_fifteen = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    if (fourteen == null) {
      _statement.bindNull(1);
    } else {
      _statement.bindString(1, fourteen);
    }
    if (fifteen == null) {
      _statement.bindNull(2);
    } else {
      _statement.bindString(2, fifteen);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = androidx.room.util.DBUtil.query(__db, _statement, false);
    try {
      final int _cursorIndexOfThirteen = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "rv_thirteen");
      final int _cursorIndexOfFourteen = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "rv_fourteen");
      final int _cursorIndexOfSixteen = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "rv_sixteen");
      final int _cursorIndexOfSeventeen = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "rv_seventeen");
      final int _cursorIndexOfFifteen = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "rv_fifteen");
      final NineRecord _result;
      // When several rows share the same fourteen and fifteen pair, only the first one the cursor
      // yields is returned.
      if(_cursor.moveToFirst()) {
        _result = new NineRecord();
        _result.setThirteen(_cursor.getString(_cursorIndexOfThirteen));
        _result.setFourteen(_cursor.getString(_cursorIndexOfFourteen));
        _result.setSixteen(_cursor.getInt(_cursorIndexOfSixteen));
        _result.setSeventeen(_cursor.getInt(_cursorIndexOfSeventeen));
        _result.setFifteen(_cursor.getString(_cursorIndexOfFifteen));
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }
}
