/*
 * GetNewTransliterator returns this class whenever a code page name resolves to UTF-8.
 */
package macromedia.util;

import java.nio.charset.StandardCharsets;

/**
  Transliterator for UTF-8.
*/

public class UtilTransliteratorForUTF8 extends UtilTransliterator {

public UtilTransliteratorForUTF8() {

	super(StandardCharsets.UTF_8);

}

}
