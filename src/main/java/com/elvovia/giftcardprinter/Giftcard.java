/*
 * Holds the table name, column names and CREATE TABLE statement that DatabaseHelper uses, plus a
 * mutable object for one stored card. Every value except id is kept as a string, including amount
 * and the sold, redeemed and printed flags. DatabaseHelper writes "yes" or "no" into the flags,
 * and GiftcardsAdapter treats only "yes" as set.
 */
package com.elvovia.giftcardprinter;

public class Giftcard {

    public static final String TABLE_NAME = "Giftcards";

    public static final String COLUMN_ID = "id";
    /**
     * The Java name differs from the stored column name: this column is "giftcard" and holds the
     * card code text.
     */
    public static final String COLUMN_NOTE = "giftcard";
    public static final String COLUMN_AMOUNT = "amount";
    /**
     * Filled by SQLite at insert time and never written by DatabaseHelper updates.
     */
    public static final String COLUMN_TIMESTAMP = "timestamp";
    public static final String COLUMN_SOLD = "sold";
    public static final String COLUMN_REDEEMED = "redeemed";
    public static final String COLUMN_PRINTED = "printed";

    private int id;
    private String giftcard;
    private String timestamp;
    /**
     * Stored without a currency sign; GiftcardsAdapter adds "$" in front when it shows or shares
     * the amount.
     */
    private String amount;
    private String sold;
    private String redeemed;
    private String printed;

    // Create table SQL query
    public static final String CREATE_TABLE =
            "CREATE TABLE " + TABLE_NAME + "("
                    + COLUMN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
                    + COLUMN_NOTE + " TEXT,"
                    + COLUMN_AMOUNT + " TEXT,"
                    + COLUMN_SOLD + " TEXT,"
                    + COLUMN_REDEEMED + " TEXT,"
                    + COLUMN_PRINTED + " TEXT,"
                    + COLUMN_TIMESTAMP + " DATETIME DEFAULT CURRENT_TIMESTAMP"
                    + ")";

    /**
     * Used by getAllNotes, which fills each field through the setters.
     */
    public Giftcard() {
    }

    /**
     * timestamp comes before amount here, so callers must pass arguments in this order rather than
     * in column order.
     */
    public Giftcard(int id, String giftcard, String timestamp, String amount, String sold, String redeemed, String printed) {
        this.id = id;
        this.giftcard = giftcard;
        this.timestamp = timestamp;
        this.amount = amount;
        this.sold = sold;
        this.redeemed = redeemed;
        this.printed = printed;
    }

    public int getId() {
        return id;
    }

    public String getGiftcard() {
        return giftcard;
    }

    public void setGiftcard(String giftcard) {
        this.giftcard = giftcard;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public String getAmount() {
        return amount;
    }

    public void setSold(String sold) {
        this.sold = sold;
    }

    public String getSold() {
        return sold;
    }

    public void setRedeemed(String redeemed) {
        this.redeemed = redeemed;
    }

    public String getRedeemed() {
        return redeemed;
    }

    public void setPrinted(String printed) {
        this.printed = printed;
    }

    public String getPrinted() {
        return printed;
    }
}
