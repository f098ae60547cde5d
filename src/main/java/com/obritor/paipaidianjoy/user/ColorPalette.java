package com.obritor.paipaidianjoy.user;

public final class ColorPalette
{
	public static int colorWhite = 0xFFFFFFFF;
	public static int colorOrange = 0xFFFF6600;
	public static int colorSlate = 0xFF303030;
	public static int colorBlack = 0x00000000;
	public static int colorLight = 0xFFFFFFFF;
}
