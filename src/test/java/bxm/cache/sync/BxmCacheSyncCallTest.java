package bxm.cache.sync;

import static bxm.cache.CacheTestSupport.cacheRow;
import static org.junit.jupiter.api.Assertions.*;

import bxm.cache.CacheTestSupport;
import bxm.cache.impl.cache.SmpCusMst;
import bxm.cache.impl.dto.SmpCusMstDto;
import bxm.cache.mbean.BxmCacheObject;

import java.lang.management.ManagementFactory;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.rmi.registry.LocateRegistry;
import java.util.List;

import javax.management.ObjectName;
import javax.management.remote.JMXConnectorServer;
import javax.management.remote.JMXConnectorServerFactory;
import javax.management.remote.JMXServiceURL;
import javax.sql.DataSource;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Exercises BxmCacheSyncCall through a real JMX RMI connector on the platform MBeanServer. Setup
 * starts an RMI registry on a free port and records the connector URL in BXM_CACHE_RUNTIME_INFO
 * for this host under the container name WAS1. It then starts the module and loads SMP_CUS_MST
 * once, and all tests share that state. Calls that take a container name address that single
 * server; the calls without one are broadcast, and the second test checks this with a list that
 * also holds an unreachable server.
 */
class BxmCacheSyncCallTest {
	static final String CACHE = "SMP_CUS_MST_CACHE";
	static JMXConnectorServer connectorServer;
	static DataSource ds;
	static String url;

	@BeforeAll
	static void start() throws Exception {
		// RMI stubs then point at localhost rather than at a network address of the machine.
		System.setProperty("java.rmi.server.hostname", "localhost");
		int port;
		// Port 0 asks the system for a free port; the socket is closed right away so that the
		// registry can bind the same port.
		try (ServerSocket socket = new ServerSocket(0)) {
			port = socket.getLocalPort();
		}
		LocateRegistry.createRegistry(port);
		url = "service:jmx:rmi:///jndi/rmi://localhost:" + port + "/jmxrmi";
		connectorServer = JMXConnectorServerFactory.newJMXConnectorServer(new JMXServiceURL(url), null,
				ManagementFactory.getPlatformMBeanServer());
		connectorServer.start();

		System.setProperty("bxm.system.enable.incubating.feature", "true");
		// The runtime row holds this machine's host name, the container name WAS1, the connector
		// URL and the MBean name of BxmCacheObject.
		String host = InetAddress.getLocalHost().getHostName();
		ds = CacheTestSupport.database(
				"INSERT INTO SMP_CUS_MST VALUES ('C1', 'Kim', 'kim01')",
				cacheRow(CACHE, "SMP_CUS_MST", "bxm.cache.impl.dto.SmpCusMstDto", null, "N"),
				"INSERT INTO BXM_CACHE_RUNTIME_INFO VALUES ('" + host + "', 'WAS1', '" + url + "', 'JRF:name=BxmCacheObject')");
		CacheTestSupport.start(ds);
		// The cache has INIT_LOAD_YN 'N', so it is loaded here once, and it then holds only C1.
		new SmpCusMst().load();
	}

	@AfterAll
	static void stop() throws Exception {
		CacheTestSupport.stop();
		connectorServer.stop();
	}

	@Test
	void callsReachTheCacheOverJmx() throws Exception {
		SmpCusMstDto dto = new SmpCusMstDto();
		dto.setCusNm("Park");
		BxmCacheSyncCall.put(CACHE, "C9", dto);
		assertEquals("Park", BxmCacheSyncCall.<String, SmpCusMstDto>get("WAS1", CACHE, "C9").getCusNm());
		// The two entries are C1 from the load and C9 from the put just made.
		assertEquals(2, BxmCacheSyncCall.getAll("WAS1", CACHE).size());

		BxmCacheSyncCall.remove(CACHE, "C9");
		assertEquals(List.of("C1"), BxmCacheSyncCall.getKeys("WAS1", CACHE));

		BxmCacheSyncCall.setValidState(CACHE, false);
		assertFalse(BxmCacheSyncCall.isValidState("WAS1", CACHE));
		BxmCacheSyncCall.setValidState(CACHE, true);

		CacheTestSupport.execute(ds, "INSERT INTO SMP_CUS_MST VALUES ('C2', 'Lee', 'lee02')");
		// Reload reads C2, which was inserted after the first load, so WAS1 then holds two keys.
		BxmCacheSyncCall.reload(CACHE);
		assertEquals(2, BxmCacheSyncCall.getKeys("WAS1", CACHE).size());
	}

	@Test
	void broadcastReachesTheOtherServersAndReportsTheOneThatFails() throws Exception {
		// a server that cannot be reached: the broadcast still reaches WAS1, then fails
		DataSource withDown = CacheTestSupport.database(
				"INSERT INTO BXM_CACHE_RUNTIME_INFO VALUES ('h', 'WAS1', '" + url + "', 'JRF:name=BxmCacheObject')",
				"INSERT INTO BXM_CACHE_RUNTIME_INFO VALUES ('h', 'DOWN', "
						+ "'service:jmx:rmi:///jndi/rmi://localhost:1/jmxrmi', 'JRF:name=BxmCacheObject')");
		SmpCusMstDto dto = new SmpCusMstDto();
		dto.setCusNm("Choi");
		Exception e = assertThrows(Exception.class, () -> BxmCacheSyncCall.put(withDown, CACHE, "C8", dto));
		// The exception message names the failing container, and WAS1 still received the value.
		assertTrue(e.getMessage().contains("DOWN"));
		assertEquals("Choi", BxmCacheSyncCall.<String, SmpCusMstDto>get("WAS1", CACHE, "C8").getCusNm());
		// C8 is removed so the shared cache is back to the contents the other test expects.
		BxmCacheSyncCall.remove(CACHE, "C8");
	}

	@Test
	void connectorReadsParametersWithTheModulesClassLoader() throws Exception {
		// in a web application the DTO classes are seen only through the module's class loader
		assertSame(BxmCacheObject.class.getClassLoader(), ManagementFactory.getPlatformMBeanServer()
				.getClassLoaderFor(new ObjectName("JRF:name=BxmCacheObject")));
	}

	@Test
	void containerWithoutRuntimeRowFails() {
		// No runtime row exists for this container name, so the call cannot find a server and
		// throws.
		assertThrows(Exception.class, () -> BxmCacheSyncCall.get("NO_SUCH_CONTAINER", CACHE, "C1"));
	}
}
