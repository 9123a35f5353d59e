package macromedia.util;

import java.util.ArrayList;

/**
  An unsynchronized replacement for java.util.Vector, with the Vector
  method names the drivers use.
*/

public class UtilVectorUnsynced extends ArrayList<Object> {

	public UtilVectorUnsynced() {
	}

	public UtilVectorUnsynced(int initialCapacity) {
		super(initialCapacity);
	}

	public void addElement(Object obj) {
		add(obj);
	}

	public Object elementAt(int index) {
		return get(index);
	}

	public Object firstElement() {
		return get(0);
	}

	public void copyInto(Object[] anArray) {
		for (int i = 0; i < size(); i++)
			anArray[i] = get(i);
	}
}
