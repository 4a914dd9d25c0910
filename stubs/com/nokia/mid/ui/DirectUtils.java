// Stand-in for Nokia's UI API (com.nokia.mid.ui) on MicroEmulator, written
// from FireCanvas's calls: not Nokia's code, only the members it calls.
package com.nokia.mid.ui;

import javax.microedition.lcdui.Graphics;

import org.microemu.device.DisplayGraphics;

//
// Hands out a DirectGraphics over a Graphics. Pixels are 4-4-4 RGB only.
//
public class DirectUtils{
    public static DirectGraphics getDirectGraphics(final Graphics g) {
	return new DirectGraphics(){
	    public void drawPixels(short[] pixels, boolean transparency,
				   int offset, int scanlength, int x, int y,
				   int width, int height, int manipulation,
				   int format) {
		int[] rgb = new int[width*height];
		for(int row=0;row<height;++row){
		    for(int col=0;col<width;++col){
			int p = pixels[offset+row*scanlength+col];
			// Widen each 4-bit channel to 8 bits
			rgb[row*width+col] = 0xff000000 | (p&0xf00)*0x1100 |
			    (p&0xf0)*0x110 | (p&0xf)*0x11;
		    }
		}
		// Always drawn opaque; transparency, manipulation and format are ignored, unlike Nokia's.
		g.drawRGB(rgb, 0, width, x, y, width, height, false);
	    }

	    // Reads back the image that g draws into
	    public void getPixels(short[] pixels, int offset, int scanlength,
				  int x, int y, int width, int height,
				  int format) {
		int[] rgb = new int[width*height];
		((DisplayGraphics)g).getImage().getRGB(rgb, 0, width, x, y,
							width, height);
		for(int row=0;row<height;++row){
		    for(int col=0;col<width;++col){
			int c = rgb[row*width+col];
			pixels[offset+row*scanlength+col] = (short)
			    ((c>>12&0xf00) | (c>>8&0xf0) | (c>>4&0xf));
		    }
		}
	    }
	};
    }
}
