package bxm.cache.manager;

import static bxm.cache.CacheTestSupport.cacheRow;
import static org.junit.jupiter.api.Assertions.*;

import bxm.cache.BxmCacheDef;
import bxm.cache.CacheRuntimeException;
import bxm.cache.CacheTestSupport;
import bxm.cache.CannotCreateCacheDataException;
import bxm.cache.util.BxmCacheUtil;
import bxm.cache.validator.BxmCacheValidator;
import domain.TEST10IO;

import java.util.List;
import java.util.Set;

import javax.management.MBeanServer;
import javax.management.MBeanServerFactory;
import javax.management.ObjectName;
import javax.sql.DataSource;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * Starts the module over three tables whose INIT_LOAD_YN is 'Y' and checks what loading at
 * start-up leaves behind. T4 is readable through BxmCacheUtil. T3 fails against the four-field DTO
 * TEST10IO and stays empty without affecting T4. TC shows composite keys and SELECT_CNDT. Further
 * tests drive the JRF MBean, turn the incubating feature off, and stop the module.
 */
class BxmCacheContextListenerTest {
	DataSource ds;

	@BeforeEach
	void start() throws Exception {
		System.setProperty("bxm.system.enable.incubating.feature", "true");
		// T4 and TC have four columns to match TEST10IO, while T3 has three; TC declares its
		// primary key as (C2, C1), the reverse of its column order.
		ds = CacheTestSupport.database(
				"CREATE TABLE T4 (C1 VARCHAR(20) PRIMARY KEY, C2 VARCHAR(20), C3 VARCHAR(20), C4 VARCHAR(20))",
				"INSERT INTO T4 VALUES ('k1', 'a1', 'b1', 'c1'), ('k2', 'a2', 'b2', 'c2'), ('k3', 'a3', 'b3', 'c3')",
				"CREATE TABLE T3 (C1 VARCHAR(20) PRIMARY KEY, C2 VARCHAR(20), C3 VARCHAR(20))",
				"INSERT INTO T3 VALUES ('k1', 'a1', 'b1')",
				"CREATE TABLE TC (C1 VARCHAR(20), C2 VARCHAR(20), C3 VARCHAR(20), C4 VARCHAR(20), PRIMARY KEY (C2, C1))",
				"INSERT INTO TC VALUES ('a', '1', 'x', 'p'), ('a', '2', 'y', 'q'), ('b', '1', 'x', 'r')",
				cacheRow("T4_CACHE", "T4", "domain.TEST10IO", null, "Y"),
				cacheRow("T3_CACHE", "T3", "domain.TEST10IO", null, "Y"),
				cacheRow("TC_CACHE", "TC", "domain.TEST10IO", "C3 = 'x'", "Y"));
		CacheTestSupport.start(ds);
	}

	@AfterEach
	void stop() {
		CacheTestSupport.stop();
	}

	@Test
	void startLoadsTableThatUtilReads() {
		TEST10IO row = (TEST10IO) BxmCacheUtil.get("T4_CACHE", "k2");
		assertEquals(List.of("k2", "a2", "b2", "c2"),
				List.of(row.getColumnOne(), row.getColumnTwo(), row.getColumnThree(), row.getColumn1Four()));
		assertEquals(Set.of("k1", "k2", "k3"), BxmCacheUtil.getAll("T4_CACHE").keySet());
		// An unknown key gives null rather than an exception.
		assertNull(BxmCacheUtil.get("T4_CACHE", "nope"));

		TEST10IO added = new TEST10IO();
		BxmCacheUtil.put("T4_CACHE", "k9", added);
		assertSame(added, BxmCacheUtil.get("T4_CACHE", "k9"));
	}

	@Test
	void mbeanCountsClearsAndReloads() throws Exception {
		// Each start creates another server in the JRF domain; reduce keeps the last one that
		// findMBeanServer lists.
		MBeanServer jrf = MBeanServerFactory.findMBeanServer(null).stream()
				.filter(s -> "JRF".equals(s.getDefaultDomain())).reduce((a, b) -> b).get();
		ObjectName name = new ObjectName("JRF:name=BxmCacheMBeanImpl");
		String[] names = { "T4_CACHE" };
		String[] arraySignature = { String[].class.getName() };
		String[] stringSignature = { String.class.getName() };

		// Worked counts: T4 holds k1 to k3, so the count is 3; clear drops it to 0; after k4 is
		// inserted, reload reads all four rows.
		assertEquals(3, jrf.invoke(name, "countNumberOfLoads", new Object[] { "T4_CACHE" }, stringSignature));
		jrf.invoke(name, "clear", new Object[] { names }, arraySignature);
		assertEquals(0, jrf.invoke(name, "countNumberOfLoads", new Object[] { "T4_CACHE" }, stringSignature));

		CacheTestSupport.execute(ds, "INSERT INTO T4 VALUES ('k4', 'a4', 'b4', 'c4')");
		jrf.invoke(name, "reload", new Object[] { names }, arraySignature);
		assertEquals(4, jrf.invoke(name, "countNumberOfLoads", new Object[] { "T4_CACHE" }, stringSignature));
	}

	@Test
	void badDtoLeavesOnlyItsCacheUnloadedAndKeysFollowPrimaryKey() {
		assertNull(BxmCacheUtil.getAll("T3_CACHE"));
		assertEquals(3, BxmCacheManager.countNumberOfLoads("T4_CACHE"));
		// composite key in primary key order (C2, C1); SELECT_CNDT drops the row with C3 = 'y'
		assertEquals(Set.of("1;a", "1;b"), BxmCacheUtil.getAll("TC_CACHE").keySet());
	}

	@Test
	void validateConfigRejectsMissingCacheManager() {
		assertThrows(CannotCreateCacheDataException.class, () -> BxmCacheValidator.validateConfig(null));
	}

	@Test
	void featureOffMakesUtilThrow() {
		CacheTestSupport.stop();
		System.setProperty("bxm.system.enable.incubating.feature", "false");
		// After a restart with the property set to "false", reads through BxmCacheUtil throw
		// CacheRuntimeException.
		CacheTestSupport.start(ds);
		assertThrows(CacheRuntimeException.class, () -> BxmCacheUtil.get("T4_CACHE", "k1"));
	}

	@Test
	void stopShutsCacheManagerDownAndContainerNameComesFromProperty() {
		CacheTestSupport.stop();
		// After stop, no CacheManager is left, so cache lookups give null.
		assertNull(BxmCacheManager.getCache("T4_CACHE"));

		// The container name is read from the system property when getContainerName is called.
		System.setProperty("bxm.container.name", "container-1");
		assertEquals("container-1", BxmCacheDef.getContainerName());
	}
}
