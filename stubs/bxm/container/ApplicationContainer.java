// Stand-in for the host framework that starts before this module: it creates the framework's
// MBeanServer ("JRF") and offers itself as the servlet context attribute "framework-instance".
package bxm.container;

import javax.management.MBeanServerFactory;
import javax.servlet.ServletContextEvent;
import javax.servlet.ServletContextListener;

public class ApplicationContainer implements ServletContextListener {

	@Override
	public void contextInitialized(ServletContextEvent sce) {
		MBeanServerFactory.createMBeanServer("JRF");
		sce.getServletContext().setAttribute("framework-instance", this);
	}
}
