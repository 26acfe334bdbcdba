/*
 * Reads cache definitions from the BXM_CACHE table through a DataSource, keeps them in static
 * fields shared by every caller, and assembles one XML cache configuration from a header, a
 * default cache element, each row's fragment and a closing tag. loadConfig must run first: it sets
 * the use flag, and until a load has succeeded getCacheServerInfo and getCacheServerList return
 * null without touching the database. Those two read BXM_CACHE_RUNTIME_INFO, either the entry for
 * this host and a given container or every entry. Each loadConfig call replaces the map and the
 * XML string. getLocalServerInfo separately picks a site-local address from the network
 * interfaces.
 */
package bxm.cache.config;

import bxm.cache.BxmCacheDef;
import bxm.cache.manager.BxmCacheServerInfo;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.sql.DataSource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class BxmLoadCacheConfig
{	
	static final Logger logger = LoggerFactory.getLogger(BxmLoadCacheConfig.class);
	
	//C 캐시설정 테이블명
	private static final String TABLE_CACHE_CONFIG = "BXM_CACHE";	
	private static final String TABLE_CACHE_RUNTIME_INFO = "BXM_CACHE_RUNTIME_INFO";
	//캐시 설정 XML 의 기본설정값
	private static final String EHCACHE_DEFAULT_CACHE_CONFIG_VALUE = "<defaultCache maxElementsInMemory=\"10000\" eternal=\"false\" overflowToDisk=\"false\" memoryStoreEvictionPolicy=\"LRU\" />";
	//C 캐시 XML 의 Header Tag
	private static final String EHCACHE_CONFIG_HEADER = "<ehcache xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" updateCheck=\"false\" monitoring=\"autodetect\" name=\""+ BxmCacheDef.BXM_CACHE_MANAGER_NAME +"\" >";
	//C 캐시 XML 의 Tail Tag
	private static final String EHCACHE_CONFIG_TAIL = "</ehcache>";
	//C 캐시 테이블 Schema
	private static final String SQL_LOAD_CACHE_CONFIG = "SELECT CACHE_NM, TABLE_NM, BXM_APP_ID,  DTO_NM,  CACHE_CONFIG, SELECT_CNDT, INIT_LOAD_YN, USE_YN  FROM BXM_CACHE WHERE USE_YN = 'Y'";
	//C 캐시 RUNTIME 설정 테이블 SCHEMA
	private static final String SQL_LOAD_CACHE_RUNTIME_LIST = "SELECT HOST_NM, CONTAINER_NM, CONN_URL, CONN_CONTEXT FROM "+ TABLE_CACHE_RUNTIME_INFO;	
	/**
	 * Its two placeholders are bound in getCacheServerInfo, host name first and container name
	 * second.
	 */
	private static final String SQL_LOAD_CACHE_RUNTIME = "SELECT HOST_NM, CONTAINER_NM, CONN_URL, CONN_CONTEXT FROM "+ TABLE_CACHE_RUNTIME_INFO + " WHERE HOST_NM = ? AND CONTAINER_NM = ?";

	//JDBC 로 설정된경우 ds 설정함
	private static boolean use = false;
	/**
	 * Set from the last loadConfig call; the two runtime lookups use their own DataSource argument
	 * instead of this field.
	 */
	private static DataSource ds = null;
	/**
	 * Empty after cacheConfigInit and replaced by the full XML only when loadConfig reaches its
	 * end, so a failed load leaves it empty.
	 */
	private static String cacheConfig; //C 캐시 설정 Header Tag + Default Config + Instance Config + Tail Tag 
	/**
	 * cacheConfigInit sets this and the next three fields to empty strings, and no other method in
	 * this class assigns them.
	 */
	private static String cacheUrl; 
	private static String cacheContext;
	private static String cacheUsername;
	private static String cachePassword;
	/**
	 * Keyed by CACHE_NM; null until the first loadConfig, then a new HashMap on each call, and the
	 * getter hands out that map itself.
	 */
	private static Map<String, BxmCacheConfig> cacheConfigMap; 
	
	/**
	 * True only when the latest loadConfig call finished without an exception.
	 */
	public static boolean isUse() {
		return use;
	}
	public static DataSource getDataSource() {
		return ds;
	}
	public static String getCacheConfig() {
		return cacheConfig;
	}
	public static Map<String, BxmCacheConfig> getCacheConfigMap() {
		return cacheConfigMap;
	}
	public static String getCacheUrl() {
		return cacheUrl;
	}
	public static String getCacheContext() {
		return cacheContext;
	}
	public static String getCacheUsername() {
		return cacheUsername;
	}
	public static String getCachePassword() {
		return cachePassword;
	}

	/**
	 * Clears the flag first, so that a load failing at any later step leaves use false; the map is
	 * not touched here because loadConfig creates a new one.
	 */
	private static void cacheConfigInit(DataSource ds) {
		use = false;
		BxmLoadCacheConfig.ds = ds;
		cacheConfig = "";
		cacheUrl = "";
		cacheContext = "";
		cacheUsername = "";
		cachePassword = "";
	}

	public static void loadConfig(DataSource ds) throws Exception {
		Connection con = null;
        PreparedStatement pstmt = null;
        ResultSet rset = null;

        try {
        	// Reset runs before the connection is opened, so a connection failure still leaves
        	// empty strings rather than values from an earlier load.
        	cacheConfigInit(ds);
        	
        	// This local shadows the static field of the same name, which is why the XML is
        	// assigned through the class name further down.
        	BxmCacheConfig cacheConfig = null;
        	
        	cacheConfigMap = new HashMap<String, BxmCacheConfig>() ;
        	
            con = ds.getConnection();
            if (logger.isDebugEnabled()) {
                logger.debug("cache config load[{}]!", SQL_LOAD_CACHE_CONFIG);
            }
            pstmt = con.prepareStatement(SQL_LOAD_CACHE_CONFIG);
            
            rset = pstmt.executeQuery();
            while(rset.next()) {                            	
            	cacheConfig = new BxmCacheConfig();
            	
            	cacheConfig.setCacheName(rset.getString("CACHE_NM"));
            	cacheConfig.setTableName(rset.getString("TABLE_NM"));
            	cacheConfig.setBxmAppId(rset.getString("BXM_APP_ID"));
            	cacheConfig.setDtoNm(rset.getString("DTO_NM"));
            	cacheConfig.setCacheConfig(rset.getString("CACHE_CONFIG"));
            	cacheConfig.setSelectCndt(rset.getString("SELECT_CNDT"));
            	cacheConfig.setInitLoadYn(rset.getString("INIT_LOAD_YN"));
            	cacheConfig.setUseYn(rset.getString("USE_YN"));
            	
            	// HashMap.put replaces an existing entry, so with duplicate CACHE_NM values only
            	// the last row read survives.
            	cacheConfigMap.put(cacheConfig.getCacheName(), cacheConfig);
            }            

            // Built only after every row is in the map, because getEhcacheConfiguration iterates
            // cacheConfigMap.
            BxmLoadCacheConfig.cacheConfig = getEhcacheConfiguration();
            // Set last, after the XML exists, so use=true implies both the map and the XML string
            // are ready.
            use = true;
        } catch (Exception e) {
        	logger.error("load cache config error!", e);
        	// The original exception is rethrown after logging, and use stays false from
        	// cacheConfigInit.
        	throw e;
        } finally {
            // Each close sits in its own try so a failure closing one resource does not skip the
            // others; order is result set, statement, connection.
            if (rset != null) { try { rset.close(); } catch(Exception ignored) {} }
            if (pstmt != null) {  try { pstmt.close(); } catch(Exception ignored) {} }
            if (con != null) {  try { con.close(); } catch(Exception ignored) {} }
        }
	}

	/**
	 * Returns null when no load has succeeded or when no row matches; otherwise the first matching
	 * row. Database errors are logged and rethrown.
	 */
	public static BxmCacheServerInfo getCacheServerInfo(DataSource ds, String containerName) throws Exception {
		BxmCacheServerInfo ret = null;
		
		Connection con = null;
        PreparedStatement pstmt = null;
        ResultSet rset = null;

        if (!use) {
			return ret;
		}
        try {
            con = ds.getConnection();
            if (logger.isDebugEnabled()) {
                logger.debug("cache server list load[{}/{}]!", SQL_LOAD_CACHE_RUNTIME, containerName);
            }
            pstmt = con.prepareStatement(SQL_LOAD_CACHE_RUNTIME);

            // Matches on the machine's host name as InetAddress reports it, so a row stored as
            // app01 is found only when getHostName returns exactly app01.
            pstmt.setString(1, InetAddress.getLocalHost().getHostName());
            pstmt.setString(2, containerName);
            
            rset = pstmt.executeQuery();
            // Only the first matching row is read; any further matches are ignored.
            if(rset.next()) {
            	BxmCacheServerInfo svrInfo = new BxmCacheServerInfo();
            	// CONTAINER_NM is stored in the cacheName property of the server info.
            	svrInfo.setCacheName(rset.getString("CONTAINER_NM"));
            	svrInfo.setConnUrl(rset.getString("CONN_URL"));
            	svrInfo.setConnContext(rset.getString("CONN_CONTEXT"));    
            	
            	if (logger.isDebugEnabled()) {
            		logger.debug("svr info:[{}]", svrInfo);
            	}            	
            	ret = svrInfo;
            }else {
            	logger.warn("server info not exist[{}]!", containerName);
            	logger.warn("cache will not be used[{}]!", containerName);
            }

        } catch (Exception e) {
        	logger.error("load cache config error[{}]!", containerName, e);
        	throw e;
        } finally {
            if (rset != null) { try { rset.close(); } catch(Exception ignored) {} }
            if (pstmt != null) {  try { pstmt.close(); } catch(Exception ignored) {} }
            if (con != null) {  try { con.close(); } catch(Exception ignored) {} }
        }
		return ret;
	}
	
	/**
	 * Reads every row of the runtime table with no host or container filter.
	 */
	public static List<BxmCacheServerInfo> getCacheServerList(DataSource ds) throws Exception {
		List<BxmCacheServerInfo> ret = null;
		
		Connection con = null;
        PreparedStatement pstmt = null;
        ResultSet rset = null;

        if (!use) {
			return ret;
		}
        try {
            con = ds.getConnection();
            if (logger.isDebugEnabled()) {
                logger.debug("cache server list load[{}]!", SQL_LOAD_CACHE_RUNTIME_LIST);
            }
            pstmt = con.prepareStatement(SQL_LOAD_CACHE_RUNTIME_LIST);
            
            rset = pstmt.executeQuery();
            while(rset.next()) {
            	BxmCacheServerInfo svrInfo = new BxmCacheServerInfo();
            	svrInfo.setCacheName(rset.getString("CONTAINER_NM"));
            	svrInfo.setConnUrl(rset.getString("CONN_URL"));
            	svrInfo.setConnContext(rset.getString("CONN_CONTEXT"));             	
            	// The list is created on the first row, so an empty table yields null rather than
            	// an empty list and callers must check for null.
            	ret = ret != null ? ret : new ArrayList<BxmCacheServerInfo>();
            	ret.add(svrInfo);
            	
            	if (logger.isDebugEnabled()) {
            		logger.debug("svr info:[{}]", svrInfo);
            	}
            }

        } catch (Exception e) {
        	logger.error("load cache config error!", e);
        	throw e;
        } finally {
            if (rset != null) { try { rset.close(); } catch(Exception ignored) {} }
            if (pstmt != null) {  try { pstmt.close(); } catch(Exception ignored) {} }
            if (con != null) {  try { con.close(); } catch(Exception ignored) {} }
        }
		return ret;
	}
	
	/**
	 * Server 연결 설정에 필요한  IP 주소를 구한다.
	 * 
	 * @return loopback, link-local 이 아닌 첫번째 site-local 주소, 없거나 오류시 null
	 */
    public static InetAddress getLocalServerInfo() {
        try {
            Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces();
		    while (en.hasMoreElements()) {
		        NetworkInterface intf = en.nextElement();
		        for (Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses(); enumIpAddr.hasMoreElements();) {
			        InetAddress inetAddress = enumIpAddr.nextElement();
			        if (!inetAddress.isLoopbackAddress() && !inetAddress.isLinkLocalAddress() && inetAddress.isSiteLocalAddress()) {
			            return inetAddress;
			        }
		        }
		    }
        } catch (Exception ex) {
        	// Any exception while listing interfaces gives null, the same result as finding no
        	// suitable address.
        	return null;
        }
    	
    	return null;
    }
    
	/**
	 * Output is header, newline, default cache, then each non-null row fragment preceded by a
	 * newline, then the closing tag with no newline before it; HashMap order means the cache
	 * elements' order is not fixed between loads.
	 */
	private static String getEhcacheConfiguration(){
		StringBuilder sb = new StringBuilder();
		sb.append(EHCACHE_CONFIG_HEADER);
		sb.append("\n");
		sb.append(EHCACHE_DEFAULT_CACHE_CONFIG_VALUE);
		
		for(String key : cacheConfigMap.keySet()){
			// Rows whose CACHE_CONFIG is null add no XML but remain in the map.
			if ( cacheConfigMap.get(key).getCacheConfig() != null )
				sb.append("\n").append(cacheConfigMap.get(key).getCacheConfig());
		}	
		sb.append(EHCACHE_CONFIG_TAIL);
		return sb.toString();
	}
}
