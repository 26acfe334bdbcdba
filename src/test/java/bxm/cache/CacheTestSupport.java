/*
 * Provides the environment for the tests. database creates a fresh in-memory H2 database on each
 * call and runs the schema script, then the given statements. start points a proxy JNDI provider
 * at a DataSource and then fires the host container's listener and the cache module's listener, in
 * that order, with a proxy ServletContext. stop fires only the module's destroy. cacheRow builds
 * the BXM_CACHE insert for one cache, with a minimal Ehcache cache element.
 */
package bxm.cache;

import bxm.cache.manager.BxmCacheContextListener;
import bxm.container.ApplicationContainer;

import java.lang.reflect.Proxy;
import java.sql.Connection;
import java.sql.Statement;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;

import javax.naming.Context;
import javax.naming.spi.InitialContextFactory;
import javax.servlet.ServletContext;
import javax.servlet.ServletContextEvent;
import javax.sql.DataSource;

import org.h2.jdbcx.JdbcDataSource;

/** Starts and stops the module as the servlet container does, over an H2 database in memory. */
public class CacheTestSupport {
	/**
	 * The field is static because the naming system, not the test, creates the proxy context, and
	 * that context can only reach the DataSource from start through a static field.
	 */
	static DataSource jndiDataSource;
	/**
	 * The counter gives every database its own URL (test1, test2, ...), so databases made in one
	 * JVM never share tables; DB_CLOSE_DELAY=-1 keeps each database alive after its last
	 * connection closes.
	 */
	private static int databases;

	/** The JNDI provider of the tests: every lookup gives the DataSource of the last start. */
	public static class ContextFactory implements InitialContextFactory {
		@Override
		public Context getInitialContext(Hashtable<?, ?> environment) {
			return (Context) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] { Context.class },
					(proxy, method, args) -> "lookup".equals(method.getName()) ? jndiDataSource : null);
		}
	}

	public static DataSource database(String... sql) throws Exception {
		JdbcDataSource ds = new JdbcDataSource();
		ds.setURL("jdbc:h2:mem:test" + (++databases) + ";DB_CLOSE_DELAY=-1");
		execute(ds, "RUNSCRIPT FROM 'classpath:bxm_cache_schema.sql'");
		execute(ds, sql);
		return ds;
	}

	public static void execute(DataSource ds, String... sql) throws Exception {
		try (Connection con = ds.getConnection(); Statement st = con.createStatement()) {
			for (String s : sql) {
				st.execute(s);
			}
		}
	}

	public static String cacheRow(String cacheNm, String tableNm, String dtoNm, String selectCndt, String initLoadYn) {
		return "INSERT INTO BXM_CACHE VALUES ('" + cacheNm + "', '" + tableNm + "', 'APP', '" + dtoNm
				+ "', '<cache name=\"" + cacheNm + "\" maxElementsInMemory=\"1000\" eternal=\"true\"/>', "
				+ (selectCndt == null ? "NULL" : "'" + selectCndt.replace("'", "''") + "'") + ", '" + initLoadYn + "', 'Y')";
	}

	public static void start(DataSource ds) {
		// The property is set before the listeners run, so any InitialContext they create uses
		// ContextFactory.
		System.setProperty(Context.INITIAL_CONTEXT_FACTORY, ContextFactory.class.getName());
		jndiDataSource = ds;
		ServletContextEvent sce = event();
		// The container listener runs first, so its JRF MBeanServer and its framework-instance
		// attribute exist before the cache module starts.
		new ApplicationContainer().contextInitialized(sce);
		new BxmCacheContextListener().contextInitialized(sce);
	}

	public static void stop() {
		new BxmCacheContextListener().contextDestroyed(event());
	}

	private static ServletContextEvent event() {
		// Each event gets its own attribute map, so attributes set during start are not visible
		// through the event that stop builds.
		Map<String, Object> attributes = new HashMap<String, Object>();
		ServletContext sc = (ServletContext) Proxy.newProxyInstance(CacheTestSupport.class.getClassLoader(),
				new Class<?>[] { ServletContext.class }, (proxy, method, args) -> {
					switch (method.getName()) {
					// Every init parameter name returns the same JNDI name, and the proxy context
					// resolves that name to jndiDataSource.
					case "getInitParameter": return "java:comp/env/jdbc/test";
					case "setAttribute": return attributes.put((String) args[0], args[1]);
					case "getAttribute": return attributes.get(args[0]);
					default: return null;
					}
				});
		return new ServletContextEvent(sc);
	}
}
