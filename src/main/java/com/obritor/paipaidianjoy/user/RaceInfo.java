package com.obritor.paipaidianjoy.user;

public final class ConstantsHolder
{
	public static String defaultValue = "";
}
