package bxm.cache.mbean;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

/**
 * BXM CACHE 프레임워크 IBxmCacheObject 인터페이스
 */
public interface IBxmCacheObject extends Serializable {
	/**
	 * Every operation takes the cache name first, so one implementation can hold several named
	 * caches.
	 */
	public void setValidState(String cacheName, boolean validState) throws Exception;
	
	/**
	 * BxmCacheSyncCall sets this state on every server at once, but reads it from a single
	 * container.
	 */
	public boolean isValidState(String cacheName) throws Exception;	
	
	/**
	 * cache 되어진 데이터를 clear 시킨다
	 * @param cacheName 캐쉬명
	 */
	public void removeAll(String cacheName) throws Exception;
	
	/**
	 * init할 대상 개체들을 load 한다
	 * @param cacheName 캐쉬명
	 */
	public void load(String cacheName) throws Exception;
	
	/**
	 * cache할 대상을 clear 후 다시 load 한다
	 * @param cacheName 캐쉬명
	 */
	public void reload(String cacheName) throws Exception;
	
	/**
	 * 저장 된 모든 Data를 얻는다.
	 * @param cacheName 캐쉬명
	 */
	public <K, V> Map<K, V> getAll(String cacheName) throws Exception;
	
	/**
	 * Cache에 저장된 Data의 Key를 얻는다.
	 * @param cacheName 캐쉬명
	 */
	public <K> List<K> getKeys(String cacheName) throws Exception;
	
	/**
	 * 저장할 데이터의 Primary Key와 Value를 Map에 저장한다
	 * @param cacheName 캐쉬명
	 * @param key 키
	 * @param value 벨류
	 */
	public <K, V> void put(String cacheName, K key, V value) throws Exception;	
	
	/**
	 * Primary Key값을 이용하여 Map에서 Value를 얻는다.
	 * @param cacheName 캐쉬명
	 */
	public <K, V> V get(String cacheName, K key) throws Exception;
	
	/**
	 * Primary Key값을 이용하여 Map에서 값을 삭제
	 * @param cacheName 캐쉬명
	 */
	public <K> void remove(String cacheName, K key) throws Exception;
}
