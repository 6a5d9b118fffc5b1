/*
 * HashIntStore subclass holding a capacity field that defaults to 256.
 */
package com.welnovia.wem.see.util2;

class SizedIntStore extends HashIntStore {
	private int capacity = 256;
}
