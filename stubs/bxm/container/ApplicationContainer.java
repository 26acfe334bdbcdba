// Stand-in for the host framework that starts before this module: it creates the framework's
// MBeanServer ("JRF") and offers itself as the servlet context attribute "framework-instance".
package bxm.container;

import javax.management.MBeanServer;
import javax.management.MBeanServerFactory;
import javax.servlet.ServletContextEvent;
import javax.servlet.ServletContextListener;

public class ApplicationContainer implements ServletContextListener {

	private MBeanServer mbeanServer;

	@Override
	public void contextInitialized(ServletContextEvent sce) {
		mbeanServer = MBeanServerFactory.createMBeanServer("JRF");
		sce.getServletContext().setAttribute("framework-instance", this);
	}

	@Override
	public void contextDestroyed(ServletContextEvent sce) {
		MBeanServerFactory.releaseMBeanServer(mbeanServer);
	}
}
