/*
 * Hash table with separate chaining, keyed by int, where the key itself serves as the hash.
 * Entries are only added or replaced. put grows the table through rehash once count reaches
 * threshold, which is the capacity times loadFactor.
 */
package com.welnovia.wem.see.util2;

class IntKeyHashtable {
	private transient HashEntry[] table;
    private transient int count;
    private int threshold;
    private float loadFactor;

    public IntKeyHashtable() {
    	// Capacity 20 at a load factor of 0.75 gives a threshold of 15.
    	this(20, 0.75f);
    }
	
	public IntKeyHashtable(int initialCapacity, float loadFactor) {
		if (initialCapacity < 0) {
			throw new IllegalArgumentException("Illegal Capacity: " + initialCapacity);
		}
		
		if (loadFactor <= 0.0f) {
			throw new IllegalArgumentException("Illegal Load: " + loadFactor);
		}
		
		// Zero is raised to 1 so the modulo in put never divides by zero. The threshold then
		// becomes 0, so the first new key rehashes to capacity 3.
		if (initialCapacity == 0) {
			initialCapacity = 1;
		}
		
		this.loadFactor = loadFactor;
		table = new HashEntry[initialCapacity];
		threshold = (int)(initialCapacity * loadFactor);
	}
	
	protected void rehash() {
		int oldCap = table.length;
		HashEntry[] oldMap = table;
		
		// Capacity grows to twice plus one, for example 20 to 41, with threshold (int)30.75 = 30.
		// Entries are relinked at the head of their new bucket, not copied.
		int newCap = oldCap * 2 + 1;
		HashEntry[] newMap = new HashEntry[newCap];
		threshold = (int)(newCap * loadFactor);
		table = newMap;
		int index;
		HashEntry entry;
		HashEntry next;
		while (oldCap-- > 0) {
			for(entry = oldMap[oldCap]; entry != null; ) {
				next = entry.next;
				index = ( entry.hash & 0x7FFFFFFF) % newCap;
				entry.next = newMap[index];
				newMap[index] = entry;
				entry = next;
			}
		}			
	}

    public Object put(int key, Object value) {
            // Makes sure the key is not already in the hashtable.
            HashEntry tab[] = table;
            int hash = key;
            // Masking the sign bit keeps the index non-negative. For example, key -5 becomes
            // 2147483643, and 2147483643 % 20 = 3.
            int index = (hash & 0x7FFFFFFF) % tab.length;
            HashEntry e;
            for( e = tab[index] ; e != null ; e = e.next) {
                    if (e.key == key) {
                            Object old = e.value;
                            e.value = value;
                            return old;
                    }
            }

            // This check uses count before the new entry is added, so with the defaults the 16th
            // distinct key triggers the resize.
            if (count >= threshold) {
                    // Rehash the table if the threshold is exceeded
                    rehash();
                    tab = table;
                    index = (hash & 0x7FFFFFFF) % tab.length;
            }

            // Creates the new entry.
            tab[index] = new HashEntry(hash, key, value, tab[index]);
            count++;
            return null;
    }
}
