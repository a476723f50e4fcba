/*
 * Stand-in for the native game engine (libLibTest). The engine is not rebuilt: the shadows in this
 * package take the place of the project's native methods under Robolectric, and every call the
 * Java side makes into the engine is printed and kept here for tests to read.
 */
package engine;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class Engine {
	/** Every call received, in order, as "Name(arg, arg, ...)". */
	public static final List<String> calls = Collections.synchronizedList(new ArrayList<String>());

	private Engine() {
	}

	/** Prints the call as "engine <- Name(args)" and keeps it. A byte array shows as [length]text. */
	public static void call(String name, Object... args) {
		StringBuilder line = new StringBuilder(name).append('(');
		for (int i = 0; i < args.length; i++) {
			if (i > 0) line.append(", ");
			Object arg = args[i];
			if (arg instanceof byte[]) {
				byte[] bytes = (byte[]) arg;
				line.append('[').append(bytes.length).append(']').append(new String(bytes, StandardCharsets.UTF_8));
			} else {
				line.append(arg);
			}
		}
		String entry = line.append(')').toString();
		System.out.println("engine <- " + entry);
		calls.add(entry);
	}

	/** The calls of one name, in order. */
	public static List<String> named(String name) {
		List<String> found = new ArrayList<String>();
		synchronized (calls) {
			for (String entry : calls) {
				if (entry.startsWith(name + "(")) found.add(entry);
			}
		}
		return found;
	}

	/** The last call of one name, or null. */
	public static String last(String name) {
		List<String> found = named(name);
		return found.isEmpty() ? null : found.get(found.size() - 1);
	}

	public static void clear() {
		calls.clear();
	}
}
