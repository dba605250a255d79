/*
 * Plain mutable holder with one getter and setter per field; the tests fill it to insert or update
 * a row through DbContent and get it back from DbContent's queries.
 */
package com.galrovex.myauditor;

/**
 * One ledger entry, as DbContent stores it in a row of its table. timestamp is in milliseconds.
 */
public class EntryClass {
    /**
     * Row key, read back from the table; entries built in code keep 0 until then, and an id with
     * no row makes updateAccounts change nothing.
     */
    private int id;
    private String accountName;
    private long timestamp;
    /**
     * May be negative, as a refund is; the range sums add it as stored.
     */
    private double amount;
    /**
     * Comma-separated tag names, so "food,travel" counts in full toward both food and travel; may
     * be null.
     */
    private String tag;
    private String narration;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getAccountName() {
        return accountName;
    }

    public void setAccountName(String accountName) {
        this.accountName = accountName;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public double getAmount() {
        return amount;
    }

    public void setAmount(double amount) {
        this.amount = amount;
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public String getNarration() {
        return narration;
    }

    public void setNarration(String narration) {
        this.narration = narration;
    }
}
