/*
 * Prepares the cache manager when the web application starts and shuts it down when it stops. On
 * start it reads the framework container from a servlet context attribute and a JNDI name from an
 * init parameter, then looks up the data source under that name. It then either initializes and
 * starts BxmCacheManager or, when the incubating feature is disabled, turns caching off.
 * Exceptions in both callbacks are logged rather than rethrown, so deployment and undeployment
 * continue.
 */
package bxm.cache.manager;

import bxm.container.ApplicationContainer;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.servlet.ServletContext;
import javax.servlet.ServletContextEvent;
import javax.servlet.ServletContextListener;
import javax.sql.DataSource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class BxmCacheContextListener implements ServletContextListener {

    private static final String CACHE_JNDI_NAME = "cache-datasource";
    private static final String FRAMEWORK_INSTANCE = "framework-instance";

    final Logger logger = LoggerFactory.getLogger(getClass());

    @Override
    public void contextInitialized(ServletContextEvent sce) {
        try {
            ServletContext servletContext = sce.getServletContext();
            ApplicationContainer container =
                    (ApplicationContainer) servletContext.getAttribute(FRAMEWORK_INSTANCE);

            // cache datasource JNDI 이름 조회
            String jndiName = sce.getServletContext().getInitParameter(CACHE_JNDI_NAME);

            Context initCtx = new InitialContext();
            // The lookup comes before the feature check. If it fails, neither branch below runs,
            // and the catch only logs the error.
            DataSource ds = (DataSource) initCtx.lookup(jndiName);

            if (BxmCacheManager.isEnableIncubatingFeature()) {
                // BxmCacheManager 초기화 후, 기능 사용
                BxmCacheManager.initialize(container, ds);
                BxmCacheManager.startManagement();
            } else {
                // BxmCacheManager 기능 사용 불가
                BxmCacheManager.setUseCache(false);
                logger.error(
                        "bxm.system.enable.incubating.feature = false. So cache function can't used.");
            }



        } catch (Exception e) {
            logger.error(e.getMessage(), e);
        }
    }

    @Override
    public void contextDestroyed(ServletContextEvent sce) {
        try {
            // Errors during shutdown are logged so the servlet container can finish undeploying.
            BxmCacheManager.destroy();
        } catch (Exception e) {
            logger.error("Cache context destroy error!", e);
        }
    }

}
