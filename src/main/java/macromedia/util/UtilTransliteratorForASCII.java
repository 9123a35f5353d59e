package macromedia.util;

import java.nio.charset.StandardCharsets;

/**
  Transliterator with one byte per character: bytes 0-255 are characters
  0-255 (ISO8859_1); other characters are encoded as '?'.
*/

public class UtilTransliteratorForASCII extends UtilTransliterator {

public UtilTransliteratorForASCII() {

	super(StandardCharsets.ISO_8859_1);

}

}
