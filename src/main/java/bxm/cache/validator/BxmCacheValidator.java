/*
 * Guards cache startup and data loading with two static checks that throw
 * CannotCreateCacheDataException. One check needs a CacheManager to exist and the cache
 * configuration map to be loaded. The other needs a record's field-name count to match the
 * expected column count.
 */
package bxm.cache.validator;

import bxm.cache.CannotCreateCacheDataException;
import bxm.cache.config.BxmLoadCacheConfig;

import java.util.List;

import net.sf.ehcache.CacheManager;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class BxmCacheValidator {
	static final Logger logger = LoggerFactory.getLogger(BxmCacheValidator.class);

	public static void validateConfig(CacheManager cacheManager)
			throws CannotCreateCacheDataException {
		if (cacheManager == null) {
			throw new CannotCreateCacheDataException(
					"Because CacheManager is null, cache startManagement is failed.");
		}

		if (BxmLoadCacheConfig.getCacheConfigMap() == null) {
			throw new CannotCreateCacheDataException(
					"Because CacheConfig is null, cache startManagement is failed.");
		}
	}

	public static void validateOmmType(List<String> fieldNames,
			int numOfColumn, String cacheNm) throws CannotCreateCacheDataException {
		// Only the count is compared, so names in another order or with other spellings still
		// pass.
		if (fieldNames.size() != numOfColumn) {
			String errMsg = "cacheNm : %s fields.size not equal numberOfColumn.";
			logger.error("cacheNm : [{}] fields.size not equal numberOfColumn.", cacheNm);
			throw new CannotCreateCacheDataException(String.format(errMsg, cacheNm));
		}
	}
}
