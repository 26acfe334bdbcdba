/*
 * Wraps a named Ehcache for typed key/value storage behind a gate of three conditions: useYN read
 * from BxmLoadCacheConfig, a non-null cache obtained from BxmCacheManager, and validState.
 * Construction looks up the cache by name and registers this wrapper with the manager. Subclasses
 * fill the cache by implementing loadInner, which load() runs with validState cleared. Meanwhile
 * public readers see null or 0, while the subclass writes through the protected overloads that
 * take an explicit flag. Each operation except removeAll checks all three conditions and becomes a
 * no-op, null or 0 when any fails.
 */
package bxm.cache.manager;

import bxm.cache.config.BxmLoadCacheConfig;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import javax.sql.DataSource;

import net.sf.ehcache.Ehcache;
import net.sf.ehcache.Element;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * cache 데이터 등록, 조회등 cache 처리를 위한 공통 class
 */
public abstract class BxmCache<T extends Serializable, U extends Serializable>
        implements Serializable {

    private static final long serialVersionUID = -6730145574046675739L;
    /**
     * Built from getClass(), so log lines carry the concrete subclass name.
     */
    final Logger logger = LoggerFactory.getLogger(getClass());


    /**
     * cache name
     */
    private String name;
    /**
     * Remains null when caching is off or the manager returns nothing, and every operation checks
     * it.
     */
    private Ehcache cache = null;
    private boolean useYN; // cache_use_yn.
    private boolean validState = false; // cache valid state. default false


    protected BxmCache(String name) {
        this.name = name;

        useYN = BxmLoadCacheConfig.isUse();

        // When caching is disabled, cache stays null and validState stays false, so the instance
        // never stores anything.
        if (useYN) {
            try {
                cache = BxmCacheManager.getCache(name);
                if (logger.isDebugEnabled())
                    logger.debug("cache get[{}/{}]", name, cache);

                if (cache != null) {
                    if (logger.isDebugEnabled())
                        logger.debug("cache not registered and registering [{}/{}]", name, this);
                    // Registration happens only when the manager actually returned a cache.
                    BxmCacheManager.registerBxmCache(name, this);
                }
            } catch (Exception e) {
                logger.error("cache create error!", e);
            }
            // Set even if the lookup threw or returned null; the cache != null check still keeps
            // the gate closed in that case.
            validState = true;
        }
    }

    /**
     * load data from datasource
     */
    protected abstract boolean loadInner();

    protected abstract boolean loadInner(DataSource ds);

    /**
     * Returns false without calling loadInner when the gate is closed. While loadInner runs,
     * public get, put and getSize see validState false and behave as if the cache were empty.
     */
    public boolean load() {
        boolean ret = false;
        if (useYN && cache != null && validState) {
            validState = false;
            ret = loadInner();
            validState = true;
        }
        return ret;
    }

    public boolean load(DataSource ds) {
        boolean ret = false;
        if (useYN && cache != null && validState) {
            validState = false;
            ret = loadInner(ds);
            validState = true;
        }
        return ret;
    }

    /**
     * Uses the current flag, so a put made during a reload is dropped.
     */
    public void put(T key, U value) {
        put(key, value, validState);
    }

    /**
     * The parameter shadows the field; subclasses pass true to write during load(). Each call logs
     * the three gate values at info level.
     */
    protected void put(T key, U value, boolean validState) {

        logger.info("useYN : [{}]", useYN);
        logger.info("cache : [{}]", cache);
        logger.info("validState : [{}]", validState);

        if (useYN && cache != null && validState) {
            Element element = new Element(key, value);
            cache.put(element);
        }
    }

    public U get(T key) {
        return get(key, validState);
    }

    protected U get(T key, boolean validState) {

        if (useYN && cache != null && validState) {
            Element element = cache.get(key);
            // Returns null both when the gate is closed and when the key is absent.
            return (U) (element == null ? null : element.getObjectValue());
        }

        return null;
    }

    public List<T> getKeyAll() {
        return getKeyAll(validState);
    }

    protected List<T> getKeyAll(boolean validState) {
        if (useYN && cache != null && validState) {
            // Returns null rather than an empty list when the gate is closed, so callers must
            // check for null.
            return cache.getKeys();
        }

        return null;
    }

    public List<U> getValueAll() {
        return getValueAll(validState);
    }

    protected List<U> getValueAll(boolean validState) {
        if (useYN && cache != null && validState) {
            List<U> ret = new ArrayList<U>();

            // Performs one lookup per key. A key that disappears between getKeys and get adds a
            // null, so the result stays as long as the key list.
            for (T t : (List<T>) cache.getKeys()) {
                Element element = cache.get(t);
                ret.add((U) (element == null ? null : element.getObjectValue()));
            }

            return ret;
        }

        return null;
    }

    /**
     * Ignores validState, so the cache can be cleared even in the middle of a reload.
     */
    public void removeAll() {
        if (useYN && cache != null) {
            cache.removeAll();
        }
    }

    public void remove(T keyObj) {
        remove(keyObj, validState);
    }

    protected void remove(T keyObj, boolean validState) {
        if (useYN && cache != null && validState) {
            cache.remove(keyObj);
        }
    }

    public int getSize() {
        return getSize(validState);
    }

    /**
     * A closed gate and an empty cache both give 0.
     */
    protected int getSize(boolean validState) {
        int ret = 0;

        if (useYN && cache != null && validState) {
            ret = cache.getSize();
        }

        return ret;
    }

    public boolean isUseYN() {
        return useYN;
    }

    /**
     * Enabling while no cache is held repeats the constructor's lookup and registration. Disabling
     * only clears the flag and leaves cache and validState as they were.
     */
    public void setUseYN(boolean useYN) {
        if (useYN && cache == null) {
            try {
                cache = BxmCacheManager.getCache(name);
                if (logger.isDebugEnabled())
                    logger.debug("cache get[{}/{}]", name, cache);

                if (cache != null) {
                    if (logger.isDebugEnabled())
                        logger.debug("cache not registered and registered[{}/{}]", name, this);
                    BxmCacheManager.registerBxmCache(name, this);
                }
            } catch (Exception e) {
                logger.error("cache create error!", e);
            }
            validState = true;
        }

        this.useYN = useYN;
    }

    /**
     * Reports false whenever caching is off or no cache is held, whatever the field holds.
     */
    public boolean isValidState() {
        boolean ret = false;

        if (useYN && cache != null) {
            ret = validState;
        }

        return ret;
    }

    /**
     * Ignored when caching is off or no cache is held.
     */
    public void setValidState(boolean validState) {
        if (useYN && cache != null) {
            this.validState = validState;
        }
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("BxmCache [\nname=" + this.name);
        sb.append(", useYN" + this.useYN);
        sb.append(", validState" + this.validState);
        // With the gate closed, getKeyAll returns null and only the header is written. For
        // example, name X with useYN true and validState false gives "BxmCache [\nname=X,
        // useYNtrue, validStatefalse\n]".
        List<T> all = getKeyAll();
        if (null != all) {
            for (T key : all) {
                sb.append("\n[key:\n");
                sb.append(key.toString());
                sb.append("\n]\n[value:\n");
                sb.append(get(key).toString());
                sb.append("\n]");
            }
        }
        sb.append("\n]");
        return sb.toString();
    }



}
