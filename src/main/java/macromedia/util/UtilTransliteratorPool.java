package macromedia.util;

import java.util.HashMap;

/**
  Keeps up to a given number of transliterators, one per code page name,
  so that a connection creates each one once.
*/

public class UtilTransliteratorPool {

	private final int maxSize;

	private final HashMap<String, UtilTransliterator> transliterators = new HashMap<String, UtilTransliterator>();


public UtilTransliteratorPool(int maxSize) {

	this.maxSize = maxSize;

}

public UtilTransliterator getTransliteratorForCodePage(String codePage) throws UtilException {

	UtilTransliterator transliterator = transliterators.get(codePage);
	if (transliterator == null) {
		transliterator = UtilTransliterator.GetNewTransliterator(codePage);
		if (transliterators.size() < maxSize)
			transliterators.put(codePage, transliterator);
	}
	return transliterator;

}

public void reset() {

	transliterators.clear();

}

}
