/*
 * Loads every line of the classpath resource correctionReasonCodes.txt into a list on the first
 * call. Later calls return that same list instance without reading again. Synchronization keeps
 * concurrent first callers from loading it twice.
 */
package com.pelterix.guiproj.delegate.generators.reasoncodes;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;

public class CorrectionReasonCodes {
  private static List<String> correctionReasonList = null;

  public static synchronized List<String> getReasonCodesList() {
    // singleton, if loaded just return
    if (correctionReasonList != null) {
      return correctionReasonList;
    }

    ClassLoader classLoader = CorrectionReasonCodes.class.getClassLoader();
    InputStream inputStream = classLoader.getResourceAsStream("correctionReasonCodes.txt");
    Scanner sc = new Scanner(inputStream);
    correctionReasonList = new ArrayList<>();
    // Each line becomes one entry in file order, and blank lines become empty strings.
    while (sc.hasNextLine()) {
      correctionReasonList.add(sc.nextLine());
    }
    sc.close();

    return correctionReasonList;
  }  
}
