package com.obritor.paipaidianjoy.user;

public interface FinishListener
{
	public void onFinished2();
}
