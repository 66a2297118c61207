/*
 * Holds one table_six row; RecordDaoImpl deletes rows by zero, which starts at 1.
 */
package app.data.db;

public class SixRecord {

    public int zero = 1;

    public String one = "";

    /**
     * Starts at -1 and is stored as -1 unless setTwo is called.
     */
    public int two = -1;

    public String three = "";

    public void setOne(String one) {
        this.one = one;
    }

    public void setZero(int zero) {
        this.zero = zero;
    }

    public int getTwo() {
        return two;
    }

    public int getZero() {
        return zero;
    }

    public String getOne() {
        return one;
    }

    public void setThree(String three) {
        this.three = three;
    }

    public void setTwo(int two) {
        this.two = two;
    }

    public String getThree() {
        return three;
    }
}
