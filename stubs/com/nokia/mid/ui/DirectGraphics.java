// Stand-in for Nokia's UI API (com.nokia.mid.ui) on MicroEmulator, written
// from FireCanvas's calls: not Nokia's code, only the members it calls.
package com.nokia.mid.ui;

//
// Pixel access to a Graphics, with pixels as shorts.
//
public interface DirectGraphics{
    // 0x0RGB, 4 bits a channel
    int TYPE_USHORT_444_RGB = 444;

    void drawPixels(short[] pixels, boolean transparency, int offset,
		    int scanlength, int x, int y, int width, int height,
		    int manipulation, int format);

    void getPixels(short[] pixels, int offset, int scanlength, int x, int y,
		   int width, int height, int format);
}
