/*
 * Stand-in for the TextDrawable library's com.amulyakhare.textdrawable.util.ColorGenerator,
 * written for this app from its own call sites (Company_list_Adapter, list_Adapter). It is NOT
 * that library: a fixed palette of Material Design colours, with getColor(key) picking one from
 * the key's hashCode, so equal keys always get the same colour (also across runs for Strings).
 */
package com.amulyakhare.textdrawable.util;

public final class ColorGenerator {

    /** Material Design colours (500/600 shades) that carry white text. */
    public static final ColorGenerator MATERIAL = new ColorGenerator(new int[]{
            0xFFF44336, // red
            0xFFE91E63, // pink
            0xFF9C27B0, // purple
            0xFF673AB7, // deep purple
            0xFF3F51B5, // indigo
            0xFF2196F3, // blue
            0xFF039BE5, // light blue 600
            0xFF00ACC1, // cyan 600
            0xFF009688, // teal
            0xFF43A047, // green 600
            0xFF7CB342, // light green 600
            0xFFFB8C00, // orange 600
            0xFFFF5722, // deep orange
            0xFF795548, // brown
            0xFF607D8B, // blue grey
    });

    private final int[] colors;

    private ColorGenerator(int[] colors) {
        this.colors = colors;
    }

    /** The palette colour for key; a null key gets the first colour. */
    public int getColor(Object key) {
        int hash = key == null ? 0 : key.hashCode();
        return colors[Math.floorMod(hash, colors.length)];
    }
}
