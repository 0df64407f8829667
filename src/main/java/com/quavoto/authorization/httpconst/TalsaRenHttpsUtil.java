/*
 * Sends a GET or POST over HTTP or HTTPS and returns the reply body as a string, reusing one
 * session cookie across calls. HttpsGet delegates to HttpsPost with no body; HttpsPost attaches
 * the stored cookie, writes any body, records the status code and reads the normal or error
 * stream. Only a 200 reply lets getCookie refresh the cookie. Status code and cookie are static
 * and shared by all callers.
 */
package com.quavoto.authorization.httpconst;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;
import javax.net.ssl.TrustManager;

public class TalsaRenHttpsUtil
{
	/**
	 * Status of the latest request; left unchanged if a request fails before any response arrives.
	 */
	public static int httpsResponseCode = 0;
	
	private static String mCookie;

	private static final int CONNENT_TIMEOUT = 15000;

	private static final int READ_TIMEOUT = 15000;

	static TrustManager xtmArray[] = new javax.net.ssl.TrustManager[]{ new TalsaRenMytmArray() };

	static HostnameVerifier DO_NOT_VERIFY = new HostnameVerifier()
	{
		public boolean verify(String hostname, SSLSession session)
		{
			return true;
		}
	};

	public static String HttpsGet(String urlstr)
	{
		return HttpsPost(urlstr, null);
	}

	/**
	 * A null urlParameters selects GET; any other value, even an empty one, selects POST with that
	 * text as the body. Returns null when the body is empty or the request throws before any line
	 * is read.
	 */
	public static String HttpsPost(String urlstr, String urlParameters)
	{
		String content = null;
		HttpURLConnection conn = null;
		try
		{
			URL url = new URL(urlstr);

			String protocol = url.getProtocol().toLowerCase();
			if (protocol.equals("https"))
			{
				// certificate and host name checks use the platform defaults
				HttpsURLConnection httpsConn = (HttpsURLConnection)url.openConnection();
				conn = httpsConn;
			}
			else
			{
				conn = (HttpURLConnection)url.openConnection();
			}

			conn.setConnectTimeout(CONNENT_TIMEOUT);
			conn.setReadTimeout(READ_TIMEOUT);

			if (urlParameters == null)
			{
				conn.setRequestMethod("GET");
				conn.setDoInput(true);
				
				if (mCookie != null)
				{
					conn.setRequestProperty("Cookie", mCookie);
				}
			}
			else
			{
				conn.setRequestMethod("POST");

				conn.setDoInput(true);
				conn.setDoOutput(true);
				
				if (mCookie != null && mCookie.trim().length() > 0)
				{
					conn.setRequestProperty("Cookie", mCookie);
				}
				
				DataOutputStream dos = new DataOutputStream(conn.getOutputStream());
				// writeBytes keeps only the low byte of each char, so only ASCII text, such as an
				// encoded a=1&b=2, arrives unchanged.
				dos.writeBytes(urlParameters);
				dos.flush();
				dos.close();
			}

			BufferedReader br;

			httpsResponseCode = conn.getResponseCode();

			if (httpsResponseCode == HttpURLConnection.HTTP_OK)
			{
				getCookie(conn);
				br = new BufferedReader(new InputStreamReader(conn.getInputStream()));
			}
			else
			{
				br = new BufferedReader(new InputStreamReader(conn.getErrorStream()));
			}

			// Lines are joined with no separator: a body of "a\nb" comes back as "ab".
			String line = null;
			line = br.readLine();
			while (line != null)
			{
				if (content != null)
				{
					line = content + line;
				}
				content = line;
				line = br.readLine();
			}

			br.close();
			conn.disconnect();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

		return content;
	}
	
	private static void getCookie(HttpURLConnection conn)
	{
		// Rebuilds the cookie from scratch, keeping only the name=value part of each Set-Cookie
		// header. Example: "a=1; Path=/" and "b=2" give "a=1;b=2;". A response without one keeps
		// the stored cookie.
		String cookie = "";
		
		// Index 0 is the status line, whose key is null, so the scan starts at 1; the first null
		// key after that ends it.
		for (int i = 1; ; i++)
		{
			String headKey = conn.getHeaderFieldKey(i);
			if (headKey == null)
			{
				break;//end
			}
			if (headKey.equalsIgnoreCase("set-cookie"))
			{
				String cs = conn.getHeaderField(i);
				
				int semicolon = cs.indexOf(";");
				if (semicolon >= 0)
				{
					cs = cs.substring(0, semicolon); //remove ; xxx
				}
				cookie += cs + ";";
			}
		}
		if (cookie.length() > 0)
		{
			mCookie = cookie;
		}
	}
}
