/*
 * Loads every row of the customer master table into the cache named SMP_CUS_MST_CACHE, keyed by
 * customer number. The no-argument loadInner takes the configured data source and hands it to
 * loadInner(DataSource), which runs the query and stores one SmpCusMstDto per row. BxmCache.load
 * calls these with validState cleared, so rows are written and counted through the overloads that
 * take an explicit true flag.
 */
package bxm.cache.impl.cache;

import bxm.cache.config.BxmLoadCacheConfig;
import bxm.cache.impl.dto.SmpCusMstDto;
import bxm.cache.manager.BxmCache;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

import javax.sql.DataSource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * smpCusMst caching 처리 함
 */
public class SmpCusMst extends BxmCache<String, SmpCusMstDto> {

	private static final long serialVersionUID = 1653289229022312387L;

	private static final Logger logger = LoggerFactory
			.getLogger(SmpCusMst.class);
	private static final String CACHE_NAME = "SMP_CUS_MST_CACHE";
	private static final String LOAD_SMP_CUS_MST = 
			  "SELECT CUS_NO, CUS_NM, CUS_ID "
			+ "FROM SMP_CUS_MST";



	public SmpCusMst() {
		super(CACHE_NAME);
	}

	/**
	 * config datasource
	 */
	@Override
	protected boolean loadInner() {
		// Stays false when no data source is configured, so the load reports failure without
		// touching the cache.
		boolean ret = false;

		DataSource ds = BxmLoadCacheConfig.getDataSource();
		if (ds != null) {
			if (logger.isDebugEnabled()) {
				logger.debug("load call with config datasource");
			}
			ret = loadInner(ds);
		} else {
			logger.error("datasource is null and will be not loaded!");
		}

		return ret;
	}

	/**
	 * external datasource
	 */
	@Override
	protected boolean loadInner(DataSource ds) {
		// Never changed below: success returns true and any failure leaves by the thrown exception
		// instead.
		boolean ret = true;

		SmpCusMstDto smpCusMstDto = null;
		Connection conn = null;
		PreparedStatement pstmt = null;
		ResultSet rset = null;

		try {
			conn = ds.getConnection();
			pstmt = conn.prepareStatement(LOAD_SMP_CUS_MST);
			rset = pstmt.executeQuery();

			while (rset.next()) {
				smpCusMstDto = new SmpCusMstDto();
				
				smpCusMstDto.setCusNo(rset.getString(1));
				smpCusMstDto.setCusNm(rset.getString(2));
				smpCusMstDto.setCusId(rset.getString(3));

				// The explicit true is needed because load() has cleared validState, and the
				// two-argument put would drop the row. A repeated CUS_NO replaces the earlier row,
				// because Ehcache keeps one element per key.
				put(smpCusMstDto.getCusNo(), smpCusMstDto, true);
			}
			if (logger.isDebugEnabled()) {
				logger.debug("smpCusMstDto loaded size[{}]!", getSize(true));
			}
		} catch (Exception ex) {
			logger.warn(ex.getMessage(), ex);
			// Turns any SQL or connection error into an unchecked exception that reaches the
			// caller of load().
			throw new RuntimeException("load cache is failed", ex);
		} finally {
			// Closes the resources in reverse order of opening. Each close failure is swallowed so
			// that the remaining resources are still closed.
			if (rset != null)
				try {
					rset.close();
				} catch (Exception ignored) {
				}
			if (pstmt != null)
				try {
					pstmt.close();
				} catch (Exception ignored) {
				}
			if (conn != null)
				try {
					conn.close();
				} catch (Exception ignored) {
				}
		}

		return ret;
	}

}
