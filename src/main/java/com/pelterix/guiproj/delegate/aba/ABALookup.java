/*
 * Answers whether a routing number exists in the database, as an exact match through abaFound or a
 * like match through abaFoundLike. Both methods use one lazily built static Caffeine cache, and
 * only positive results are cached. A DatabaseException turns off the shared abaValidationActive
 * flag.
 */
package com.pelterix.guiproj.delegate.aba;

import com.pelterix.guiproj.util.db.DatabaseClient;
import com.pelterix.guiproj.util.db.DatabaseClientFactory;
import com.pelterix.guiproj.util.db.DatabaseException;
import com.github.benmanes.caffeine.cache.Cache;
import com.github.benmanes.caffeine.cache.Caffeine;

import java.util.Optional;

import lombok.extern.slf4j.Slf4j;

@Slf4j
public class ABALookup {

  /**
   * Public mutable flag that both lookups set to false on a DatabaseException; nothing here sets
   * it back to true.
   */
  public static boolean abaValidationActive = true;
  private static Cache<String, Boolean> cache;
  
  public ABALookup() {
  }

  public static boolean abaFound(final String abanumber) {

    // Only found numbers are cached, so a number that was not found goes back to the database each
    // time. abaFoundLike shares the cache but stores its entries under separate keys, so its
    // entries are never a hit here.
    Boolean cacheValue = getCache().getIfPresent(abanumber);
    if (cacheValue != null) {
      if (log.isTraceEnabled()) {
        log.trace(" >>>>>>>>>>> cache HIT {} ", abanumber);
      }
      return true;
    }

    if (log.isTraceEnabled()) {
      log.trace(" >>>>>>>>>>> cache MISS {} ", abanumber);
    }
    try {

      Optional<DatabaseClient> dbClient = DatabaseClientFactory.getInstance();
      if (!dbClient.isPresent()) {
        // Having no database client counts as not found, so callers cannot tell this case apart
        // from a missing number.
        return false;
      }
        
      boolean found = dbClient.get().abaFound(abanumber);
      if (found) {
        getCache().put(abanumber, found);
      }
      return found;
    } catch (DatabaseException e) {
      log.error(e.getMessage());
      // After a database error the method falls through and returns false.
      abaValidationActive = false;
    }
    
    return false;
  }

  public static boolean abaFoundLike(final String abanumber) {

    // Like results are stored under a "like:" prefix, so they never collide with exact-match
    // entries for the same number.
    Boolean cacheValue = getCache().getIfPresent("like:" + abanumber);
    log.trace(" >>>>>>>>>>> Estimated entries in cache: " + getCache().estimatedSize());
    if (cacheValue != null) {
      if (log.isTraceEnabled()) {
        log.trace(" >>>>>>>>>>> cache HIT {} ", abanumber);
      }
      return true;
    }

    if (log.isTraceEnabled()) {
      log.trace(" >>>>>>>>>>> cache MISS {} ", abanumber);
    }
    try {
      Optional<DatabaseClient> dbClient = DatabaseClientFactory.getInstance();
      if (!dbClient.isPresent()) {
        return false;
      }

      boolean found = dbClient.get().abaFoundLike(abanumber);
      if (found) {
        getCache().put("like:" + abanumber, found);
      }
      return found;
    } catch (DatabaseException e) {
      log.error(e.getMessage());
      abaValidationActive = false;
    }

    return false;
  }
  
  /**
   * Synchronized so that concurrent first calls create only one cache, which holds at most 5000
   * entries.
   */
  private static synchronized Cache<String,Boolean> getCache() {
    if(cache == null) {
      cache = Caffeine.newBuilder().maximumSize(5000).build();
    }
    return cache;
  }
}
