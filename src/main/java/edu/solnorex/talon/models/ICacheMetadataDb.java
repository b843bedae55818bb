package edu.solnorex.talon.models;

import edu.solnorex.talon.contracts.CacheMetadata;

/**
 * Metadata is looked up by its cache key. Both add and update return a long to the caller.
 */
public interface ICacheMetadataDb {
	/**
	 * Perform a database cleanup of old records
	 */
	public void cleanup();
	
	/**
	 * Add cache metadata to the database
	 * @return
	 */
	public long addCacheMetadata(CacheMetadata metadata);

	/**
	 * Updates metadata in the database
	 * @param metadata
	 */
	public long updateCacheMetadata(CacheMetadata metadata);
	/**
	 * Fetches matching cache metadata
	 * @param key
	 * @return
	 */
	public CacheMetadata fetchCacheMetadata(String key);
}
