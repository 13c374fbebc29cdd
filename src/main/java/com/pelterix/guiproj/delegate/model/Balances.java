/*
 * Credit and debit amounts; Lombok generates getters, equality and the constructor.
 */
package com.pelterix.guiproj.delegate.model;

import java.math.BigDecimal;

import lombok.AllArgsConstructor;
import lombok.Data;

@Data
@AllArgsConstructor
public class Balances {
  final BigDecimal credits;
  final BigDecimal debits;
}
