/*
 * An empty interface with no methods; HistoryLoader holds a field of this type.
 */
package com.obritor.paipaidianjoy.user;

public interface Marker
{
}
