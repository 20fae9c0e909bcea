package app.util;

/**
 * A moment split into its calendar fields, in local time; month and day count from 1.
 */
public class DateFields {
    public int year;
    public byte month;
    public byte day;
    public byte hour;
    public byte minute;
    public byte second;
}
