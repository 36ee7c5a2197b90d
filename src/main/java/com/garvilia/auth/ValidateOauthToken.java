/*
 * Checks an OAuth bearer token by sending an HTTP GET with an "Authorization: Bearer" header to a
 * validator URL and reading the JSON reply for "user_id", "error" and "Roles". The first instance
 * built in the JVM installs a FipsUtil socket factory as the default for all HTTPS connections.
 * validateMSPToken calls MSPGetRequest, which turns every failure into a JSON error object, so one
 * parsing path handles both answers and errors. Callers read the outcome through the getters
 * afterwards; each call overwrites the shared userName, userRoles and errorStr.
 */
package com.garvilia.auth;

import com.garvilia.util.STRUTIL;
import com.garvilia.fipsnss.FipsUtil;
import com.garvilia.util.MCTRACE;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.StringWriter;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;
import org.json.simple.parser.ParseException;

public class ValidateOauthToken
{
  /**
   * Only dumpHeaders checks this flag; _Debug writes regardless of it.
   */
  public static boolean DEBUG = true;
  /**
   * Static and set to true after the first attempt even if the factory could not be installed, so
   * later instances never retry.
   */
  private static boolean FIPSED = false;
  /**
   * Last failure text: set by the argument checks, by the reply's "error" key (null when the reply
   * has none), or by a parse failure.
   */
  String errorStr = null;
  private String userName;
  private ArrayList<String> userRoles;
  MCTRACE MC;

  /**
   * MC may be null, in which case debug text goes to standard output.
   */
  public ValidateOauthToken(MCTRACE MC)
  {
    this.MC = MC;
    if (!FIPSED)
    {
      try
      {
        HttpsURLConnection.setDefaultSSLSocketFactory(FipsUtil.getSocketFactory());
      }
      catch (NoSuchAlgorithmException ex)
      {
        _Debug("Could not set SSL socket factory to FIPS. " + ex.getMessage());
      }
      catch (KeyManagementException ex)
      {
        _Debug("Could not set SSL socket factory to FIPS. " + ex.getMessage());
      }
      FIPSED = true;
    }
    userRoles = new ArrayList<String>();
  }

  /**
   * validate that the passed in OAuth token is valid by calling 
   * the passed in URL.
   * 
   * @param token the OAuth bearer token
   * @param url the validator URL
   * @return true if the token was accepted
   */
  public boolean validateMSPToken(String token, String url)
  {
    boolean rc = false;
    // Reset first so a previous call's user and roles never carry over into this result.
    userName = "";
    userRoles = new ArrayList<String>();
    _Debug("ValidateOauthToken.validateMSPToken:: URL '" + url + "'");
    if (!STRUTIL.IsStringSet(token))
    {
      errorStr = "The OAuth token is not set.  Can't validate.";
      return false;
    }
    if (!STRUTIL.IsStringSet(url))
    {
      errorStr = "The OAuth validator URL is not set. Check MultiBridge configuration for OAUTH.  Can't validadate.";
      return false;
    }

    String result = MSPGetRequest(token, url);
    // An empty reply, such as a 200 with no body, returns false and leaves errorStr as it was.
    if ((result != null) && !result.isEmpty())
    {
      _Debug("OAUTH result: " + result);
      JSONParser jp = new JSONParser();
      try
      {
        Object jsonObj = jp.parse(result);
        if (jsonObj instanceof JSONObject)
        {
          userName = (String) ((JSONObject) jsonObj).get("user_id");
          errorStr = (String) ((JSONObject) jsonObj).get("error");
          // Success needs no error text and a non-empty user_id: {"user_id":"u1"} gives true,
          // {"user_id":"u1","error":"x"} gives false.
          if (STRUTIL.IsStringSet(errorStr) || !STRUTIL.IsStringSet(userName))
          {
            rc = false;
          }
          else
          {
            rc = true;
          }
          // Roles are collected whether or not the token was accepted.
          JSONArray arUserRoles = (JSONArray) ((JSONObject) jsonObj).get("Roles");
          if (arUserRoles != null)
          {
            if (arUserRoles.size() > 0)
            {
              if (userRoles == null)
              {
                userRoles = new ArrayList<String>();
              }
              for (int i = 0; i < arUserRoles.size(); i++)
              {
                userRoles.add((String) arUserRoles.get(i));
              }
            }
          }
        }
      }
      catch (ParseException pe)
      {
        // When the reply is not JSON but mentions an "error" key, the whole raw reply becomes the
        // error text.
        if (result.contains("\"error\""))
        {
          errorStr = result;
          rc = false;
        }
        else
        {
          errorStr = "The OAuth validator reply could not be parsed.";
          rc = false;
        }
      }
    }

    return rc;
  }

  public String getUserName()
  {
    return userName;
  }

  public ArrayList getUserRoles()
  {
    return userRoles;
  }

  public String getErrorStr()
  {
    return errorStr;
  }

  /**
   * Returns the 200 body with its lines joined without separators, or a JSON error object for any
   * other status or exception, so the caller never sees an exception.
   */
  private String MSPGetRequest(String token, String url)
  {
    URL obj;
    StringBuffer response = new StringBuffer();
    try
    {
      obj = new URL(url);
      HttpURLConnection con = (HttpURLConnection) obj.openConnection();
      con.setRequestProperty("Authorization", "Bearer " + token);
      con.setDoOutput(true);
      con.setRequestMethod("GET");

      _Debug("\nSending 'GET' request to URL : " + url);
      // Reading the status code sends the request and waits for the reply.
      int responseCode = con.getResponseCode();
      if (responseCode == 200)
      {
        BufferedReader in = new BufferedReader(
                new InputStreamReader(con.getInputStream()));
        String inputLine;
        while ((inputLine = in.readLine()) != null)
        {
          response.append(inputLine);
        }
        in.close();
      }
      // For example, a 401 carrying a WWW-Authenticate header value becomes {"error" : "<that
      // value>"}.
      if (responseCode != 200)
      {
        // Get the failure reason if one provided.
        String headerVal = con.getHeaderField("WWW-Authenticate");
        if (headerVal != null)
        {
          response.append(makeJsonError(headerVal));
        }
        else
        {
          // With no such header, a 500 reply yields "OAuth Validation failed.  Code 500 service @
          // " followed by the URL.
          response.append(makeJsonError("OAuth Validation failed.  Code " + responseCode + " service @  " + url.toString()));
        }
      }
    }
    catch (MalformedURLException me)
    {
      response.append(makeJsonError("Malformed URL " + url + " :: " + me.getMessage()));
    }
    catch (Exception e)
    {
      response.append(makeJsonError("Exception validating token :: " + e.getMessage()));
    }
    _Debug(response.toString());
    return response.toString();

  }

  private String makeJsonError(String errorMsg)
  {
    // The message is placed verbatim between the quotes, so its text must not break the JSON for
    // the parse in validateMSPToken to succeed.
    String rc = "{\"error\" : \"" + errorMsg + "\"}";
    return rc;
  }

  /**
   * Prints each request property and each response header with its values, one line per value,
   * only when DEBUG is set.
   */
  private void dumpHeaders(HttpURLConnection con)
  {
    if (ValidateOauthToken.DEBUG)
    {
      Map<String, List<String>> maps = con.getRequestProperties();
      if (maps != null)
      {
        _Debug("PROPERTIES");
        for (String key : maps.keySet())
        {
          _Debug(" key: " + key);
          List<String> vals = maps.get(key);
          if (vals != null)
          {
            for (String val : vals)
            {
              _Debug("  val: " + val);
            }
          }
          else
          {
            _Debug("  NO VALUES");
          }
        }
      }
      else
      {
        _Debug("con.getRequestProperties returns NULL????");
      }
    }

    if (ValidateOauthToken.DEBUG)
    {
      Map<String, List<String>> maps = con.getHeaderFields();
      if (maps != null)
      {
        _Debug("HEADERS");
        for (String key : maps.keySet())
        {
          _Debug(" key: " + key);
          List<String> vals = maps.get(key);
          if (vals != null)
          {
            for (String val : vals)
            {
              _Debug("  val: " + val);
            }
          }
          else
          {
            _Debug("  NO VALUES");
          }
        }
      }
      else
      {
        _Debug("con.getHeaderFields returns NULL????");
      }
    }

  }

  /**
   * Routes debug text to the trace object when one was given, otherwise to standard output.
   */
  private void _Debug(String str)
  {
    if (MC != null)
    {
      MC.Debug(str);
    }
    else
    {
      System.out.println(str);
    }

  }

  /**
   * Standalone GET against a fixed local endpoint that prints the raw reply; it does not go
   * through validateMSPToken.
   */
  private static void test()
  {
    BufferedReader reader = null;

    try
    {
      String bearerToken = "some garbage token";
      URL url = new URL("https://127.0.0.1:2243/FakeOauth/Validate");
      HttpsURLConnection connection = (HttpsURLConnection) url.openConnection();
      connection.setRequestProperty("Authorization", "Bearer " + bearerToken);
      connection.setDoOutput(true);
      connection.setRequestMethod("GET");
      reader = new BufferedReader(new InputStreamReader(connection.getInputStream()));
      String line = null;
      StringWriter out = new StringWriter(
              connection.getContentLength() > 0 ? connection.getContentLength() : 2048);
      while ((line = reader.readLine()) != null)
      {
        out.append(line);
      }
      String response = out.toString();
      System.out.println(response);
    }
    catch (Exception e)
    {
      System.out.println("Exception in test:: " + e.getMessage());
      e.printStackTrace();
    }
  }

  /**
   * for testing
   * @param args token and validator URL
   */
  public static void main(String[] args)
  {
    // args[0] is the token and args[1] the validator URL; the boolean result is discarded, so only
    // the debug lines show the outcome.
    ValidateOauthToken vot = new ValidateOauthToken(null);
    vot.validateMSPToken(args[0], args[1]);
  }
}
