package com.garvilia.util.net.ssl;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

/**
 * Opens a resource named by a location: "classpath:/path" on the class path, a URL such as
 * "file:/path", or else a file path.
 */
public class ResourceLoader {

	static final String CLASSPATH_PREFIX = "classpath:";

	private ResourceLoader() {}

	/**
	 * @param relativeTo the class whose loader finds class path resources; ResourceLoader's when null.
	 */
	public static InputStream readResource(String location, Class relativeTo) throws IOException {
		if (location.startsWith(CLASSPATH_PREFIX)) {
			String path = location.substring(CLASSPATH_PREFIX.length());
			Class base = (relativeTo != null) ? relativeTo : ResourceLoader.class;
			InputStream in = base.getResourceAsStream(path);
			if (in == null)
				throw new FileNotFoundException("Not on the class path: " + location);
			return in;
		}
		if (location.matches("[A-Za-z][A-Za-z0-9+.-]+:/.*"))
			return new URL(location).openStream();
		return new FileInputStream(location);
	}
}
