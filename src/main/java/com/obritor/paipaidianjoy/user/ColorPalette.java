/*
 * Holds colour ints as public, non-final statics, so a change made anywhere is seen by every
 * reader.
 */
package com.obritor.paipaidianjoy.user;

import android.graphics.Color;

public final class ColorPalette
{
	public static int colorWhite = Color.WHITE;
	public static int colorOrange = 0xFFFF6600;
	public static int colorSlate = 0xFF303030;
	public static int colorTransparent = Color.TRANSPARENT;
	public static int colorLight = Color.WHITE;
}
