package app.evvidex.frame;

/* 报文序号 */
public class Sequence {
    /**
     * The value lives in an object, so all holders of one instance share updates.
     */
    public int value;
}
