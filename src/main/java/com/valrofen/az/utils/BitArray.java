package com.valrofen.az.utils;

/**
 * A fixed number of bits packed MSB-first: bit 0 is the highest bit of byte 0, so the leftmost dot
 * of a raster row is bit 7 of its first byte.
 */
public class BitArray {
    private final byte[] m_bytes;

    public BitArray(int bitCount) {
        m_bytes = new byte[(bitCount + 7) / 8];
    }

    public void set(int index, boolean value) {
        int mask = 0x80 >>> (index & 7);
        if (value)
            m_bytes[index >> 3] |= mask;
        else
            m_bytes[index >> 3] &= ~mask;
    }

    public byte[] toByteArray() {
        return m_bytes.clone();
    }
}
