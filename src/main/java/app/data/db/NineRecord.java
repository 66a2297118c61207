/*
 * Holds one table_nine row in three String fields and two int fields. RecordDaoImpl reads and
 * writes them through the getters and setters. Updates and findNineById match on thirteen, and
 * findNineByKeys matches on the fourteen and fifteen pair.
 */
package app.data.db;

public class NineRecord {

    public String thirteen = "";

    public String fourteen = "";

    public int sixteen;

    public int seventeen;

    public String fifteen = "";

    public void setSeventeen(int seventeen) {
        this.seventeen = seventeen;
    }

    public void setFourteen(String fourteen) {
        this.fourteen = fourteen;
    }

    public void setThirteen(String thirteen) {
        this.thirteen = thirteen;
    }

    public int getSixteen() {
        return sixteen;
    }

    public String getThirteen() {
        return thirteen;
    }

    public void setFifteen(String fifteen) {
        this.fifteen = fifteen;
    }

    public String getFourteen() {
        return fourteen;
    }

    public int getSeventeen() {
        return seventeen;
    }

    public String getFifteen() {
        return fifteen;
    }

    public void setSixteen(int sixteen) {
        this.sixteen = sixteen;
    }
}
