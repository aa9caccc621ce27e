package com.cloud.utils;

import java.io.File;
import java.net.URL;

import org.apache.log4j.BasicConfigurator;
import org.apache.log4j.PropertyConfigurator;

public class LogUtils {

	/**
	 * Configures log4j from the named properties file, looked up on the classpath, then on the file system;
	 * without it, log4j logs to the console.
	 */
	public static void initLog4j(String log4jConfigFileName) {
		URL url = LogUtils.class.getClassLoader().getResource(log4jConfigFileName);
		if (url != null) {
			PropertyConfigurator.configure(url);
		} else if (new File(log4jConfigFileName).exists()) {
			PropertyConfigurator.configure(log4jConfigFileName);
		} else {
			BasicConfigurator.configure();
		}
	}
}
