/*
 * Enumerates the SEC codes, each carrying its own code string, and maps incoming strings back to
 * constants, falling back to UNKNOWN so a lookup never yields null.
 */
package com.pelterix.guiproj.delegate.model;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

/**
 * SEC Codes from Nacha rules.
 * 
 * UNKNOWN is returned by fromName for any unrecognized code.
 * 
 */
public enum SecCodesEnum {
  ARC("ARC"),
  BOC("BOC"),
  CCD("CCD"),
  COR("COR"),
  CIE("CIE"),
  CTX("CTX"),
  IAT("IAT"),
  POP("POP"),
  POS("POS"),
  PPD("PPD"),
  RCK("RCK"),
  TEL("TEL"),
  WEB("WEB"),
  UNKNOWN("UNKNOWN");

  private final String name;

  private SecCodesEnum(String n) {
    this.name = n;
  }

  public String getName() {
    return name;
  }

  /**
   * Collects every constant's code string in declaration order, UNKNOWN included; any constant
   * gives the same result.
   */
  List<String> valuesList() {
    List<SecCodesEnum> codeList = Arrays.asList(values());    
    List<String> nameList = codeList.stream().map(SecCodesEnum::getName).collect(Collectors.toList());
    return nameList;
  }

  String[] valuesAsArray() {
    List<String> nameList = valuesList();
    return nameList.toArray(new String[0]);
  }

  /**
   * Matches by exact, case-sensitive constant name, so null or "ppd" both fall through to UNKNOWN.
   */
  public static SecCodesEnum fromName(String secNameString) {
    for ( SecCodesEnum secCodesEnum: SecCodesEnum.values()) {
      if (secCodesEnum.name().equals(secNameString)) {
         return secCodesEnum;
      }
    }
    return UNKNOWN;    
  }
}
