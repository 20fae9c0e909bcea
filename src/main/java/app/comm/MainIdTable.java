package app.comm;

import java.util.ArrayList;

/**
 * The ability types that CommHelper.generateNvCp shows first (the "main" ones) when a device
 * offers them, in the order they are preferred. No preferred id is known from the code, so the
 * table is empty and generateNvCp takes its fallback: the first three types without flag
 * 0x10000.
 */
public class MainIdTable {
    private static final ArrayList<Short> MAIN_IDS = new ArrayList<>();

    public static ArrayList<Short> getMainIds() {
        return new ArrayList<>(MAIN_IDS);
    }
}
