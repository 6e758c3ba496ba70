/*
 * Holds one four-byte color; toString prints alpha first, then red, green and blue.
 */
package com.bravatra.AdShowHouse;

public class Color32 {
    public byte r;
    public byte g;
    public byte b;
    public byte a;

    @Override
    public String toString(){
        return String.format("(%03d|%03d|%03d|%03d)", a, r, g, b);
    }
}
