/*
 * Downloads participant data over HTTP, extracts the routing numbers from the JSON and passes them
 * to the database client for a full update. performUpdate runs fetchAbaData, parseJson and
 * updateDatabase in that order, times each step with a StopWatch, and turns an empty result or a
 * database failure into an exception. Request arguments must be non-blank, and HTTP status codes
 * map to distinct error messages before the body is read. updateAba sends the same request but
 * discards the body and only reports success.
 */
package com.pelterix.guiproj.delegate.aba;

import com.pelterix.guiproj.util.StopWatch;
import com.pelterix.guiproj.util.db.DatabaseClient;
import com.pelterix.guiproj.util.db.DatabaseClientFactory;
import com.pelterix.guiproj.util.db.DatabaseException;
import com.jayway.jsonpath.DocumentContext;
import com.jayway.jsonpath.JsonPath;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import javax.swing.SwingUtilities;

import lombok.extern.slf4j.Slf4j;

import org.apache.commons.lang3.StringUtils;

@Slf4j
public class ABAUpdate {

  /**
   * Returns false for null or blank arguments, throws on a non-200 response or an I/O failure, and
   * otherwise returns true after reading the whole body without using it.
   */
  @Deprecated
  public boolean updateAba(
     String url, String bankId, String downloadCode) throws Exception {

    if ((url == null) || (bankId == null) || (downloadCode == null)) {
      return false;
    }
    if ((StringUtils.isBlank(url)) || (StringUtils.isBlank(bankId)) || (StringUtils.isBlank(downloadCode))) {
      return false;
    }
    StringBuffer sb = new StringBuffer("");

    HttpURLConnection urlConn = null;
    BufferedReader reader = null;
    try {

      // Connection to the Remote JSON data file
      URL urlObj = new URL(url);
      urlConn = (HttpURLConnection) urlObj.openConnection();
      urlConn.setRequestMethod("GET");
      // The bank ID and download code travel in custom request headers, not in the URL.
      urlConn.setRequestProperty("X_FRB_EPAYMENTS_DIRECTORY_ORG_ID", bankId);
      urlConn.setRequestProperty("X_FRB_EPAYMENTS_DIRECTORY_DOWNLOAD_CD", downloadCode);
      urlConn.setConnectTimeout(5 * 1000); // 5 seconds
      urlConn.setReadTimeout(5 * 1000); // 5 seconds
      urlConn.setRequestProperty("Accept", "application/json");

      // Check if the URL is valid
      // HTTP Success to fetch the Remote JSON data from the URL
      if (urlConn.getResponseCode() != 200) {
        System.err.println("Unable to connect to the URL...");
        throw new Exception("Failed to fetch data");
      }

      // Create a new Reader Object to read the JSOn data
      InputStream is = urlConn.getInputStream();
      reader = new BufferedReader(new InputStreamReader(is));

      String tmpStr = null;
      // Reads data one line at a time
      while ((tmpStr = reader.readLine()) != null) {
        sb.append(tmpStr); // Append each line to the StringBuffer
      }
    } catch (MalformedURLException e) {
      throw new Exception(e.getMessage());
    } catch (IOException e) {
      throw new Exception(e.getMessage());
    } finally {
      // Closing the BufferReader and HttpUrlConnection connections in the finally
      // block
      try {
        if (reader != null) reader.close();
        if (urlConn != null) urlConn.disconnect();
      } catch (Exception e) {
        throw new Exception(e.getMessage());
      }
    }
    return true;
  }

  public void performUpdate(String url, String bankId, String downloadCode) throws Exception {
    log.debug(">>> ABA Update StopWatch >>> CREATING");
    StopWatch stopWatch = new StopWatch();
    log.info(">>> ABA Update StopWatch >>> START {}", stopWatch.getElapsedTime());
    
    log.debug("submit -- before calling fetchAbaData...");
    String abaString = fetchAbaData(url, bankId, downloadCode);
    log.debug("submit -- after calling fetchAbaData.");
    // The elapsed time is read only when the Swing event thread runs this task, which may be after
    // parsing has started, so the logged fetch time can exceed the actual fetch time.
    SwingUtilities.invokeLater(new Runnable() {
      public void run() {
        log.info(">>> ABA Update StopWatch >>> Fetch complete {}", stopWatch.getElapsedTime());
      }
    });
    
    log.debug("submit -- before calling parseJson...");
    List<String> abaList = parseJson(abaString);
    log.debug("submit -- after calling parseJson.");
    log.info(">>> ABA Update StopWatch >>> Parsing complete {}", stopWatch.getElapsedTime());

    // An empty list, whether from a blank response or from one with no routing numbers, stops the
    // run before the database is touched.
    if (abaList.isEmpty()) {
      log.warn("ABAUpdate -- No ABA data returned from service");
      throw new Exception("No ABA data returned from service");
    }
    log.info("ABA numbers database update started...");
    
    try {
      updateDatabase(abaList);
    } catch (Exception e) {
      log.error("Error: " + e.getMessage());
      // The rethrown Exception keeps only the message, not the cause or the original type.
      throw new Exception(e.getMessage());
    }
    
    log.info(">>> ABA Update StopWatch >>> database update complete {}", stopWatch.getElapsedTime());
  }
  
  public String fetchAbaData(String url, String bankId, String downloadCode) throws Exception {
    log.trace("fetchAbaData -- url: {}", url);
    // Null and blank arguments both fail with the same "Invalid parameters" exception before any
    // connection is opened.
    if ((url == null) || (bankId == null) || (downloadCode == null)) {
      log.error("fetchAbaData -- Invalid parameters");
      throw new Exception("Invalid parameters");
    }
    if ((StringUtils.isBlank(url)) || (StringUtils.isBlank(bankId)) || (StringUtils.isBlank(downloadCode))) {
      log.error("fetchAbaData -- Invalid parameters");
      throw new Exception("Invalid parameters");
    }

    StringBuffer sb = new StringBuffer("");
    
    log.debug("fetchAbaData -- starting to build the HTTP request...");
    HttpURLConnection urlConn = null;
    BufferedReader reader = null;
    try {

      // Connection to the Remote JSON data file
      URL urlObj = new URL(url);
      urlConn = (HttpURLConnection) urlObj.openConnection();
      urlConn.setRequestMethod("GET");
      urlConn.setRequestProperty("X_FRB_EPAYMENTS_DIRECTORY_ORG_ID", bankId);
      urlConn.setRequestProperty("X_FRB_EPAYMENTS_DIRECTORY_DOWNLOAD_CD", downloadCode);
      urlConn.setConnectTimeout(5 * 1000); // 5 seconds
      urlConn.setReadTimeout(5 * 1000); // 5 seconds
      urlConn.setRequestProperty("Accept", "application/json");

      // Check if the URL is valid
      // HTTP Success to fetch the Remote JSON data from the URL
      log.debug("fetchAbaData -- HTTP response code: {}", urlConn.getResponseCode());

      // Status checks run in this order: 404 means a bad URL, 400, 401 or 403 mean bad
      // credentials, and any other non-200 code is a generic fetch failure; only a 200 response
      // reaches the body. HttpURLConnection keeps the status after the first getResponseCode call,
      // so the repeated calls do not resend the request.
      if (urlConn.getResponseCode() == 404) {
        log.error("Provide a valid URL");
        throw new Exception("Provide a valid URL");
      }
      if (urlConn.getResponseCode() == 400 || urlConn.getResponseCode() == 401 || urlConn.getResponseCode() == 403) {
        log.error("Provide valid Bank ID and Download Code");
        throw new Exception("Provide valid Bank ID and Download Code");
      }
      if (urlConn.getResponseCode() != 200) {
        System.err.println("Unable to connect to the URL...");
        throw new Exception("Failed to fetch data");
      }
      log.debug("fetchAbaData -- seems to have 200 HTTP response code. Let us move ahead...");

      // Create a new Reader Object to read the JSOn data
      InputStream is = urlConn.getInputStream();
      reader = new BufferedReader(new InputStreamReader(is));
      log.debug("fetchAbaData -- received input stream from remote server...");

      String tmpStr = null;
      // Reads data one line at a time
      while ((tmpStr = reader.readLine()) != null) {
        // Lines are joined with no separator; JSON does not depend on line breaks, so the joined
        // string parses the same.
        sb.append(tmpStr); // Append each line to the StringBuffer
      }
    } catch (MalformedURLException e) {
      log.error("Error: {}", e.getMessage());
      // MalformedURLException and IOException, including connect or read timeouts, are rethrown as
      // a plain Exception carrying only the message.
      throw new Exception(e.getMessage());
    } catch (IOException e) {
      log.error("Error: {}", e.getMessage());
      throw new Exception(e.getMessage());
    } finally {
      log.trace("fetchAbaData -- finally block...");
      // Closing the BufferReader and HttpUrlConnection connections in the finally
      // block
      try {
        // The reader is closed before the connection is disconnected; if either call throws, the
        // new Exception replaces any exception already leaving the try block.
        if (reader != null) reader.close();
        if (urlConn != null) urlConn.disconnect();
      } catch (Exception e) {
        log.error("Error: {}", e.getMessage());
        throw new Exception(e.getMessage());
      }
    }
    log.trace("fetchAbaData -- returning response payload");
    return sb.toString();
  }

  public List<String> parseJson(String jsonResponse) {
    
    log.trace("parseJson -- invoked...");
    // Null or blank input returns a new empty list without reaching JsonPath.
    if (StringUtils.isBlank(jsonResponse)) {
      return new ArrayList<String>();
    }

    // Selects the routingNumber of each element in the array at
    // fedACHParticipants.fedACHParticipants, so
    // {"fedACHParticipants":{"fedACHParticipants":[{"routingNumber":"A"},{"routingNumber":"B"}]}}
    // yields ["A", "B"].
    String jsonpathCreatorLocationPath = "$['fedACHParticipants']['fedACHParticipants'][*]['routingNumber']";
    DocumentContext jsonContext = JsonPath.parse(jsonResponse);
    List<String> jsonpathCreatorLocation = jsonContext.read(jsonpathCreatorLocationPath);
    log.debug("parseJson -- JSON Path: {}", jsonpathCreatorLocationPath);
    log.debug("parseJson -- extracted size: {}", jsonpathCreatorLocation.size());
    log.debug("parseJson -- extracted: {}", jsonpathCreatorLocation);
    
    log.trace("parseJson -- completed.");
    return jsonpathCreatorLocation;
  }

  /**
   * With no database client the update is skipped, but the method still logs the list size and
   * returns true; it never returns false and reports failure only by throwing DatabaseException.
   */
  public boolean updateDatabase(List<String> abaList) throws DatabaseException {

    Optional<DatabaseClient> dbClient = DatabaseClientFactory.getInstance();
    if (dbClient.isPresent()) {
      log.info("ABAUpdate -- before calling updateDatabase...");
      dbClient.get().updateAllData(abaList);
      log.info("ABAUpdate -- after calling updateDatabase.");
    }
    log.info("ABAUpdate -- updated {} numbers", abaList.size());
    return true;
  }

}
