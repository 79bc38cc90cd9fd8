/*
 * Sends an HTTP or HTTPS POST with a text body and returns the response body as one string, or
 * null on a non-200 status or any error. For https URLs, postWithTimeout first calls
 * setHttpsUrlConnectionTrust. That call replaces the process-wide default socket factory of
 * HttpsURLConnection with a TLS context whose trust manager, SystemTrustManager, hands each check
 * to the platform's default X509 trust manager. TrustAllHostnameVerifier likewise passes each
 * check to the default hostname verifier.
 */
package com.nordaren.utils;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import logging.Logger2;

public class HttpsUtils {
	/**
	 * A new default trust manager is looked up on every check, and its CertificateException passes
	 * through, so any chain the platform rejects is rejected here too.
	 */
	public static class SystemTrustManager implements X509TrustManager{
		@Override
		public void checkClientTrusted(X509Certificate[] chain, String authType)
				throws CertificateException {
			getSystemTrustManager().checkClientTrusted(chain, authType);
		}

		@Override
		public void checkServerTrusted(X509Certificate[] chain, String authType)
				throws CertificateException {
			getSystemTrustManager().checkServerTrusted(chain, authType);
		}

		@Override
		public X509Certificate[] getAcceptedIssuers() {
			return new X509Certificate[0];
		}

		// Certificate checks are left to the platform's default trust store
		private static X509TrustManager getSystemTrustManager() throws CertificateException {
			try {
				TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
				// A null KeyStore makes the factory load the system's default set of trusted
				// certificates.
				factory.init((KeyStore) null);
				for (TrustManager manager : factory.getTrustManagers()) {
					if (manager instanceof X509TrustManager) {
						return (X509TrustManager) manager;
					}
				}
			} catch (Exception e) {
				// A lookup failure becomes a CertificateException, so the check fails instead of
				// passing.
				throw new CertificateException(e);
			}
			throw new CertificateException("No default X509TrustManager");
		}
	}

	public static class TrustAllHostnameVerifier implements HostnameVerifier {
		@Override
		public boolean verify(String hostname, SSLSession session) {
			// Returns the default verifier's answer for this host and session unchanged.
			return HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session);
		}
	}

	public static String post(String url, String params) {
		// A six-second limit, applied separately to connecting and to reading.
		return postWithTimeout(url, params, 6000);
	}

	public static String postWithTimeout(String url, String params, int timeout_milli) {
		// The prefix test is case-sensitive; the trust setup changes a process-wide default, so it
		// affects every later HttpsURLConnection, not just this one.
		if(url.startsWith("https")){
			Logger2.debug("HttpsTrust", "===setHttpsUrlConnectionTrust==");
			setHttpsUrlConnectionTrust();
		}
		URL httpurl= null;
		HttpURLConnection httpConn = null;
		PrintWriter out=null;
		BufferedReader in=null;
		StringBuffer sb=new StringBuffer("");
		try{
			httpurl=new URL(url);
			if(url.startsWith("https")) httpConn = (HttpsURLConnection)httpurl.openConnection();
			else httpConn = (HttpURLConnection)httpurl.openConnection();
			httpConn.setDoOutput(true);

			httpConn.setDoInput(true);
			httpConn.setConnectTimeout(timeout_milli);
			httpConn.setReadTimeout(timeout_milli);
			httpConn.setRequestMethod("POST");
			// The body is written exactly as given; the writer is then closed and set to null so
			// the finally block does not close it again.
			out=new PrintWriter(httpConn.getOutputStream());
			out.print(params);
			out.flush();
			out.close();
			out=null;
			httpConn.connect();
			// getInputStream throws on error statuses such as 404, so those go to the catch and
			// return null before the else branch is reached.
			DataInputStream input=new DataInputStream(httpConn.getInputStream());
			int resultCode=httpConn.getResponseCode();
			if(resultCode==HttpURLConnection.HTTP_OK){
				in=new BufferedReader(new InputStreamReader(input));
				String line="";

				// readLine strips line breaks, so a multi-line body comes back joined with no
				// separators.
				while((line=in.readLine())!=null)
					sb.append(line);

				in.close();
				in=null;
				return sb.toString();
			}else {
				Logger2.debug("HttpsTrust","ResponseCode err:"+resultCode);
				Logger2.error("HttpsTrust","ResponseCode err:"+resultCode);
				return null;
			}
		}catch(Exception e){
			e.printStackTrace();
			Logger2.debug("HttpsTrust","ResponseCode Exception:"+e.getMessage()+",url:"+url+",param:"+params);

			return null;
		}finally {
			if (in!=null) {
				try {
					in.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			if (out != null) {
				try {
					out.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

	}

	public static boolean setHttpsUrlConnectionTrust(){
		final SystemTrustManager trustManager = new SystemTrustManager();

		SSLContext sslContext=null;
		try {
			sslContext=SSLContext.getInstance("TLS");
			sslContext.init(null, new X509TrustManager[]{trustManager}, new SecureRandom());
		} catch (Exception e) {
			e.printStackTrace();
		}
		if(sslContext!=null){
			HttpsURLConnection.setDefaultSSLSocketFactory(sslContext.getSocketFactory());
		}
		// Returns true even when no TLS context could be built and the default factory was left as
		// it was.
		return true;
	}
}
