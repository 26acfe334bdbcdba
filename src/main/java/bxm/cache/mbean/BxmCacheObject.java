/*
 * Carries out the per-name cache operations of IBxmCacheObject. Each one looks the name up in the
 * BxmCacheManager registry and delegates to that BxmCache; a name that is not registered throws a
 * plain Exception that names the cache. Keys and values are cast to Serializable before
 * delegation, so an argument that is not serializable fails with a ClassCastException.
 */
package bxm.cache.mbean;

import bxm.cache.manager.BxmCache;
import bxm.cache.manager.BxmCacheManager;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * BXM CACHE 프레임워크 IBxmCacheObject 구현클래스.
 * BxmCacheManager 에 cacheName 으로 등록된 BxmCache 에 각 operation 을 수행한다.
 */
@SuppressWarnings({"rawtypes", "unchecked"})
public class BxmCacheObject implements IBxmCacheObject {

	private static final long serialVersionUID = 1L;

	private BxmCache getBxmCache(String cacheName) throws Exception {
		BxmCache bxmCache = BxmCacheManager.getBxmCache(cacheName);
		if (bxmCache == null) {
			throw new Exception("cache [" + cacheName + "] is not registered.");
		}
		return bxmCache;
	}

	@Override
	public void setValidState(String cacheName, boolean validState) throws Exception {
		getBxmCache(cacheName).setValidState(validState);
	}

	@Override
	public boolean isValidState(String cacheName) throws Exception {
		return getBxmCache(cacheName).isValidState();
	}

	@Override
	public void removeAll(String cacheName) throws Exception {
		getBxmCache(cacheName).removeAll();
	}

	@Override
	public void load(String cacheName) throws Exception {
		getBxmCache(cacheName).load();
	}

	@Override
	public void reload(String cacheName) throws Exception {
		// These are two separate lookups and calls; if load throws after removeAll has succeeded,
		// nothing restores the removed entries.
		removeAll(cacheName);
		load(cacheName);
	}

	@Override
	public <K, V> Map<K, V> getAll(String cacheName) throws Exception {
		BxmCache bxmCache = getBxmCache(cacheName);
		// The result is a new HashMap filled by one get per key from getKeyAll, so adding or
		// removing entries in it does not change the cache.
		Map<K, V> ret = new HashMap<K, V>();
		for (Object key : bxmCache.getKeyAll()) {
			ret.put((K) key, (V) bxmCache.get((Serializable) key));
		}
		return ret;
	}

	@Override
	public <K> List<K> getKeys(String cacheName) throws Exception {
		// The keys are copied into a new ArrayList, so callers get a List whatever collection
		// getKeyAll returns.
		return new ArrayList<K>(getBxmCache(cacheName).getKeyAll());
	}

	@Override
	public <K, V> void put(String cacheName, K key, V value) throws Exception {
		getBxmCache(cacheName).put((Serializable) key, (Serializable) value);
	}

	@Override
	public <K, V> V get(String cacheName, K key) throws Exception {
		return (V) getBxmCache(cacheName).get((Serializable) key);
	}

	@Override
	public <K> void remove(String cacheName, K key) throws Exception {
		getBxmCache(cacheName).remove((Serializable) key);
	}
}
