/*
 * Reads one value from a properties file found on the class path. A missing file or key gives
 * null; no file is ever created.
 */
package macromedia.jdbc.base;

import java.io.InputStream;
import java.security.AccessController;
import java.security.PrivilegedAction;
import java.util.Properties;

public class BasePropertiesFile {

	public String getProperty(final String fileName, final String key) {
		return (String) AccessController.doPrivileged(new PrivilegedAction() {
			public Object run() {
				ClassLoader loader = BasePropertiesFile.class.getClassLoader();
				InputStream in = null;
				try {
					in = (loader != null) ? loader.getResourceAsStream(fileName)
							: ClassLoader.getSystemResourceAsStream(fileName);
					if (in == null)
						return null;
					Properties properties = new Properties();
					properties.load(in);
					return properties.getProperty(key);
				}
				catch (Exception e) {
					return null;
				}
				finally {
					try { if (in != null) in.close(); } catch (Exception e) {}
				}
			}
		});
	}
}
