/*
 * Fixed set of four service class code strings, offered both as the backing array and as a
 * fixed-size list view over it.
 */
package com.pelterix.guiproj.delegate.model;

import java.util.Arrays;
import java.util.List;

/**
 * Service class codes 
 */
public class ServiceClassCodes {
  private static final String[] serviceClassCodes = {"200","220","225","280"};
  
  public static final String[] getServiceClassCodesArray() {
    return serviceClassCodes;
  }

  public static final List<String> getServiceClassCodesList() {
    return Arrays.asList(serviceClassCodes);
  }
}
