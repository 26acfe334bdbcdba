package bxm.cache.sync;

import bxm.cache.config.BxmLoadCacheConfig;
import bxm.cache.manager.BxmCacheServerInfo;
import bxm.cache.mbean.IBxmCacheObject;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.management.MBeanServerConnection;
import javax.management.ObjectName;
import javax.management.remote.JMXConnector;
import javax.management.remote.JMXConnectorFactory;
import javax.management.remote.JMXServiceURL;
import javax.sql.DataSource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * BXM CACHE와 다중서버 동기화를 위한 JVM간 통신 API
 * <p>
 * <b>주요기능</b>
 * <ul>
 * <li>BXM CACHE와 다중서버 동기화를 위한 JVM 간 통신 API  제공 </li>
 * </ul>
 */
public class BxmCacheSyncCall {
	static final Logger logger = LoggerFactory.getLogger(BxmCacheSyncCall.class);
	/**
	 * Polling interval in milliseconds between checks of whether all worker threads have ended.
	 */
	private static final long THREAD_CHECK_TIME = 10;
	/**
	 * Time limit in milliseconds for one broadcast to every server.
	 */
	private static final long MAX_TIME_OUT = 30000;
	
	/**
	 * One thread per target server. The constructor starts it, so callers must not call start()
	 * again, or Thread throws IllegalThreadStateException.
	 */
	static class InnerInvoke extends Thread{
		private BxmCacheServerInfo serverInfo;
		private String operationName;
		private Object[] params;
		private boolean runOk = false;
		private long stTime;
		
		public BxmCacheServerInfo getServerInfo() {
			return serverInfo;
		}
		public boolean isRunOk() {
			return runOk;
		}
		public long getStTime() {
			return stTime;
		}
		
		public boolean checkTimeOut(){
			boolean ret = false;
			long elapse = System.currentTimeMillis() - stTime;
			
			return ret;
		}
		
		public InnerInvoke(BxmCacheServerInfo serverInfo,
				String operationName, Object[] params) {
			super();
			this.serverInfo = serverInfo;
			this.operationName = operationName;
			this.params = params;
			
			runOk = false;
			// The start time is taken before start(), so elapsed time covers the whole remote
			// call.
			stTime = System.currentTimeMillis();
			// All fields are assigned above this line, so run() always sees them set.
			this.start();
		}
		
		@Override
		public void run(){
			try {
				BxmCacheSyncCall.runInnerInvoke(serverInfo, operationName, params);
				runOk = true;
			} catch (Exception e) {
			}
		}
	}
	
	/**
	 * Single-server call. Worker threads use it for the fan-out operations, and the per-container
	 * getters call it directly.
	 */
	private static Object runInnerInvoke(BxmCacheServerInfo serverInfo, String operationName, Object[] params) throws Exception {
		Object retObj = null;
		JMXConnector conn = null;
			try {
				if(logger.isDebugEnabled()){
					logger.debug("run inner invoke[{}/{}/{}]", serverInfo, operationName, params);
				}
				String[] signature = null;
				for(Method method : IBxmCacheObject.class.getMethods()) {
					if(method.getName().equals(operationName)) {
						signature = new String[method.getParameterCount()];
						for(int i = 0; i < signature.length; i++) {
							signature[i] = method.getParameterTypes()[i].getName();
						}
					}
				}
				conn = JMXConnectorFactory.connect(new JMXServiceURL(serverInfo.getConnUrl()));
				MBeanServerConnection mbsc = conn.getMBeanServerConnection();
				retObj = mbsc.invoke(new ObjectName(serverInfo.getConnContext()), operationName, params, signature);
				if(logger.isDebugEnabled()){
					logger.debug("run inner invoke[{}/{}/{}]", serverInfo, operationName, params);
				}
			} catch(Exception e) {
				logger.error("error!", e);
				throw e;
			} finally {
				try {
					if(conn != null) {
						conn.close();
					}
				} catch (Throwable e) {
					throw e;
				}
			}
		return retObj;
	}
	
	/**
	 * Sends one operation to every server from getCacheServerList, one thread each, then polls
	 * until all threads end or the time limit passes. With forceError false, the first failure to
	 * start a thread is rethrown, and threads already started keep running. With forceError true,
	 * it is logged as a warning and the remaining servers are still started.
	 */
	private static Object runInnerAllListInvoke(DataSource ds,
			String operationName,
			Object[] params,
			boolean forceError) throws Exception {
		Object retObj = null;
		boolean runNotComplete = true;
		long stTime = System.currentTimeMillis();
		boolean timeoutOccur = false;
		String timeoutContainerList = "";
		
		List<BxmCacheServerInfo> serverList = BxmLoadCacheConfig.getCacheServerList(ds);
		List<InnerInvoke> runAct = new ArrayList<InnerInvoke>();
		
		Exception err = null;
		
		for(BxmCacheServerInfo serverInfo : serverList) {
			try {
				runAct.add(new InnerInvoke(serverInfo, operationName, params));
			} catch(Exception e) {
				if(!forceError) {
					logger.error("runInnerAllListInvoke[{}/{}] error occur!", new Object[]{serverInfo, operationName}, e);
					throw e;
				} else {
					logger.warn("runInnerAllListInvoke[{}/{}] error occur!", new Object[]{serverInfo, operationName}, e);
					if(err == null) {
						err = e;
					}
				}
			}
		}
		
		// With an empty server list, no thread exists, the wait is skipped and the method returns
		// null.
		if(runAct.size() > 0 ) {
			while (runNotComplete) {
				// Each pass assumes all threads are done, and flips back on the first live thread
				// found.
				runNotComplete =  false;
				for(InnerInvoke innerInvoke : runAct) {
					if(innerInvoke.isAlive()) {
						runNotComplete =  true;
						break;
					}
				}
				
				if(runNotComplete) {
					// Sleeping before measuring keeps checks at least THREAD_CHECK_TIME
					// milliseconds apart.
					Thread.sleep(THREAD_CHECK_TIME);
					long elapseTime = System.currentTimeMillis() - stTime;
					if(logger.isDebugEnabled()) {
						logger.debug("runInnerAllListInvoke timeout check[{}]", elapseTime);
					}
					// On timeout, every thread still alive is interrupted. Interrupt only requests
					// a stop, so those threads may still be running when the exception below is
					// thrown.
					if(MAX_TIME_OUT < elapseTime) {
						logger.error("timeout occur[{}]", MAX_TIME_OUT);
						
						for(InnerInvoke innerInvoke : runAct) {
							if(innerInvoke.isAlive()) {
								innerInvoke.interrupt();
								logger.error("timeout occur thread[{}/{}]", MAX_TIME_OUT, innerInvoke.getServerInfo());
								timeoutContainerList += (timeoutContainerList.length() > 0 ? "," : "") + innerInvoke.getServerInfo().getCacheName();
								timeoutOccur = true;
							}
						}
						
						// Leaves the wait loop right after interrupting, without waiting for the
						// interrupted threads to end.
						break;
					}
				}
			}
		}
		
		// A thread that ended without runOk failed on its server. The first such server is
		// reported once every server has been tried.
		for(InnerInvoke innerInvoke : runAct) {
			if(err == null && !innerInvoke.isAlive() && !innerInvoke.isRunOk()) {
				err = new Exception(operationName + " failed[" + innerInvoke.getServerInfo() + "]!");
			}
		}
		
		if(err != null) {
			throw err;
		}
		
		// A timeout surfaces as a plain Exception carrying the operation name.
		if(timeoutOccur) {
			throw new Exception(operationName + " timeout[" + timeoutContainerList + "]!");
		}
		
		if(logger.isInfoEnabled()) {
			long elapseTime = System.currentTimeMillis() - stTime;
			logger.info("runInnerAllListInvoke end ok[{}]!", elapseTime);
		}
		
		// The fan-out returns no per-server result. retObj stays null, and the broadcast wrappers
		// ignore it.
		return retObj;
	}
	
	/**
	 * 캐시의 유효성 상태를 설정한다.
	 * @param cacheName 캐쉬명
	 * @param validState 유효성상태 : true - 유효함, false - 유효하지 않음
	 */
	public static void setValidState(String cacheName, boolean validState) throws Exception {
		// Overloads without a DataSource use the default one from BxmLoadCacheConfig.
		DataSource ds = BxmLoadCacheConfig.getDataSource();
		setValidState(ds, cacheName, validState);
	}
	
	/**
	 * 캐시의 유효성 상태를 설정한다.
	 * @param cacheName 캐쉬명
	 * @param validState 유효성상태 : true - 유효함, false - 유효하지 않음
	 */
	public static void setValidState(DataSource ds, String cacheName, boolean validState) throws Exception {
		// Parameter order must match the remote operation: cacheName, then validState, which is
		// boxed to Boolean here.
		Object[] param = new Object[]{cacheName, validState};
		// Every broadcast mutator passes forceError true, so one server whose thread fails to
		// start does not stop the others.
		runInnerAllListInvoke(ds, "setValidState", param, true);
	}	
	
	/**
	 * cache 되어진 데이터를 clear 시킨다
	 * @param cacheName 캐쉬명
	 */
	public static void removeAll(String cacheName) throws Exception {
		DataSource ds = BxmLoadCacheConfig.getDataSource();
		removeAll(ds, cacheName);
	}
	
	/**
	 * cache 되어진 데이터를 clear 시킨다
	 * @param cacheName 캐쉬명
	 */
	public static void removeAll(DataSource ds, String cacheName) throws Exception {
		Object[] param = new Object[]{cacheName};
		runInnerAllListInvoke(ds, "removeAll", param, true);
	}
	
	/**
	 * init할 대상 개체들을 load 한다
	 * @param cacheName 캐쉬명
	 */
	public static void load(String cacheName) throws Exception {
		DataSource ds = BxmLoadCacheConfig.getDataSource();
		load(ds, cacheName);
	}
	
	/**
	 * init할 대상 개체들을 load 한다
	 * @param cacheName 캐쉬명
	 */
	public static void load(DataSource ds, String cacheName) throws Exception {
		Object[] param = new Object[]{cacheName};
		runInnerAllListInvoke(ds, "load", param, true);
	}
	
	/**
	 * cache할 대상을 clear 후 다시 load 한다
	 * @param cacheName 캐쉬명
	 */
	public static void reload(String cacheName) throws Exception {
		DataSource ds = BxmLoadCacheConfig.getDataSource();
		reload(ds, cacheName);
	}
	
	/**
	 * cache할 대상을 clear 후 다시 load 한다
	 * @param cacheName 캐쉬명
	 */
	public static void reload(DataSource ds, String cacheName) throws Exception {
		Object[] param = new Object[]{cacheName};
		runInnerAllListInvoke(ds, "reload", param, true);
	}
	
	/**
	 * 저장할 데이터의 Primary Key와 Value를 Map에 저장한다
	 * @param cacheName 캐쉬명
	 * @param keyObj Key
	 * @param valueObj Value
	 */
	public static <K, V> void put(String cacheName, K keyObj, V valueObj) throws Exception {
		DataSource ds = BxmLoadCacheConfig.getDataSource();
		put(ds, cacheName, keyObj, valueObj);
	}
	
	/**
	 * 저장할 데이터의 Primary Key와 Value를 Map에 저장한다
	 * @param cacheName 캐쉬명
	 * @param keyObj Key
	 * @param valueObj Value
	 */
	public static <K, V> void put(DataSource ds, String cacheName, K keyObj, V valueObj) throws Exception {
		Object[] param = new Object[]{cacheName, keyObj, valueObj};
		runInnerAllListInvoke(ds, "put", param, true);
	}	
	
	/**
	 * Primary Key값을 이용하여 Map에서 값을 삭제
	 * @param cacheName 캐쉬명
	 * @param keyObj Key
	 */
	public static <K> void remove(String cacheName, K keyObj) throws Exception {
		DataSource ds = BxmLoadCacheConfig.getDataSource();
		remove(ds, cacheName, keyObj);
	}
	
	/**
	 * Primary Key값을 이용하여 Map에서 값을 삭제
	 * @param cacheName 캐쉬명
	 * @param keyObj Key
	 */
	public static <K> void remove(DataSource ds, String cacheName, K keyObj) throws Exception {
		Object[] param = new Object[]{cacheName, keyObj};
		runInnerAllListInvoke(ds, "remove", param, true);
	}
	
	/**
	 * 캐시의 유효성 상태를 반환한다.
	 * @param containerName 컨테이너명
	 * @param cacheName 캐쉬명
	 */
	public static boolean isValidState(String containerName, String cacheName) throws Exception {
		DataSource ds = BxmLoadCacheConfig.getDataSource();
		return isValidState(ds, containerName, cacheName);
	}
	
	/**
	 * 캐시의 유효성 상태를 반환한다.
	 * @param containerName 컨테이너명
	 * @param cacheName 캐쉬명
	 */
	public static boolean isValidState(DataSource ds, String containerName, String cacheName) throws Exception {
		// Reads go to the single server registered for this container name, not to every server as
		// writes do.
		BxmCacheServerInfo serverInfo = BxmLoadCacheConfig.getCacheServerInfo(ds, containerName);
		Object[] param = new Object[]{cacheName};
		return (Boolean)runInnerInvoke(serverInfo, "isValidState", param);
	}
	
	/**
	 * 저장 된 모든 Data를 얻는다.
	 * @param containerName 컨테이너명
	 * @param cacheName 캐쉬명
	 * @return Data들이 담긴 Map
	 */
	public static <K, V> Map<K, V> getAll(String containerName, String cacheName) throws Exception {
		DataSource ds = BxmLoadCacheConfig.getDataSource();
		return getAll(ds, containerName, cacheName);
	}
	
	/**
	 * 저장 된 모든 Data를 얻는다.
	 * @param containerName 컨테이너명
	 * @param cacheName 캐쉬명
	 * @return Data들이 담긴 Map
	 */
	@SuppressWarnings("unchecked")
	public static <K, V> Map<K, V> getAll(DataSource ds, String containerName, String cacheName) throws Exception {
		BxmCacheServerInfo serverInfo = BxmLoadCacheConfig.getCacheServerInfo(ds, containerName);
		Object[] param = new Object[]{cacheName};
		// The unchecked cast trusts the remote getAll to return a Map. A different type fails
		// later, at the caller's use.
		return (Map<K, V>)runInnerInvoke(serverInfo, "getAll", param);
	}
	
	/**
	 * Cache에 저장할 Data의 Key를 얻는다.
	 * @param containerName 컨테이너명
	 * @param cacheName 캐쉬명
	 * @return Data의 Key 리스트
	 */
	public static <K> List<K> getKeys(String containerName, String cacheName) throws Exception {
		DataSource ds = BxmLoadCacheConfig.getDataSource();
		return getKeys(ds, containerName, cacheName);
	}
	
	/**
	 * Cache에 저장할 Data의 Key를 얻는다.
	 * @param containerName 컨테이너명
	 * @param cacheName 캐쉬명
	 * @return Data의 Key 리스트
	 */
	@SuppressWarnings("unchecked")
	public static <K> List<K> getKeys(DataSource ds, String containerName, String cacheName) throws Exception {
		BxmCacheServerInfo serverInfo = BxmLoadCacheConfig.getCacheServerInfo(ds, containerName);
		Object[] param = new Object[]{cacheName};
		return (List<K>)runInnerInvoke(serverInfo, "getKeys", param);
	}	
	
	/**
	 * key값을 이용하여 Map에서 Value를 얻는다.
	 * @param containerName 컨테이너명
	 * @param cacheName 캐쉬명
	 * @param keyObj Key
	 * @return Value
	 */
	public static <K, V> V get(String containerName, String cacheName, K keyObj) throws Exception {
		DataSource ds = BxmLoadCacheConfig.getDataSource();
		return get(ds, containerName, cacheName, keyObj);
	}
	
	/**
	 * key값을 이용하여 Map에서 Value를 얻는다.
	 * @param containerName 컨테이너명
	 * @param cacheName 캐쉬명
	 * @param keyObj Key
	 * @return Value
	 */
	@SuppressWarnings("unchecked")
	public static <K, V> V get(DataSource ds, String containerName, String cacheName, K keyObj) throws Exception {
		BxmCacheServerInfo serverInfo = BxmLoadCacheConfig.getCacheServerInfo(ds, containerName);
		Object[] param = new Object[]{cacheName, keyObj};
		return (V)runInnerInvoke(serverInfo, "get", param);
	}

	
}
