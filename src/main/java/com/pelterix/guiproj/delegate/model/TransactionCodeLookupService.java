/*
 * Builds a lookup table from numeric transaction code to its TransactionCodeData for checking,
 * savings, GL and loan accounts. getInstance lazily creates the single instance, whose private
 * constructor fills the map, and the map is only read after that. Entries reference each other
 * through reversal and return codes, and each of those except 99 is itself a key, so a found code
 * can be fed back into getTransactionCodeData.
 */
package com.pelterix.guiproj.delegate.model;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import lombok.extern.slf4j.Slf4j;

@Slf4j
public class TransactionCodeLookupService {

  /**
   * Each key equals its value's getCode(); the constructor puts 31 entries.
   */
  private Map<Integer, TransactionCodeData> codesMap = new HashMap<>();

  /**
   * Arguments follow TransactionCodeData's field order: code, type, reversal code, return code,
   * account type, then prenote, zeroAmount, returnCodeFlag and reversalAllowed.
   */
  private TransactionCodeLookupService() {
    TransactionCodeData aCode = null;
    
    // Codes ending in 1 or 6 are return codes: returnCodeFlag true, return code pointing at
    // itself, reversal 99 and reversal not allowed.
    aCode= new TransactionCodeData(21, TransactionType.CREDIT, 99, 21, AccountType.CHECKING, false, false, true, false);
    codesMap.put(aCode.getCode(), aCode);

    // 22 and 27 name each other as reversal, so reversing 22 gives 27 and reversing 27 gives 22
    // again; each returns through its own side, 21 or 26.
    aCode= new TransactionCodeData(22, TransactionType.CREDIT, 27, 21, AccountType.CHECKING, false, false, false, true);
    codesMap.put(aCode.getCode(), aCode);

    // In the checking, savings and GL groups, codes ending in 3 or 8 are zero-amount prenotes,
    // while those ending in 4 or 9 are zero-amount but not prenotes.
    aCode= new TransactionCodeData(23, TransactionType.CREDIT, 28, 21, AccountType.CHECKING, true, true, false, true);
    codesMap.put(aCode.getCode(), aCode);

    aCode= new TransactionCodeData(24, TransactionType.CREDIT, 29, 21, AccountType.CHECKING, false, true, false, true);
    codesMap.put(aCode.getCode(), aCode);

    aCode= new TransactionCodeData(26, TransactionType.DEBIT, 99, 26, AccountType.CHECKING, false, false, true, false);
    codesMap.put(aCode.getCode(), aCode);

    aCode= new TransactionCodeData(27, TransactionType.DEBIT, 22, 26, AccountType.CHECKING, false, false, false, true);
    codesMap.put(aCode.getCode(), aCode);

    aCode= new TransactionCodeData(28, TransactionType.DEBIT, 23, 26, AccountType.CHECKING, true, true, false, true);
    codesMap.put(aCode.getCode(), aCode);

    aCode= new TransactionCodeData(29, TransactionType.DEBIT, 24, 26, AccountType.CHECKING, false, true, false, true);
    codesMap.put(aCode.getCode(), aCode);

    // Savings repeats the checking layout shifted by ten: credits 31–34, debits 36–39.
    aCode= new TransactionCodeData(31, TransactionType.CREDIT, 99, 31, AccountType.SAVINGS, false, false, true, false);
    codesMap.put(aCode.getCode(), aCode);

    aCode= new TransactionCodeData(32, TransactionType.CREDIT, 37, 31, AccountType.SAVINGS, false, false, false, true);
    codesMap.put(aCode.getCode(), aCode);

    aCode= new TransactionCodeData(33, TransactionType.CREDIT, 38, 31, AccountType.SAVINGS, true, true, false, true);
    codesMap.put(aCode.getCode(), aCode);

    aCode= new TransactionCodeData(34, TransactionType.CREDIT, 39, 31, AccountType.SAVINGS, false, true, false, true);
    codesMap.put(aCode.getCode(), aCode);

    aCode= new TransactionCodeData(36, TransactionType.DEBIT, 99, 36, AccountType.SAVINGS, false, false, true, false);
    codesMap.put(aCode.getCode(), aCode);

    aCode= new TransactionCodeData(37, TransactionType.DEBIT, 32, 36, AccountType.SAVINGS, false, false, false, true);
    codesMap.put(aCode.getCode(), aCode);

    aCode= new TransactionCodeData(38, TransactionType.DEBIT, 33, 36, AccountType.SAVINGS, true, true, false, true);
    codesMap.put(aCode.getCode(), aCode);

    aCode= new TransactionCodeData(39, TransactionType.DEBIT, 34, 36, AccountType.SAVINGS, false, true, false, true);
    codesMap.put(aCode.getCode(), aCode);

    aCode= new TransactionCodeData(41, TransactionType.CREDIT, 99, 41, AccountType.GL, false, false, true, false);
    codesMap.put(aCode.getCode(), aCode);

    aCode= new TransactionCodeData(42, TransactionType.CREDIT, 47, 41, AccountType.GL, false, false, false, true);
    codesMap.put(aCode.getCode(), aCode);

    aCode= new TransactionCodeData(43, TransactionType.CREDIT, 48, 41, AccountType.GL, true, true, false, true);
    codesMap.put(aCode.getCode(), aCode);

    aCode= new TransactionCodeData(44, TransactionType.CREDIT, 49, 41, AccountType.GL, false, true, false, true);
    codesMap.put(aCode.getCode(), aCode);

    aCode= new TransactionCodeData(46, TransactionType.DEBIT, 99, 46, AccountType.GL, false, false, true, false);
    codesMap.put(aCode.getCode(), aCode);

    aCode= new TransactionCodeData(47, TransactionType.DEBIT, 42, 46, AccountType.GL, false, false, false, true);
    codesMap.put(aCode.getCode(), aCode);

    aCode= new TransactionCodeData(48, TransactionType.DEBIT, 43, 46, AccountType.GL, true, true, false, true);
    codesMap.put(aCode.getCode(), aCode);

    aCode= new TransactionCodeData(49, TransactionType.DEBIT, 44, 46, AccountType.GL, false, true, false, true);
    codesMap.put(aCode.getCode(), aCode);

    aCode= new TransactionCodeData(51, TransactionType.CREDIT, 99, 51, AccountType.LOAN, false, false, true, false);
    codesMap.put(aCode.getCode(), aCode);

    // Loan codes break the pattern: 52 and 53 both reverse to 55, 55 reverses only to 52, 54 has
    // no reversal, and 59 reverses to itself.
    aCode= new TransactionCodeData(52, TransactionType.CREDIT, 55, 51, AccountType.LOAN, false, false, false, true);
    codesMap.put(aCode.getCode(), aCode);

    aCode= new TransactionCodeData(53, TransactionType.CREDIT, 55, 51, AccountType.LOAN, true, true, false, true);
    codesMap.put(aCode.getCode(), aCode);

    aCode= new TransactionCodeData(54, TransactionType.CREDIT, 99, 51, AccountType.LOAN, false, true, false, false);
    codesMap.put(aCode.getCode(), aCode);

    aCode= new TransactionCodeData(55, TransactionType.DEBIT, 52, 56, AccountType.LOAN, false, false, false, true);
    codesMap.put(aCode.getCode(), aCode);

    aCode= new TransactionCodeData(56, TransactionType.DEBIT, 99, 56, AccountType.LOAN, false, false, true, false);
    codesMap.put(aCode.getCode(), aCode);

    aCode= new TransactionCodeData(59, TransactionType.DEBIT, 59, 56, AccountType.LOAN, false, false, false, true);
    codesMap.put(aCode.getCode(), aCode);
  }

  /**
   * Rejects unknown codes such as 25 or 99 with a logged IllegalArgumentException instead of
   * returning null.
   */
  public TransactionCodeData getTransactionCodeData(int code) throws IllegalArgumentException {
    TransactionCodeData tcd = codesMap.get(code);
    if (tcd == null) {
      log.error("Cannot find Transaction code: {}", code);
      throw new IllegalArgumentException("Cannot find Transaction code: " + code);
    }
    return codesMap.get(code);
  }

  /**
   * Copies the keys into an exactly sized array in HashMap iteration order, which callers should
   * not assume is ascending.
   */
  public Integer[] getCodeList() {
    Set<Integer> keys = codesMap.keySet();
    Integer[] codeList = new Integer[keys.size()];
    return keys.toArray(codeList);
  }

  private static TransactionCodeLookupService instance = null;

  /**
   * Synchronized so threads racing on the first call cannot each build a table.
   */
  public static synchronized TransactionCodeLookupService getInstance() {
    if (instance == null) {
      instance = new TransactionCodeLookupService();
    }
    return instance;
  }
}
