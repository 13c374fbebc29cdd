/*
 * Reads the lines of the classpath resource reversalReasonCodes.txt into a list only once and
 * returns that same list afterwards. The synchronized method stops simultaneous first calls from
 * both loading it.
 */
package com.pelterix.guiproj.delegate.generators.reasoncodes;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;

public class ReturnReasonCodes {
  private static List<String> reversalReasonList = null;

  public static synchronized List<String> getReasonCodesList() {
    // singleton, if loaded just return
    if (reversalReasonList != null) {
      return reversalReasonList;
    }

    ClassLoader classLoader = ReturnReasonCodes.class.getClassLoader();
    InputStream inputStream = classLoader.getResourceAsStream("reversalReasonCodes.txt");
    Scanner sc = new Scanner(inputStream);
    reversalReasonList = new ArrayList<>();
    // File order is kept, and an empty line adds an empty string.
    while (sc.hasNextLine()) {
      reversalReasonList.add(sc.nextLine());
    }
    sc.close();

    return reversalReasonList;
  }  
}
