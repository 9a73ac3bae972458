// Stand-in for the absent 3D engine: a colour packed as a<<24|r<<16|g<<8|b.
package com.threed.jpct;

public class RGBColor {

	public static final RGBColor BLACK = new RGBColor(0, 0, 0);
	public static final RGBColor WHITE = new RGBColor(255, 255, 255);
	public static final RGBColor RED = new RGBColor(255, 0, 0);
	public static final RGBColor GREEN = new RGBColor(0, 255, 0);

	private int r, g, b, a;

	public RGBColor() {
		this(0, 0, 0);
	}

	public RGBColor(int r, int g, int b) {
		this(r, g, b, 255);
	}

	public RGBColor(int r, int g, int b, int a) {
		setTo(r, g, b, a);
	}

	public void setTo(int r, int g, int b, int a) {
		this.r = r;
		this.g = g;
		this.b = b;
		this.a = a;
	}

	public int getRed() {
		return r;
	}

	public int getGreen() {
		return g;
	}

	public int getBlue() {
		return b;
	}

	public int getRGB() {
		return r << 16 | g << 8 | b;
	}

	public int getARGB() {
		return a << 24 | getRGB();
	}
}
