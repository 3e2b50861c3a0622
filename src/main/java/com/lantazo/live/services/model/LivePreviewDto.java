/*
 * Holds the fields of one preview entry through plain getters and setters. No member reads or
 * changes another.
 */
package com.lantazo.live.services.model;

public class LivePreviewDto {
    /**
     * ttl and name start as empty strings, so their getters return "" before being set. The
     * numeric fields start at 0.
     */
    private String ttl = "";
    private String name = "";
    private int id;
    private long ut;
    private int counter;
    private int downloadstatus;

    public int getCounter() {
        return counter;
    }

    public int getDownloadstatus() {
        return downloadstatus;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getTtl() {
        return ttl;
    }

    public long getUt() {
        return ut;
    }

    public void setCounter(int counter) {
        this.counter = counter;
    }

    public void setDownloadstatus(int downloadstatus) {
        this.downloadstatus = downloadstatus;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setTtl(String ttl) {
        this.ttl = ttl;
    }

    public void setUt(long ut) {
        this.ut = ut;
    }

    @Override
    public String toString() {
        // Wraps the two String fields in single quotes and prints the numbers as they are.
        return "LivePreviewDto{" +
                "ttl='" + ttl + '\'' +
                ", name='" + name + '\'' +
                ", id=" + id +
                ", ut=" + ut +
                ", counter=" + counter +
                ", downloadstatus=" + downloadstatus +
                '}';
    }
}
