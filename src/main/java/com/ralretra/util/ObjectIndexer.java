package com.ralretra.util;

/**
 * Object to return objects position index.
 *
 */
public interface ObjectIndexer {
	
	/**
	 * Returns position index for specified object.
	 * @param obj is the object to determine index.
	 * @return position of object.
	 */
	int indexOf(Object obj);
}
