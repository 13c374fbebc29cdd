/*
 * Loads the reason codes once from a classpath resource, one entry per line, and caches them in a
 * static field; later calls return the same list object.
 */
package com.pelterix.guiproj.delegate.reversal;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;

/**
 * Reversal reason codes loaded from reversalReasonCodes.txt
 *
 */
public class ReversalReasonCodes {

	/**
	 * Singleton pattern list of reasons
	 */
	private static List<String> reversalReasonList = null;

	public synchronized static List<String> getReasonCodesList() {
		// Synchronization makes concurrent first calls wait, so the resource is read only once.
		if (reversalReasonList != null) {
			return reversalReasonList;
		}

		final ClassLoader classLoader = ReversalReasonCodes.class.getClassLoader();
		final InputStream inputStream = classLoader.getResourceAsStream("reversalReasonCodes.txt");
		Scanner sc = new Scanner(inputStream);
		reversalReasonList = new ArrayList<>();
		while (sc.hasNextLine()) {
			// Every line, blank ones included, becomes an entry in file order.
			reversalReasonList.add(sc.nextLine());
		}
		sc.close();

		return reversalReasonList;
	}
}
