/*
 * Holds the semicolon used as the primary-key delimiter constant.
 */
package bxm.cache.config;

public class BxmCacheConstant {

	/* constants */
	
	public static final String PK_KEY_DELIMITER  = ";";
	
}
