/*
 * Holds one table_seven row in a String field, seven, and nine int fields. RecordDaoImpl copies
 * these in and out through the accessors. Updates and findSevenById match on six.
 */
package app.data.db;

public class SevenRecord {

    public int six = 0;

    /**
     * The only field that can be null; the DAO binds it as NULL when it is unset.
     */
    public String seven = null;

    public int eight = 0;

    public int nine = 0;

    public int ten = 0;

    /**
     * A record inserted without a call to setEleven stores 12 in rv_eleven.
     */
    public int eleven = 12;

    public int twelve = 0;

    public int thirteen = 0;

    /**
     * Starts at -1 rather than 0, so an unset fourteen is stored as -1.
     */
    public int fourteen = -1;

    public int fifteen = 0;

    public void setSeven(String seven) {
        this.seven = seven;
    }

    public void setEleven(int eleven) {
        this.eleven = eleven;
    }

    public int getFifteen() {
        return fifteen;
    }

    public int getFourteen() {
        return fourteen;
    }

    public void setNine(int nine) {
        this.nine = nine;
    }

    public void setSix(int six) {
        this.six = six;
    }

    public int getSix() {
        return six;
    }

    public int getTen() {
        return ten;
    }

    public void setTwelve(int twelve) {
        this.twelve = twelve;
    }

    public int getTwelve() {
        return twelve;
    }

    public int getEight() {
        return eight;
    }

    public int getEleven() {
        return eleven;
    }

    public void setFifteen(int fifteen) {
        this.fifteen = fifteen;
    }

    public void setFourteen(int fourteen) {
        this.fourteen = fourteen;
    }

    public int getNine() {
        return nine;
    }

    public String getSeven() {
        return seven;
    }

    public void setTen(int ten) {
        this.ten = ten;
    }

    public void setThirteen(int thirteen) {
        this.thirteen = thirteen;
    }

    public int getThirteen() {
        return thirteen;
    }

    public void setEight(int eight) {
        this.eight = eight;
    }
}
