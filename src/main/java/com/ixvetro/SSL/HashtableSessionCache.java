/*
 * Keeps SSL sessions in two maps: server sessions keyed by the hex of their session ID, and client
 * sessions keyed by "host:port". Each add also appends the session to a per-side timeout vector
 * and gives it the same lifetime, so the vectors stay ordered by expiry. checkNow removes expired
 * sessions from the head of each vector until it meets one still valid. Lookups call check(),
 * which runs checkNow at most once per check interval; an interval of 0 leaves expiry to explicit
 * checkNow calls. The defaults are 86400 seconds of lifetime and a check every 3600 seconds.
 */
package com.ixvetro.SSL;

import com.ixvetro.utils.ByteUtils;
import java.io.Serializable;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public class HashtableSessionCache implements SessionCache2,
                                              SessionCache,
                                              Serializable
{
   private long expirationTime;
   private long checkInterval;
   private long nextCheck;
   private Hashtable clientCache;
   private Vector timeOutClientCache;
   private Hashtable serverCache;
   private Vector timeOutServerCache;
   /**
    * Separate locks let the server and client parts of checkNow run independently, while lockCheck
    * admits one check() at a time.
    */
   private Object lockServer = new Object[0];
   private Object lockClient = new Object[0];
   private Object lockCheck = new Object[0];

   public HashtableSessionCache()
     {
       // 24*3600 = 86400 seconds, so a session lives one day by default, and the cache is checked
       // every hour.
       setExpirationTime(24*3600);
       setCheckInterval(3600);
     }

   public HashtableSessionCache(boolean clientCache, Hashtable hash)
     {
         this();

         // The given table becomes the client or the server map; the other map stays null until an
         // add creates it.
         if (clientCache) {
           this.clientCache = hash;
         }
         // Server cache
         else {
           this.serverCache = hash;
         }
     }

   /**
    * Adds a server-side session, creating the map and the vector on first use. A session with the
    * same ID replaces the map entry, but the older object stays in the vector until it expires.
    */
   public void addSession(SessionParams params)
     {
         if (serverCache == null) {
           serverCache = new Hashtable();
         }
         serverCache.put(ByteUtils.toHex(params.sessionID.getBytes()), params);

         if (timeOutServerCache == null) {
           timeOutServerCache = new Vector();
         }

         // expiration time is kept in seconds; convert it to milliseconds
         params.setExpirationDate(1000*expirationTime);

         timeOutServerCache.addElement(params);
     }

   /**
    * Adds a client-side session under "host:port"; for example, host "h" and port 443 give
    * "h:443", and a null host gives "null:443".
    */
   public void addSession(String server, int port, SessionParams params)
     {
         StringBuffer sb = new StringBuffer(String.valueOf(server));
         sb.append(":");
         sb.append(port);
         String key = sb.toString();
         
         if (clientCache == null)
           clientCache = new Hashtable();

         clientCache.put(key, params);

         if (timeOutClientCache == null) {
           timeOutClientCache = new Vector();
         }

         // expiration time is kept in seconds; convert it to milliseconds
         params.setExpirationDate(1000*expirationTime);

         // Save serverName:port so the entry can be removed from the
         // client cache after timeout
         params.setServerNameAndPort(key);

         timeOutClientCache.addElement(params);
     }

   /**
    * Runs checkNow only when the interval is non-zero and the next check time has been reached.
    */
   void check()
   {
       // user wants to check manually
       if (checkInterval == 0)
         return;
       synchronized(lockCheck) {
	   // check automatically when time has elapsed
	   Date currentTime = new Date();
	   if (currentTime.getTime() >= nextCheck)
             checkNow();
       }
   }
   public void checkNow()
    {
	// A missing server map leads to clearServerSessionCache, which erases anything still in the
	// server vector.
	synchronized(lockServer) {
	  	if (serverCache == null){
             clearServerSessionCache();
	  	}
        else if (timeOutServerCache != null)
          {
            // Expired sessions are dropped from the head of the vector; the first valid one stops
            // the scan, because every later entry was added later and expires later.
            while (timeOutServerCache.size() > 0) {

              SessionParams toBeExpired = (SessionParams)timeOutServerCache.elementAt(0);
              if (! toBeExpired.verifyExpiration()) {
                  serverCache.remove(ByteUtils.toHex(toBeExpired.getSessionID().getBytes()));
                  timeOutServerCache.removeElementAt(0);
              }
              else {
                  break;
              }

            }
          }
    	}

    synchronized(lockClient) {
   		if (clientCache == null) {
        clearClientSessionCache();
      		}
		else if (timeOutClientCache != null){
       		while (timeOutClientCache.size() > 0) {
		   SessionParams toBeExpired = (SessionParams)timeOutClientCache.elementAt(0);
                    if (! toBeExpired.verifyExpiration()) {
                        // The map entry is removed only if it is still this exact object, so a
                        // newer session stored under the same key survives.
                        if (clientCache.get(toBeExpired.getServerNameAndPort()) == toBeExpired)
                            clientCache.remove(toBeExpired.getServerNameAndPort());
                        timeOutClientCache.removeElement(toBeExpired);
                        
                       // back to top of loop to see if there are more
                       // to be expired
                    }
                    else {
                       // the rest have not yet expired
                       break;
                    }

         	}
       }
	}

	// Reset the time of next check

        if (checkInterval != 0) {
	  // With an interval of 3600, the next check falls 3,600,000 ms from now.
	  Date currentTime = new Date();
	  nextCheck = currentTime.getTime() + 1000*checkInterval;
        }
    }
   /**
    * Erases every client session, both in the map and in the timeout vector, then empties both. It
    * locks the instance rather than lockClient.
    */
   public synchronized void clearClientSessionCache()
    {
      if (clientCache != null){
        for (Enumeration e = clientCache.elements(); e.hasMoreElements();) {
	    SessionParams se = (SessionParams)e.nextElement();
	    se.erase();
	}
        clientCache.clear();
      }
      if (timeOutClientCache != null){
        for (Enumeration e = timeOutClientCache.elements(); e.hasMoreElements();) {
	    SessionParams se = (SessionParams)e.nextElement();
	    se.erase();
	}
        timeOutClientCache.removeAllElements();
      }
    }
   public synchronized void clearServerSessionCache()
    {
      if (serverCache != null){
        for (Enumeration e = serverCache.elements(); e.hasMoreElements();) {
	    SessionParams se = (SessionParams)e.nextElement();
	    se.erase();
	}
        serverCache.clear();
      }
      if (timeOutServerCache != null){
        for (Enumeration e = timeOutServerCache.elements(); e.hasMoreElements();) {
	    SessionParams se = (SessionParams)e.nextElement();
	    se.erase();
	}
        timeOutServerCache.removeAllElements();
      }
    }

   public long getCheckInterval()
     {
         return checkInterval;
     }

   public Hashtable getClientCache()
     {
         return clientCache;
     }

   public long getExpirationTime()
     {
         return expirationTime;
     }

   public Hashtable getServerCache()
     {
         return serverCache;
     }

   /**
    * An expired session is not returned, but it stays in the map until checkNow removes it.
    */
   public SessionParams getSession(SessionID session)
     {
       if (serverCache == null)
	  return null;
        check();
        SessionParams se = (SessionParams)serverCache.get(ByteUtils.toHex(session.getBytes()));
        if (se != null){
           // if is found, make sure it has not expired and if so
           // return it; otherwise return null
           return(se.verifyExpiration()?se:null);
        }
        return null;
     }

   public SessionParams getSession(String server, int port)
    {
      if (clientCache == null)
        return null;
      check();
      StringBuffer sb = new StringBuffer(String.valueOf(server));
      sb.append(":");
      sb.append(port);
      String key = sb.toString();

      SessionParams se = (SessionParams)clientCache.get(key);
      if (se != null){
        // if found, make sure it's not timed out. If so return null

        return(se.verifyExpiration()?se:null);
      } else
        return null;
    }

   /**
    * Removes the session from the map and from the timeout vector and erases it; an unknown ID
    * changes nothing.
    */
   public void removeSession(SessionID sessID)
    {
      if (serverCache == null)
	return;
      SessionParams session = (SessionParams)serverCache.remove(ByteUtils.toHex(sessID.getBytes()));
      if (session != null){
	if (timeOutServerCache != null)
	  timeOutServerCache.removeElement(session);
	session.erase();
      }
    }
   public void removeSession(String server, int port)
    {
      if (clientCache == null)
        return;
      StringBuffer sb = new StringBuffer(String.valueOf(server));
      sb.append(":");
      sb.append(port);
      String key = sb.toString();

      SessionParams session = (SessionParams)clientCache.remove(key);
      if (session != null) {
	if (timeOutClientCache != null)
	  timeOutClientCache.removeElement(session);
	session.erase();
      }
    }

   /**
    * A non-zero interval also moves the next check to that many seconds from now; 0 turns
    * automatic checks off.
    */
   public void setCheckInterval(long interval)
     {
         this.checkInterval = interval;

         if (interval != 0) { // didn't tell us not to check
           Date currentTime = new Date();
	   nextCheck = currentTime.getTime() + 1000*interval;
         }
     }

   public void setClientCache(Hashtable clientCache)
     {
         this.clientCache = clientCache;
     }

   public void setExpirationTime(long expiration)
     {
         this.expirationTime = expiration;
     }

   public void setServerCache(Hashtable serverCache)
     {
       this.serverCache = serverCache;
     }

}
