package app.evvidex.frame;

/**
 * One step of an alarm host's daily plan: at time (seconds after midnight) it takes action
 * (-1 none, 1 home alarm, 2 leave alarm, 3 disarm).
 */
public class ScheduleEntry {
    public byte action = -1;
    public int time;
}
