package app.lib.comm.model;

/**
 * A phone number the alarm host calls or texts: the number as "country-number" text bytes and
 * whether it gets a call (phoneAlarm) and a message (messageAlarm), 1 for yes.
 */
public class PhoneEntry {
    public byte[] number = new byte[20];
    public byte phoneAlarm;
    public byte messageAlarm;
}
