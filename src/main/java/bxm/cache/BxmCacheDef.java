package bxm.cache;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Resolves the name of the running container: first from a JVM system property, then by asking
 * known application servers through reflection, so none of their classes are needed at compile
 * time.
 */
public class BxmCacheDef {

	/** 로거 */
	static final Logger logger = LoggerFactory.getLogger(BxmCacheDef.class);

	/* constants */
	public static final String BXM_CACHE_JVM_CONTAINER_NAME = "bxm.container.name"; 
	/**
	 * Also used as the name attribute of the ehcache root element that BxmLoadCacheConfig builds.
	 */
	public static final String BXM_CACHE_MANAGER_NAME = "BxmCacheManager"; 
	
	public static final String BXM_CACHE_UTIL_NAME = "BxmUtilCache"; 
	
	
	/**
	 * JVM 시스템 속성에서 "bxm.container.name" 속성값을 조회하여 반환한다.
	 * 
	 * @return jvm container name
	 * @see #BXM_CACHE_JVM_CONTAINER_NAME
	 */
	private static String getJvmContainerName() {
		// An explicit -Dbxm.container.name value is returned as given, with no check for an empty
		// string.
		return System.getProperty(BXM_CACHE_JVM_CONTAINER_NAME);
	}
	
	
	/**
	 * Jeus6 container name 조회.
	 * {@code jeus.server.enginecontainer.EngineContainer}에서 {@code getEngineContainerName()} 메쏘드를 실행한 결과값을 반환한다.
	 * 
	 * @return jeus6 container name
	 */
	private static String getJeus6ContainerName() {
		String retStr = null;
		Object result;
		
		if (logger.isDebugEnabled()) {			
			logger.debug("jeus6 container name lookup!");
		}
		
		// Any failure, including the server classes not being present, is swallowed and gives
		// null, which tells the caller to try the next source.
		try {			
			// The context class loader is used because the server's classes may not be visible to
			// the loader of this class.
			Class<?> clazz = Thread.currentThread().getContextClassLoader().loadClass("jeus.server.enginecontainer.EngineContainer");
			Field containerField = clazz.getDeclaredField("container");
			// get(null) only works for a static field; an instance field throws and the method
			// returns null.
			Object container = clazz.cast(containerField.get(null));
			
			Method lookupMethod = container.getClass().getDeclaredMethod("getEngineContainerName");			
			result = lookupMethod.invoke(container);
			
			if (result != null) {
				retStr = result.toString();
				
				if (logger.isDebugEnabled()) {			
					logger.debug("jeus6 container name:{}", retStr);
				}
			}
		} catch (Exception ex) {}

		return retStr;
	}
	
	
	/**
	 * Jeus7 container name 조회.
	 * {@code jeus.server.JeusEnvironment}에서 {@code getCurrentServerName()} 메쏘드를 실행한 결과값을 반환한다.
	 * 
	 * @return jeus7 container name
	 */
	private static String getJeus7ContainerName() {
		String retStr = null;
		
		if (logger.isDebugEnabled()) {			
			logger.debug("jeus7 container name lookup!");
		}
		
		try {
			Class<?> clazz = Thread.currentThread().getContextClassLoader().loadClass("jeus.server.JeusEnvironment");			
			// getMethod only finds public methods, including inherited ones.
			Method lookupMethod = clazz.getMethod("getCurrentServerName");
			
			if (lookupMethod != null) {
				Object oRet = lookupMethod.invoke(clazz);
				
				if (oRet != null) {
					retStr = oRet.toString();
					
					if (logger.isDebugEnabled()) {			
						logger.debug("jeus7 container name:{}", retStr);
					}
				}
			}
		} catch (Exception ex) {
			// 아무것도 하지 않는다.
		}
		
		return retStr;
	}
	
	
	/**
	 * Websphere container name 조회.
	 * {@code com.ibm.websphere.runtime.ServerName}에서 {@code getDisplayName()} 메쏘드를 실행한 결과값을 반환한다.
	 * 
	 * @return websphere container name
	 */
	private static String getWebsphereContainerName() {
		String retStr = null;
		
		if (logger.isDebugEnabled()) {			
			logger.debug("websphere container name lookup!");
		}
		
		try {
			Class<?> clazz = Thread.currentThread().getContextClassLoader().loadClass("com.ibm.websphere.runtime.ServerName");			
			Method lookupMethod = clazz.getMethod("getDisplayName");
			
			if (lookupMethod != null) {
				Object oRet = lookupMethod.invoke(clazz);
				
				if (oRet != null) {
					retStr = oRet.toString();
					
					if (logger.isDebugEnabled()) {			
						logger.debug("websphere container name:{}", retStr);
					}
				}
			}
		} catch (Exception ex) {}
		
		return retStr;
	}
	
	
	/**
	 * Weblogic container name 조회.
	 * System.getProperty() 메쏘드에서 "weblogic.Name" 속성값을 조회하여 반환한다.
	 * 
	 * @return weblogic container name
	 */
	private static String getWeblogicContainerName() {
		String retStr = null;
		
		if (logger.isDebugEnabled()) {			
			logger.debug("weblogic container name lookup!");
		}
		
		try {
			// A SecurityException from the property lookup is caught and gives null.
			retStr = System.getProperty("weblogic.Name");
			
			if (logger.isDebugEnabled()) {			
				logger.debug("weblogic container name:{}", retStr);
			}
		} catch (Exception ex) {}
		
		return retStr;
	}
	
	
	/**
	 * 현재 실행중인 컨테이너의 이름을 조회하는 메쏘드.
	 * 조회 대상은 JVM Property, Jeus6, Jeus7, WebSphere, WebLogic 대상이며 조회 순서는 위에 나열한 순서로 조회된다.
	 * 파라미터나 구현하고 있는 인터페이스가 없으며 반환값은 현제 실행중인 컨테이너 이름이다.
	 * 
	 * @return container name String
	 */
	public static String getContainerName() {		
		// The order matters: the first non-null result wins, so the JVM property overrides any
		// server detection. The result is null when every lookup fails.
		String ret = getJvmContainerName();
		
		if (ret == null) {
			ret = getJeus6ContainerName();
		}
		
		if (ret == null) {
			ret = getJeus7ContainerName();
		}
		
		if (ret == null) {
			ret = getWebsphereContainerName();
		}
		
		if (ret == null) {
			ret = getWeblogicContainerName();
		}

		return ret;
	}
	
	
	/**
	 * JVM 속성을 제외하고 Jeus6, Jeus7, WebSphere, WebLogic 순서로 컨테이너 이름을 조회한다.
	 * 
	 * @return container name String
	 */
	public static String getWasContainerName() {
		// Same chain as getContainerName but without the system property, so a -D setting cannot
		// override the detected server name.
		String ret = getJeus6ContainerName();		

		if (ret == null) {
			ret = getJeus7ContainerName();
		}

		if (ret == null) {
			ret = getWebsphereContainerName();
		}

		if (ret == null) {
			ret = getWeblogicContainerName();
		}
		
		return ret;
	}
}
