/*
 * Result of one expression piece: its display text, starting bit offset and extracted value.
 */
package app.expression;

public class ExpressionItem {
    public String text;
    public byte startBit;
    public byte value;

    public ExpressionItem(String text, byte startBit, byte value) {
        this.text = text;
        this.startBit = startBit;
        this.value = value;
    }
}
