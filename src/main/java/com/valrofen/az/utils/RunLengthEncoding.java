package com.valrofen.az.utils;

import java.util.ArrayList;
import java.util.List;

/**
 * Run-length encoding of ESC/P2 raster data ("ESC . 1", TIFF PackBits): a counter byte n of 0..127
 * is followed by n + 1 literal bytes; a counter of 128..255 by one byte that repeats 257 - n times.
 */
public class RunLengthEncoding {
    private static final int MAX_RUN = 128;

    public static List<Byte> encode(List<Byte> data) {
        List<Byte> out = new ArrayList<>();
        int size = data.size();
        int i = 0;
        while (i < size) {
            int run = runLength(data, i);
            if (run >= 2) {
                out.add((byte) (257 - run));
                out.add(data.get(i));
                i += run;
            } else {
                int start = i;
                while (i < size && i - start < MAX_RUN && runLength(data, i) < 2)
                    i++;
                out.add((byte) (i - start - 1));
                out.addAll(data.subList(start, i));
            }
        }
        return out;
    }

    private static int runLength(List<Byte> data, int from) {
        Byte value = data.get(from);
        int run = 1;
        while (from + run < data.size() && run < MAX_RUN && data.get(from + run).equals(value))
            run++;
        return run;
    }
}
