package macromedia.util;

/**
  The version of the running Java platform as a number: 1.4, 1.8, 17, ...
*/

public class UtilJDKVersionChecker {

	public static float getJVMVersion() {
		String version = System.getProperty("java.specification.version", "1.0");
		int dot = version.indexOf('.');
		if (dot >= 0 && version.indexOf('.', dot + 1) >= 0)
			version = version.substring(0, version.indexOf('.', dot + 1));
		try {
			return Float.parseFloat(version);
		}
		catch (NumberFormatException e) {
			return 1.0F;
		}
	}
}
