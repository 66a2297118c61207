/*
 * Declares the reads and writes that RecordDaoImpl runs through Room for table_six to table_nine.
 * In that implementation, inserts return the new row's ID and updates return the number of changed
 * rows. Single-row finders return null when nothing matches.
 */
package app.data.db;

import java.util.List;

public interface RecordDao {

    //table six
    long insertSix(SixRecord record);

    void deleteSix(SixRecord record);

    SixRecord loadSix();

    //table seven
    long insertSeven(SevenRecord record);

    /**
     * RecordDaoImpl gives all five updateSeven methods the same full-row update, matched on
     * rv_six.
     */
    int updateSevenThird(SevenRecord record);

    int updateSevenFourth(SevenRecord record);

    int updateSevenFifth(SevenRecord record);

    int updateSevenSecond(SevenRecord record);

    int updateSeven(SevenRecord record);

    SevenRecord findSevenById(String six);

    List<SevenRecord> getAllSeven();

    //table eight
    long insertEight(EightRecord record);

    int updateEight(EightRecord record);

    EightRecord findEightById(int eleven);

    //table nine
    long insertNine(NineRecord record);

    int updateNine(NineRecord record);

    NineRecord findNineById(String thirteen);

    NineRecord findNineByKeys(String fourteen, String fifteen);


}
