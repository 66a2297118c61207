/*
 * Mutable holder for two int columns, reachable both as public fields and through getters and
 * setters; each field is zero until set.
 */
package app.data.db;

/**
 * One row of table_eight: eleven is the song id (the key), twelve how often it was played.
 */
public class EightRecord {

    public int eleven;

    public int twelve;

    public int getEleven() {
        return eleven;
    }

    public void setEleven(int eleven) {
        this.eleven = eleven;
    }

    public int getTwelve() {
        return twelve;
    }

    public void setTwelve(int twelve) {
        this.twelve = twelve;
    }
}
