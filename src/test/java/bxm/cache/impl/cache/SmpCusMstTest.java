package bxm.cache.impl.cache;

import static bxm.cache.CacheTestSupport.cacheRow;
import static org.junit.jupiter.api.Assertions.*;

import bxm.cache.CacheTestSupport;
import bxm.cache.impl.dto.SmpCusMstDto;

import java.util.Set;

import javax.sql.DataSource;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * Checks SmpCusMst, a typed cache over the SMP_CUS_MST table with the DTO SmpCusMstDto. Its
 * INIT_LOAD_YN is 'N', so nothing is loaded until a test calls load. Each test gets a new database
 * holding customers C1 and C2 and a started module, and stops the module afterwards.
 */
class SmpCusMstTest {
	DataSource ds;
	SmpCusMst customers;

	@BeforeEach
	void start() throws Exception {
		// The feature property is set before start, so the module sees caching as enabled while it
		// starts.
		System.setProperty("bxm.system.enable.incubating.feature", "true");
		ds = CacheTestSupport.database(
				"INSERT INTO SMP_CUS_MST VALUES ('C1', 'Kim', 'kim01'), ('C2', 'Lee', 'lee02')",
				cacheRow("SMP_CUS_MST_CACHE", "SMP_CUS_MST", "bxm.cache.impl.dto.SmpCusMstDto", null, "N"));
		CacheTestSupport.start(ds);
		customers = new SmpCusMst();
	}

	@AfterEach
	void stop() {
		CacheTestSupport.stop();
	}

	@Test
	void loadsCustomersAndKeepsThemInStep() {
		assertTrue(customers.load());
		assertEquals("Lee", customers.get("C2").getCusNm());
		assertEquals(Set.of("C1", "C2"), Set.copyOf(customers.getKeyAll()));
		assertEquals(2, customers.getValueAll().size());
		assertEquals(2, customers.getSize());

		SmpCusMstDto added = new SmpCusMstDto();
		added.setCusNo("C3");
		// The put and remove act on the cache only, not on the table, and removeAll then leaves a
		// size of 0.
		customers.put("C3", added);
		assertEquals(added, customers.get("C3"));
		customers.remove("C1");
		assertNull(customers.get("C1"));
		customers.removeAll();
		assertEquals(0, customers.getSize());
	}

	@Test
	void invalidStateHidesDataAndFailedLoadStaysInvalid() throws Exception {
		customers.load();
		customers.setValidState(false);
		// While the cache is invalid, reads return null and the size is 0 even though the data is
		// kept; switching back shows the loaded rows again without a reload.
		assertNull(customers.get("C1"));
		assertEquals(0, customers.getSize());
		customers.setValidState(true);
		assertEquals("Kim", customers.get("C1").getCusNm());

		// Dropping the table makes the next load fail in its query; the test expects load to throw
		// and the cache to stay marked invalid.
		CacheTestSupport.execute(ds, "DROP TABLE SMP_CUS_MST");
		assertThrows(RuntimeException.class, customers::load);
		assertFalse(customers.isValidState());
	}

	@Test
	void cachingTurnedOnLaterTakesTheCache() throws Exception {
		CacheTestSupport.stop();
		// A database without BXM_CACHE makes configuration fail, so caching is off when this
		// SmpCusMst is built; after a working restart and setUseYN(true), the same object must
		// still load and read.
		CacheTestSupport.start(CacheTestSupport.database("DROP TABLE BXM_CACHE")); // config fails: caching off
		SmpCusMst later = new SmpCusMst();
		CacheTestSupport.stop();
		CacheTestSupport.start(ds);

		later.setUseYN(true);
		assertTrue(later.load());
		assertEquals("Kim", later.get("C1").getCusNm());
	}
}
