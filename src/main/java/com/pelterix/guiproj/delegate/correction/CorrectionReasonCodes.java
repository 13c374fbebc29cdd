package com.pelterix.guiproj.delegate.correction;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;

/**
 * A Bag of Correction Codes to choose from. 
 */
public class CorrectionReasonCodes {
	private static List<String> correctionReasonList = null;
	
	/**
	 * Loads a file of Correction Codes to choose from. 
	 * 
	 * @return	List of Correction Codes to offer the User to choose from.
	 */
	public static synchronized List<String> getReasonCodesList() {
		if (correctionReasonList != null)
			return correctionReasonList;
		
		ClassLoader classLoader = CorrectionReasonCodes.class.getClassLoader();
		// The resource is looked up at the classpath root. If it is missing the stream is null and
		// the Scanner constructor throws NullPointerException.
		InputStream inputStream = classLoader.getResourceAsStream("correctionReasonCodes.txt");
		Scanner sc = new Scanner(inputStream);
		List<String> correctionReasonList = new ArrayList<String>();
		// Each line, blank ones included, becomes one reason code in file order.
		while (sc.hasNextLine()) {
			correctionReasonList.add(sc.nextLine());
			}
		sc.close();
		return correctionReasonList;
	}
}
