/*
 * Fixed list of SEC code strings, exposed as an array and as a fixed-size list view; SecCodesEnum
 * holds the same codes plus UNKNOWN.
 */
package com.pelterix.guiproj.delegate.model;

import java.util.Arrays;
import java.util.List;

/**
 * SEC Codes based on Nacha rules.
 * 
 * use SecCodesEnum
 * 
 */
@Deprecated
public class SecCodes {
  private static final String[] sec_codes = {"ARC","BOC","CCD","COR","CIE","CTX","IAT","POP","POS","PPD","RCK","TEL","WEB"};
  
  public static final String[] getSecCodesArray() {
    return sec_codes;
  }

  public static final List<String> getSecCodesList() {
    return Arrays.asList(sec_codes);
  }
}
