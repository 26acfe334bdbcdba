package bxm.cache.mbean;

import java.lang.management.ManagementFactory;
import java.util.List;

import javax.management.MBeanServer;
import javax.management.MBeanServerFactory;
import javax.management.ObjectName;
import javax.management.StandardMBean;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * BXM CACHE 프레임워크 MBean Initailize 관리Manager
 * <p>
 * <b>주요기능</b>
 * <ul>
 * <li>MBean  Manager </li>
 * 	<ul>
 * 	<li>Mbean Registration &nbsp;(빈 등록 관리)</li>
 * 	</ul>
 * </ul>
 */
public class BxmCacheMBeanManager {
	private static final Logger logger = LoggerFactory.getLogger(BxmCacheMBeanManager.class);
	public static String domain = "JRF";
	public static String objectName = domain + ":name=BxmCacheMBeanImpl";	
	/**
	 * IBxmCacheObject 가 JVM platform MBeanServer 에 등록되는 이름. BXM_CACHE_RUNTIME_INFO 의 CONN_CONTEXT 값.
	 */
	public static String cacheObjectName = domain + ":name=BxmCacheObject";
	
	public void initialize() {
		registerMBeanToFrwMBeanServer();
		try {
			// An anonymous subclass, so that getClassLoaderFor gives this module's class loader and
			// a JMX connector can read parameters of the application's own classes (a plain
			// StandardMBean gives the bootstrap loader, which can't see a web application's classes).
			StandardMBean mbean = new StandardMBean(new BxmCacheObject(), IBxmCacheObject.class) {};
			ManagementFactory.getPlatformMBeanServer().registerMBean(mbean, new ObjectName(cacheObjectName));
		} catch (Exception e) {
			logger.error(e.getMessage(), e);
		}
	}
	
	/**
	 * MBEAN 등록
	 */
	public void registerMBeanToFrwMBeanServer() {
		try {
			MBeanServer fwMBeanServer = null;
			// findMBeanServer(null) returns every MBeanServer created through MBeanServerFactory
			// in this JVM. The one whose default domain is "JRF" is chosen, and if several match,
			// the last one in the list wins.
			List<MBeanServer> serverList = MBeanServerFactory.findMBeanServer(null);
			for(MBeanServer mBeanServer : serverList) {
				if("JRF".equals(mBeanServer.getDefaultDomain())) {
					fwMBeanServer = mBeanServer;
				}
			}
			
			// With no such server, nothing is registered and only an error is logged. This method
			// never throws, because every exception is caught and logged below.
			if(fwMBeanServer != null) {
				if(logger.isDebugEnabled()) {
					logger.debug("BxmCacheMBean is registered.");
				}
				// Wrapping with the interface class exposes only the BxmCacheMBean operations over
				// JMX.
				StandardMBean mbean = new StandardMBean(new BxmCacheMBeanImpl(), BxmCacheMBean.class);		
				// A second registration under the same ObjectName fails. That exception is logged
				// and not rethrown.
				fwMBeanServer.registerMBean(mbean, new ObjectName(objectName));
			} else {
				logger.error(" Frameowork MBean is not exist....");
			}
		} catch (Exception e) {
			logger.error(e.getMessage(), e);
		}		
	}
	
	private static ObjectName createSimpleMBean(MBeanServer mbs, String mbeanClassName, String mbeanObjectNameStr) throws Exception {
		try {
			ObjectName mbeanObjectName = ObjectName.getInstance(mbeanObjectNameStr);
			mbs.createMBean(mbeanClassName, mbeanObjectName);
			return mbeanObjectName;
		} catch (Exception e) {
			logger.error(e.getMessage(), e);
			throw e;
		}
	}		
}
