/*
 * Stores string-to-int pairs in a HashMap and also indexes each value back to its key in an
 * IntKeyHashtable. getInt returns -1 for absent keys.
 */
package com.welnovia.wem.see.util2;

import java.util.HashMap;
import java.util.Map;

class HashIntStore implements IntStore {
	private Map map;
	private IntKeyHashtable table;
	HashIntStore() {
		map = new HashMap();
		table = new IntKeyHashtable();
	}
	
	@Override
	public void putInt(String key, int value) {
		map.put(key, value);
		table.put(value, key);
	}

	@Override
	public int getInt(String key) {
		Object o = map.get(key);
		return (o == null ) ? -1 : ((Integer)o).intValue();
	}
}
