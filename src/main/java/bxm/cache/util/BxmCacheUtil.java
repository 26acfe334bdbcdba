package bxm.cache.util;

import bxm.cache.CacheRuntimeException;
import bxm.cache.config.BxmCacheConfig;
import bxm.cache.config.BxmLoadCacheConfig;
import bxm.cache.manager.BxmCacheManager;

import java.util.Map;

import net.sf.ehcache.Cache;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Static accessors over caches whose element, keyed by the configured table name, holds a map of
 * rows keyed by primary key.
 */
public class BxmCacheUtil {
	static final Logger logger = LoggerFactory.getLogger(BxmCacheUtil.class);

	/**
	 * get data from cache using main key.
	 * key = primary key. this method throw CacheRuntimeException
	 * 
	 * @param cacheNm
	 *            cacheName
	 * @param pkValue
	 *            cache main key value
	 * @return Object
	 */
	public static Object get(String cacheNm, String pkValue) {
		// Throws CacheRuntimeException when caching is off; the null returns below only cover a
		// missing or empty cache.
		checkIncubatingFeature();

		Cache cache = BxmCacheManager.getCache(cacheNm);

		if (cache == null) {
			logger.error("cache : [{}] is null.", cacheNm);
			return null;
		}
		// An empty cache holds no table element, so there is nothing to read and null is returned.
		if (cache.getSize() == 0) {
			String errMsg = "cacheNm : %s getSize = 0";
			logger.error(String.format(errMsg, cacheNm));
			return null;
		}

		// The table name from the cache config is the element key; the element's value is the row
		// map.
		BxmCacheConfig bxmCacheConfig = BxmLoadCacheConfig.getCacheConfigMap().get(cacheNm);
		@SuppressWarnings("unchecked")
		Map<String, Object> map = (Map<String, Object>) cache.get(bxmCacheConfig.getTableName()).getObjectValue();
		// Null both when no row has this key and when the cache is missing or empty.
		return map.get(pkValue);
	}

	/**
	 * get all data from cache. this method throw CacheRuntimeException
	 * 
	 * @param cacheNm
	 *            cacheName
	 * @return Map<String, Object>
	 */
	@SuppressWarnings("unchecked")
	public static Map<String, Object> getAll(String cacheNm) {
		checkIncubatingFeature();

		Cache cache = BxmCacheManager.getCache(cacheNm);

		if (cache == null) {
			logger.error("cache : [{}] is null.", cacheNm);
			return null;
		}
		if (cache.getSize() == 0) {
			String errMsg = "cacheNm : %s getSize = 0";
			logger.error(String.format(errMsg, cacheNm));
			return null;
		}

		BxmCacheConfig bxmCacheConfig = BxmLoadCacheConfig.getCacheConfigMap().get(cacheNm);
		Map<String, Object> map = (Map<String, Object>) cache.get(bxmCacheConfig.getTableName()).getObjectValue();
		return map;
	}

	/**
	 * put data to cache. this method throw CacheRuntimeException
	 * 
	 * @param cacheNm
	 *            cacheName
	 * @param key
	 *            cache main key value
	 * @param value
	 *            cache data to put
	 */
	@SuppressWarnings("unchecked")
	public static void put(String cacheNm, String key, Object value) {
		checkIncubatingFeature();

		Cache cache = BxmCacheManager.getCache(cacheNm);

		if (cache == null) {
			logger.error("cache : [{}] is null.", cacheNm);
			return;
		}
		// An empty cache makes put a logged no-op, so put can only add rows to a table that is
		// already loaded.
		if (cache.getSize() == 0) {
			String errMsg = "cacheNm : %s getSize = 0";
			logger.error(String.format(errMsg, cacheNm));
			return;
		}

		BxmCacheConfig bxmCacheConfig = BxmLoadCacheConfig.getCacheConfigMap().get(cacheNm);
		Map<String, Object> map = (Map<String, Object>) cache.get(bxmCacheConfig.getTableName()).getObjectValue();
		// Changes the map held by the existing element; no new element is put into the cache.
		map.put(key, value);
	}

	public static void checkIncubatingFeature() {
		if (!BxmCacheManager.isUseCache()) {
			String errMsg = "bxm.system.enable.incubating.feature = false. So Cache function can't used.";
			logger.error(errMsg);
			throw new CacheRuntimeException(errMsg);
		}
	}
}
