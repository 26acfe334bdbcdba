/*
 * Holds module-wide static state: an Ehcache CacheManager built from configuration XML read
 * through a DataSource, a flag that says whether caching is on, and a registry of BxmCache objects
 * by name. initialize must run before startManagement, load, remove or countNumberOfLoads, because
 * those read the CacheManager and the cache configuration that initialize prepares; until then
 * getCache returns null. Loading turns each table into one Element keyed by the table name, whose
 * value is a HashMap from the joined primary key values to a filled OMM object. destroy shuts the
 * CacheManager down and clears the reference, so later lookups return null.
 */
package bxm.cache.manager;

import bxm.cache.BxmCacheConstants;
import bxm.cache.CannotCreateCacheDataException;
import bxm.cache.config.BxmCacheConfig;
import bxm.cache.config.BxmCacheConstant;
import bxm.cache.config.BxmLoadCacheConfig;
import bxm.cache.mbean.BxmCacheMBeanManager;
import bxm.cache.validator.BxmCacheValidator;
import bxm.container.ApplicationContainer;
import bxm.omm.predict.FieldInfo;
import bxm.omm.root.IOmmObject;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;

import javax.sql.DataSource;

import net.sf.ehcache.Cache;
import net.sf.ehcache.CacheManager;
import net.sf.ehcache.Element;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * cache 모듈의 static 관리자. BXM_CACHE 설정으로 Ehcache CacheManager 를 만들고, 설정된 테이블을
 * OMM 객체의 Map 으로 적재한다. 각 cache 에는 TABLE_NM 을 key 로 하는 Element 하나가 들어가며, 그
 * 값은 primary key 값(구분자 ";")으로 찾는 row 의 Map 이다.
 */
public class BxmCacheManager {
	static final Logger logger = LoggerFactory.getLogger(BxmCacheManager.class);

	private static final String INCUBATING_FEATURE = "bxm.system.enable.incubating.feature";

	private static CacheManager cacheManager;
	private static boolean useCache = false;
	/**
	 * A ConcurrentHashMap lets registration and lookup happen on different threads without extra
	 * locking; registering the same name again replaces the earlier BxmCache.
	 */
	private static final Map<String, BxmCache<?, ?>> bxmCacheMap = new ConcurrentHashMap<String, BxmCache<?, ?>>();

	public static boolean isEnableIncubatingFeature() {
		// The property is read on every call, so a System.setProperty change takes effect at the
		// next check; any value other than exactly "true", including an unset property, counts as
		// off.
		return "true".equals(System.getProperty(INCUBATING_FEATURE));
	}

	public static boolean isUseCache() {
		return useCache;
	}

	public static void setUseCache(boolean useCache) {
		BxmCacheManager.useCache = useCache;
	}

	/**
	 * BXM_CACHE 설정을 읽고 그 설정 XML 로 CacheManager 를 만든다.
	 */
	public static void initialize(ApplicationContainer container, DataSource ds) throws Exception {
		BxmLoadCacheConfig.loadConfig(ds);
		// The XML is converted to UTF-8 bytes so the CacheManager can parse it from a stream;
		// useCache is set only after both loadConfig and this parse succeed, so a failure leaves
		// the flag at its previous value.
		cacheManager = new CacheManager(new ByteArrayInputStream(
				BxmLoadCacheConfig.getCacheConfig().getBytes(StandardCharsets.UTF_8)));
		useCache = true;
	}

	/**
	 * 설정을 검증하고 INIT_LOAD_YN 이 'Y' 인 cache 를 적재한 뒤 MBean 을 등록한다.
	 */
	public static void startManagement() throws Exception {
		BxmCacheValidator.validateConfig(cacheManager);

		List<String> initNames = new ArrayList<String>();
		for (BxmCacheConfig config : BxmLoadCacheConfig.getCacheConfigMap().values()) {
			// Only an exact "Y" selects a cache; "y", null or any other value leaves it for a
			// later explicit load.
			if ("Y".equals(config.getInitLoadYn())) {
				initNames.add(config.getCacheName());
			}
		}
		// Failures for each cache are logged inside load and do not propagate, so one bad table
		// does not stop the MBean registration below.
		load(initNames.toArray(new String[0]));

		new BxmCacheMBeanManager().initialize();
	}

	public static void destroy() {
		if (cacheManager != null) {
			cacheManager.shutdown();
			// Clearing the field makes getCache return null instead of reaching a shut-down
			// manager, and it makes a second destroy do nothing.
			cacheManager = null;
		}
	}

	public static Cache getCache(String cacheName) {
		return cacheManager == null ? null : cacheManager.getCache(cacheName);
	}

	public static void registerBxmCache(String cacheName, BxmCache<?, ?> bxmCache) {
		bxmCacheMap.put(cacheName, bxmCache);
	}

	public static BxmCache<?, ?> getBxmCache(String cacheName) {
		return bxmCacheMap.get(cacheName);
	}

	/**
	 * 이름마다 테이블을 다시 읽어 cache 에 넣는다. 적재하지 못한 cache 는 로그만 남기고 다음으로 넘어간다.
	 */
	public static void load(String[] cacheNames) {
		// An empty array does nothing; a failed cache is logged and the loop moves on to the next
		// name.
		for (String cacheName : cacheNames) {
			try {
				int count = loadCache(cacheName);
				logger.info("cache [{}] loaded [{}] rows.", cacheName, count);
			} catch (CannotCreateCacheDataException e) {
				logger.error(e.getMessage(), e);
			}
		}
	}

	/**
	 * Returns the number of distinct keys stored, not the number of rows read: if two rows build
	 * the same key string, the later row replaces the earlier one in the HashMap.
	 */
	private static int loadCache(String cacheName) throws CannotCreateCacheDataException {
		BxmCacheConfig config = BxmLoadCacheConfig.getCacheConfigMap().get(cacheName);
		Cache cache = getCache(cacheName);
		if (config == null || cache == null) {
			throw new CannotCreateCacheDataException("cacheNm : " + cacheName + " is not configured.");
		}

		// The table name and the SELECT_CNDT text are appended verbatim, so the condition must be
		// valid SQL; for example, table TC with condition C3 = 'x' appends "TC WHERE C3 = 'x'".
		String sql = BxmCacheConstants.BASIC_QUERY + config.getTableName();
		if (config.getSelectCndt() != null) {
			sql += " WHERE " + config.getSelectCndt();
		}

		Connection con = null;
		PreparedStatement pstmt = null;
		ResultSet rset = null;
		try {
			con = BxmLoadCacheConfig.getDataSource().getConnection();

			// primary key 컬럼을 KEY_SEQ 순서로 모은다.
			Map<Short, String> pkColumns = new TreeMap<Short, String>();
			ResultSet pkSet = con.getMetaData().getPrimaryKeys(null, null, config.getTableName());
			while (pkSet.next()) {
				pkColumns.put(pkSet.getShort("KEY_SEQ"), pkSet.getString("COLUMN_NAME"));
			}
			pkSet.close();

			pstmt = con.prepareStatement(sql);
			rset = pstmt.executeQuery();
			int numOfColumn = rset.getMetaData().getColumnCount();

			// The DTO is instantiated once only to read its field list; fields are matched to
			// result columns by position, so field i receives column i + 1, because JDBC columns
			// are 1-based.
			Class<?> dtoClass = Class.forName(config.getDtoNm());
			List<String> fieldNames = ((FieldInfo) dtoClass.getDeclaredConstructor().newInstance()).getFieldNames();
			// If this check throws, the put below is skipped and the cache keeps its earlier
			// contents. The T3 table in the tests shows this: its three columns do not fit the
			// four-field DTO.
			BxmCacheValidator.validateOmmType(fieldNames, numOfColumn, cacheName);

			Map<String, Object> rows = new HashMap<String, Object>();
			while (rset.next()) {
				IOmmObject omm = (IOmmObject) dtoClass.getDeclaredConstructor().newInstance();
				for (int i = 0; i < numOfColumn; i++) {
					omm.set(fieldNames.get(i), rset.getObject(i + 1));
				}

				StringBuilder key = new StringBuilder();
				for (String pkColumn : pkColumns.values()) {
					if (key.length() > 0) {
						key.append(BxmCacheConstant.PK_KEY_DELIMITER);
					}
					// The value is read by column name; a null key column appends the text "null".
					key.append(rset.getString(pkColumn));
				}
				rows.put(key.toString(), omm);
			}

			// The map is built in full before this single put replaces any earlier Element under
			// the table name, so readers see either the old map or the new one, never one that is
			// only partly filled.
			cache.put(new Element(config.getTableName(), rows));
			return rows.size();
		} catch (CannotCreateCacheDataException e) {
			throw e;
		} catch (Exception e) {
			throw new CannotCreateCacheDataException("cacheNm : " + cacheName + " load failed.", e);
		} finally {
			// Each close has its own try, so a failing close on the result set or the statement
			// does not stop the connection from being closed.
			if (rset != null) { try { rset.close(); } catch(Exception ignored) {} }
			if (pstmt != null) {  try { pstmt.close(); } catch(Exception ignored) {} }
			if (con != null) {  try { con.close(); } catch(Exception ignored) {} }
		}
	}

	public static void remove(String[] cacheNames) {
		for (String cacheName : cacheNames) {
			Cache cache = getCache(cacheName);
			if (cache != null) {
				// removeAll empties the cache but leaves it configured, so countNumberOfLoads then
				// returns 0 and a later load refills it; names with no cache are skipped without
				// any error.
				cache.removeAll();
			}
		}
	}

	/**
	 * cache 에 적재된 row 수. cache 나 table element 가 없으면 0.
	 */
	public static int countNumberOfLoads(String cacheName) {
		Cache cache = getCache(cacheName);
		BxmCacheConfig config = BxmLoadCacheConfig.getCacheConfigMap().get(cacheName);
		Element element = (cache == null || config == null) ? null : cache.get(config.getTableName());
		// The cast relies on the element having been stored by loadCache; for example, after T4
		// loads three rows this returns 3.
		return element == null ? 0 : ((Map<?, ?>) element.getObjectValue()).size();
	}
}
