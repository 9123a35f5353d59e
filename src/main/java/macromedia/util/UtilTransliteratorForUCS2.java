package macromedia.util;

import java.nio.charset.StandardCharsets;

/**
  Transliterator for UCS2: two bytes per character, big-endian unless
  setToLittleEndian is called, without a byte order mark.
*/

public class UtilTransliteratorForUCS2 extends UtilTransliterator {

public UtilTransliteratorForUCS2() {

	super(StandardCharsets.UTF_16BE);

}

public void setToLittleEndian() {

	charset = StandardCharsets.UTF_16LE;

}

public boolean isFixedBytesPerChar() {

	return true;

}

}
