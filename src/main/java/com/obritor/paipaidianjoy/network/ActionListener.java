/*
 * Listener type that NetworkClient stores; it declares no methods.
 */
package com.obritor.paipaidianjoy.network;

public interface ActionListener
{
}
