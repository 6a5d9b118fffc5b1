/*
 * Node in IntKeyHashtable's bucket chains, holding the hash, int key, value and next node.
 */
package com.welnovia.wem.see.util2;

class HashEntry {
	int hash;
	int key;
	Object value;
	HashEntry next;
	
	protected HashEntry(int hash, int key, Object value, HashEntry next) {
		this.hash = hash;
		this.key = key;
		this.value = value;
		this.next = next;
	}
}
