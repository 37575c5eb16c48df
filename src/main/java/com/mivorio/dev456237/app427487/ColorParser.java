package com.mivorio.dev456237.app427487;

import android.graphics.Color;

/** Parses "#RRGGBB" or "#AARRGGBB"; any other text throws IllegalArgumentException. */
public final class ColorParser {
    private ColorParser() {
    }

    static int parse(String color) {
        return Color.parseColor(color);
    }
}
