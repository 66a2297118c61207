package app.data.db;

import android.database.Cursor;

import b.v.j;
import b.v.m;

import java.util.ArrayList;
import java.util.List;

/**
 * Every write follows one order: b(), c(), the adapter call, k() only after that call returns, and
 * e() in finally. If the adapter throws, k() is skipped but e() still runs. Reads look up column
 * indexes by name, so the table's column order does not matter. They always close the cursor and
 * release the statement in finally.
 */
public final class RecordDaoImpl implements RecordDao {
  public final j __db;

  public final b.v.c_2<SixRecord> __insertionAdapterOfSixRecord;

  public final b.v.c_2<SevenRecord> __insertionAdapterOfSevenRecord;

  public final b.v.c_2<EightRecord> __insertionAdapterOfEightRecord;

  public final b.v.b_2<SixRecord> __deletionAdapterOfSixRecord;

  public final b.v.b_2<SevenRecord> __updateAdapterOfSevenRecord;

  public final b.v.b_2<EightRecord> __updateAdapterOfEightRecord;

  public final b.v.b_2<NineRecord> __updateAdapterOfNineRecord;

  public RecordDaoImpl(j __db) {
    this.__db = __db;
    this.__insertionAdapterOfSixRecord = new b.v.c_2<SixRecord>(__db) {
      @Override
      public String d() {
        // OR ABORT makes a constraint conflict, such as a duplicate key, abort this statement and
        // undo only its changes. Binding slots are 1-based and must follow the column order listed
        // here.
        return "INSERT OR ABORT INTO `table_six`(`rv_zero`,`rv_one`,`rv_two`,`rv_three`) VALUES (?,?,?,?)";
      }

      @Override
      public void a(b.x.a.f_2 statement, SixRecord value) {
        statement.a(1, value.getZero());
        // String fields take the null branch, which binds SQL NULL. Int fields cannot be null and
        // bind directly.
        if (value.getOne() == null) {
          statement.a(2);
        } else {
          statement.a(2, value.getOne());
        }
        statement.a(3, value.getTwo());
        if (value.getThree() == null) {
          statement.a(4);
        } else {
          statement.a(4, value.getThree());
        }
      }
    };
    this.__insertionAdapterOfSevenRecord = new b.v.c_2<SevenRecord>(__db) {
      @Override
      public String d() {
        return "INSERT OR ABORT INTO `table_seven`(`rv_six`,`rv_seven`,`rv_eight`,`rv_nine`,`rv_ten`,`rv_eleven`,`rv_twevle`,`rv_thirteen`,`rv_fourteen`,`rv_fifteen`) VALUES (?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void a(b.x.a.f_2 statement, SevenRecord value) {
        // Ten slots in column order; only slot 2 (seven) can be bound as NULL.
        statement.a(1, value.getSix());
        if (value.getSeven() == null) {
          statement.a(2);
        } else {
          statement.a(2, value.getSeven());
        }
        statement.a(3, value.getEight());
        statement.a(4, value.getNine());
        statement.a(5, value.getTen());
        statement.a(6, value.getEleven());
        statement.a(7, value.getTwelve());
        statement.a(8, value.getThirteen());
        statement.a(9, value.getFourteen());
        statement.a(10, value.getFifteen());
      }
    };
    this.__insertionAdapterOfEightRecord = new b.v.c_2<EightRecord>(__db) {
      @Override
      public String d() {
        return "INSERT OR ABORT INTO `table_eight`(`rv_eleven`,`rv_twelve`) VALUES (?,?)";
      }

      @Override
      public void a(b.x.a.f_2 statement, EightRecord value) {
        statement.a(1, value.getEleven());
        statement.a(2, value.getTwelve());
      }
    };
    // Created but not kept: no method inserts into table_nine.
    new b.v.c_2<NineRecord>(__db) {
      @Override
      public String d() {
        return "INSERT OR ABORT INTO `table_nine`(`rv_thirteen`,`rv_fourteen`,`rv_sixteen`,`rv_seventeen`,`rv_fifteen`) VALUES (?,?,?,?,?)";
      }

      @Override
      public void a(b.x.a.f_2 statement, NineRecord value) {
        if (value.getThirteen() == null) {
          statement.a(1);
        } else {
          statement.a(1, value.getThirteen());
        }
        if (value.getFourteen() == null) {
          statement.a(2);
        } else {
          statement.a(2, value.getFourteen());
        }
        statement.a(3, value.getSixteen());
        statement.a(4, value.getSeventeen());
        if (value.getFifteen() == null) {
          statement.a(5);
        } else {
          statement.a(5, value.getFifteen());
        }
      }
    };
    this.__deletionAdapterOfSixRecord = new b.v.b_2<SixRecord>(__db) {
      @Override
      public String d() {
        // Deletes by rv_zero alone; the record's other fields are not compared.
        return "DELETE FROM `table_six` WHERE `rv_zero` = ?";
      }

      @Override
      public void a(b.x.a.f_2 statement, SixRecord value) {
        statement.a(1, value.getZero());
      }
    };
    this.__updateAdapterOfSevenRecord = new b.v.b_2<SevenRecord>(__db) {
      @Override
      public String d() {
        // The WHERE clause reuses rv_six, so an update only reaches the row whose key equals the
        // record's current six. The key itself is rewritten to the same value.
        return "UPDATE OR ABORT `table_seven` SET `rv_six` = ?,`rv_seven` = ?,`rv_eight` = ?,`rv_nine` = ?,`rv_ten` = ?,`rv_eleven` = ?,`rv_twevle` = ?,`rv_thirteen` = ?,`rv_fourteen` = ?,`rv_fifteen` = ? WHERE `rv_six` = ?";
      }

      @Override
      public void a(b.x.a.f_2 statement, SevenRecord value) {
        statement.a(1, value.getSix());
        if (value.getSeven() == null) {
          statement.a(2);
        } else {
          statement.a(2, value.getSeven());
        }
        statement.a(3, value.getEight());
        statement.a(4, value.getNine());
        statement.a(5, value.getTen());
        statement.a(6, value.getEleven());
        statement.a(7, value.getTwelve());
        statement.a(8, value.getThirteen());
        statement.a(9, value.getFourteen());
        statement.a(10, value.getFifteen());
        // Slot 11 fills the WHERE placeholder from the same getSix() as slot 1.
        statement.a(11, value.getSix());
      }
    };
    this.__updateAdapterOfEightRecord = new b.v.b_2<EightRecord>(__db) {
      @Override
      public String d() {
        return "UPDATE OR ABORT `table_eight` SET `rv_eleven` = ?,`rv_twelve` = ? WHERE `rv_eleven` = ?";
      }

      @Override
      public void a(b.x.a.f_2 statement, EightRecord value) {
        statement.a(1, value.getEleven());
        statement.a(2, value.getTwelve());
        // Slot 3 is the WHERE key, bound from the same getEleven() as slot 1.
        statement.a(3, value.getEleven());
      }
    };
    this.__updateAdapterOfNineRecord = new b.v.b_2<NineRecord>(__db) {
      @Override
      public String d() {
        return "UPDATE OR ABORT `table_nine` SET `rv_thirteen` = ?,`rv_fourteen` = ?,`rv_sixteen` = ?,`rv_seventeen` = ?,`rv_fifteen` = ? WHERE `rv_thirteen` = ?";
      }

      @Override
      public void a(b.x.a.f_2 statement, NineRecord value) {
        if (value.getThirteen() == null) {
          statement.a(1);
        } else {
          statement.a(1, value.getThirteen());
        }
        if (value.getFourteen() == null) {
          statement.a(2);
        } else {
          statement.a(2, value.getFourteen());
        }
        statement.a(3, value.getSixteen());
        statement.a(4, value.getSeventeen());
        if (value.getFifteen() == null) {
          statement.a(5);
        } else {
          statement.a(5, value.getFifteen());
        }
        // A null thirteen binds NULL here. rv_thirteen = NULL is never true in SQL, so no row is
        // updated.
        if (value.getThirteen() == null) {
          statement.a(6);
        } else {
          statement.a(6, value.getThirteen());
        }
      }
    };
  }

  @Override
  public long insertSix(SixRecord record) {
    __db.b();
    __db.c();
    try {
      long _result = __insertionAdapterOfSixRecord.a(record);
      // The insert's result is returned only after k(). If the insert throws, nothing is returned
      // and e() still runs.
      __db.k();
      return _result;
    } finally {
      __db.e();
    }
  }

  @Override
  public void deleteSix(SixRecord record) {
    __db.b();
    __db.c();
    try {
      __deletionAdapterOfSixRecord.a(record);
      __db.k();
    } finally {
      __db.e();
    }
  }

  @Override
  public long insertSeven(SevenRecord record) {
    __db.b();
    __db.c();
    try {
      long _result = __insertionAdapterOfSevenRecord.a(record);
      __db.k();
      return _result;
    } finally {
      __db.e();
    }
  }

  /**
   * updateSevenThird, Fourth, Fifth and Second all run the same statement and binding as
   * updateSeven; only the name differs.
   */
  @Override
  public int updateSevenThird(SevenRecord record) {
    __db.b();
    __db.c();
    try {
      // Starts at 0 and holds the result of a single adapter call.
      int _total = 0;
      _total += __updateAdapterOfSevenRecord.a(record);
      __db.k();
      return _total;
    } finally {
      __db.e();
    }
  }

  @Override
  public int updateSevenFourth(SevenRecord record) {
    __db.b();
    __db.c();
    try {
      int _total = 0;
      _total += __updateAdapterOfSevenRecord.a(record);
      __db.k();
      return _total;
    } finally {
      __db.e();
    }
  }

  @Override
  public int updateSevenFifth(SevenRecord record) {
    __db.b();
    __db.c();
    try {
      int _total = 0;
      _total += __updateAdapterOfSevenRecord.a(record);
      __db.k();
      return _total;
    } finally {
      __db.e();
    }
  }

  @Override
  public long insertEight(EightRecord record) {
    __db.b();
    __db.c();
    try {
      long _result = __insertionAdapterOfEightRecord.a(record);
      __db.k();
      return _result;
    } finally {
      __db.e();
    }
  }

  @Override
  public int updateSevenSecond(SevenRecord record) {
    __db.b();
    __db.c();
    try {
      int _total = 0;
      _total += __updateAdapterOfSevenRecord.a(record);
      __db.k();
      return _total;
    } finally {
      __db.e();
    }
  }

  @Override
  public int updateSeven(SevenRecord record) {
    __db.b();
    __db.c();
    try {
      int _total = 0;
      _total += __updateAdapterOfSevenRecord.a(record);
      __db.k();
      return _total;
    } finally {
      __db.e();
    }
  }

  @Override
  public int updateEight(EightRecord record) {
    __db.b();
    __db.c();
    try {
      int _total = 0;
      _total += __updateAdapterOfEightRecord.a(record);
      __db.k();
      return _total;
    } finally {
      __db.e();
    }
  }

  @Override
  public int updateNine(NineRecord record) {
    __db.b();
    __db.c();
    try {
      int _total = 0;
      _total += __updateAdapterOfNineRecord.a(record);
      __db.k();
      return _total;
    } finally {
      __db.e();
    }
  }

  @Override
  public SixRecord loadSix() {
    // There is no WHERE clause: every row is selected, but only the first is read. An empty table
    // yields null.
    final String _sql = "SELECT * FROM table_six";
    // The count passed with the SQL matches its ? placeholders: 0 here, 1 or 2 in the lookups
    // below.
    final m _statement = m.b(_sql, 0);
    __db.b();
    final Cursor _cursor = b.v.s.c_2.a(__db, _statement, false);
    try {
      final int _cursorIndexOfZero = b.v.s.b_2.a(_cursor, "rv_zero");
      final int _cursorIndexOfOne = b.v.s.b_2.a(_cursor, "rv_one");
      final int _cursorIndexOfTwo = b.v.s.b_2.a(_cursor, "rv_two");
      final int _cursorIndexOfThree = b.v.s.b_2.a(_cursor, "rv_three");
      final SixRecord _result;
      if(_cursor.moveToFirst()) {
        _result = new SixRecord();
        _result.setZero(_cursor.getInt(_cursorIndexOfZero));
        _result.setOne(_cursor.getString(_cursorIndexOfOne));
        _result.setTwo(_cursor.getInt(_cursorIndexOfTwo));
        _result.setThree(_cursor.getString(_cursorIndexOfThree));
      } else {
        _result = null;
      }
      return _result;
    } finally {
      // The cursor is closed before the statement is released. Both run even if a column lookup
      // throws.
      _cursor.close();
      _statement.b();
    }
  }

  @Override
  public SevenRecord findSevenById(String six) {
    final String _sql = "SELECT * FROM table_seven WHERE rv_six = ?";
    final m _statement = m.b(_sql, 1);
    // A null id binds NULL. rv_six = NULL matches no row, so the result is null.
    if (six == null) {
      _statement.a(1);
    } else {
      _statement.a(1, six);
    }
    __db.b();
    final Cursor _cursor = b.v.s.c_2.a(__db, _statement, false);
    try {
      final int _cursorIndexOfSix = b.v.s.b_2.a(_cursor, "rv_six");
      final int _cursorIndexOfSeven = b.v.s.b_2.a(_cursor, "rv_seven");
      final int _cursorIndexOfEight = b.v.s.b_2.a(_cursor, "rv_eight");
      final int _cursorIndexOfNine = b.v.s.b_2.a(_cursor, "rv_nine");
      final int _cursorIndexOfTen = b.v.s.b_2.a(_cursor, "rv_ten");
      final int _cursorIndexOfEleven = b.v.s.b_2.a(_cursor, "rv_eleven");
      final int _cursorIndexOfTwevle = b.v.s.b_2.a(_cursor, "rv_twevle");
      final int _cursorIndexOfThirteen = b.v.s.b_2.a(_cursor, "rv_thirteen");
      final int _cursorIndexOfFourteen = b.v.s.b_2.a(_cursor, "rv_fourteen");
      final int _cursorIndexOfFifteen = b.v.s.b_2.a(_cursor, "rv_fifteen");
      final SevenRecord _result;
      // Only the first matching row is read; any further matches are ignored.
      if(_cursor.moveToFirst()) {
        _result = new SevenRecord();
        _result.setSix(_cursor.getInt(_cursorIndexOfSix));
        _result.setSeven(_cursor.getString(_cursorIndexOfSeven));
        _result.setEight(_cursor.getInt(_cursorIndexOfEight));
        _result.setNine(_cursor.getInt(_cursorIndexOfNine));
        _result.setTen(_cursor.getInt(_cursorIndexOfTen));
        _result.setEleven(_cursor.getInt(_cursorIndexOfEleven));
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
      _statement.b();
    }
  }

  @Override
  public NineRecord findNineById(String thirteen) {
    final String _sql = "SELECT * FROM table_nine WHERE rv_thirteen = ?";
    final m _statement = m.b(_sql, 1);
    if (thirteen == null) {
      _statement.a(1);
    } else {
      _statement.a(1, thirteen);
    }
    __db.b();
    final Cursor _cursor = b.v.s.c_2.a(__db, _statement, false);
    try {
      final int _cursorIndexOfThirteen = b.v.s.b_2.a(_cursor, "rv_thirteen");
      final int _cursorIndexOfFourteen = b.v.s.b_2.a(_cursor, "rv_fourteen");
      final int _cursorIndexOfSixteen = b.v.s.b_2.a(_cursor, "rv_sixteen");
      final int _cursorIndexOfSeventeen = b.v.s.b_2.a(_cursor, "rv_seventeen");
      final int _cursorIndexOfFifteen = b.v.s.b_2.a(_cursor, "rv_fifteen");
      final NineRecord _result;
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
      _statement.b();
    }
  }

  @Override
  public List<SevenRecord> getAllSeven() {
    final String _sql = "SELECT * FROM table_seven";
    final m _statement = m.b(_sql, 0);
    __db.b();
    final Cursor _cursor = b.v.s.c_2.a(__db, _statement, false);
    try {
      final int _cursorIndexOfSix = b.v.s.b_2.a(_cursor, "rv_six");
      final int _cursorIndexOfSeven = b.v.s.b_2.a(_cursor, "rv_seven");
      final int _cursorIndexOfEight = b.v.s.b_2.a(_cursor, "rv_eight");
      final int _cursorIndexOfNine = b.v.s.b_2.a(_cursor, "rv_nine");
      final int _cursorIndexOfTen = b.v.s.b_2.a(_cursor, "rv_ten");
      final int _cursorIndexOfEleven = b.v.s.b_2.a(_cursor, "rv_eleven");
      final int _cursorIndexOfTwevle = b.v.s.b_2.a(_cursor, "rv_twevle");
      final int _cursorIndexOfThirteen = b.v.s.b_2.a(_cursor, "rv_thirteen");
      final int _cursorIndexOfFourteen = b.v.s.b_2.a(_cursor, "rv_fourteen");
      final int _cursorIndexOfFifteen = b.v.s.b_2.a(_cursor, "rv_fifteen");
      // Sized from the row count. moveToNext starts before the first row, so every row is visited,
      // and no rows gives an empty list.
      final List<SevenRecord> _result = new ArrayList<SevenRecord>(_cursor.getCount());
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
      _statement.b();
    }
  }

  @Override
  public EightRecord findEightById(int eleven) {
    final String _sql = "SELECT * FROM table_eight WHERE rv_eleven = ?";
    final m _statement = m.b(_sql, 1);
    // The key is an int, so no null branch is needed.
    _statement.a(1, eleven);
    __db.b();
    final Cursor _cursor = b.v.s.c_2.a(__db, _statement, false);
    try {
      final int _cursorIndexOfEleven = b.v.s.b_2.a(_cursor, "rv_eleven");
      final int _cursorIndexOfTwelve = b.v.s.b_2.a(_cursor, "rv_twelve");
      final EightRecord _result;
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
      _statement.b();
    }
  }

  @Override
  public NineRecord findNineByKeys(String fourteen, String fifteen) {
    // Both keys must match. A null on either side binds NULL and matches nothing. With several
    // matches, only the first row is returned.
    final String _sql = "SELECT * FROM table_nine WHERE rv_fourteen = ? AND rv_fifteen = ?";
    final m _statement = m.b(_sql, 2);
    if (fourteen == null) {
      _statement.a(1);
    } else {
      _statement.a(1, fourteen);
    }
    if (fifteen == null) {
      _statement.a(2);
    } else {
      _statement.a(2, fifteen);
    }
    __db.b();
    final Cursor _cursor = b.v.s.c_2.a(__db, _statement, false);
    try {
      final int _cursorIndexOfThirteen = b.v.s.b_2.a(_cursor, "rv_thirteen");
      final int _cursorIndexOfFourteen = b.v.s.b_2.a(_cursor, "rv_fourteen");
      final int _cursorIndexOfSixteen = b.v.s.b_2.a(_cursor, "rv_sixteen");
      final int _cursorIndexOfSeventeen = b.v.s.b_2.a(_cursor, "rv_seventeen");
      final int _cursorIndexOfFifteen = b.v.s.b_2.a(_cursor, "rv_fifteen");
      final NineRecord _result;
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
      _statement.b();
    }
  }
}
