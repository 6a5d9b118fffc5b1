/*
 * Maps string keys to int values; HashIntStore implements it.
 */
package com.welnovia.wem.see.util2;

interface IntStore {
	public int getInt(String key);
	public void putInt(String key, int value);
}
