/*
 * Minimal key-value store that TokenMaintenance can use for its token and expiry.
 */
package com.fenrevex.open.api;

public interface ICache {
	
	void set(String key, Object value);
	
	Object get(String key);

}
