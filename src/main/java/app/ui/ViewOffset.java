package app.ui;

/**
 * Where a view goes on a panel: its offset in pixels and two sizes that the callers read as the
 * grid slot (rowIndex, columnIndex) or as the width and height.
 */
public class ViewOffset {
    public int offsetX;
    public int offsetY;
    public int rowIndex;
    public int columnIndex;
}
