/*
 * Checks TLS hostnames for Apache HttpClient connections with two different verifiers. The session
 * and socket overloads ask the platform's HttpsURLConnection default verifier, and the socket form
 * turns a false result into an SSLException. The certificate and name-array overloads hand off to
 * Apache's browser-compatible verifier, which throws on a mismatch instead of returning a value.
 */
package com.bravaro.onevpnfresh.GerneralClasses;

import java.io.IOException;
import java.security.cert.X509Certificate;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLException;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocket;

import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.conn.ssl.X509HostnameVerifier;

public class CustomHostnameVerifier implements X509HostnameVerifier
{
 private static final X509HostnameVerifier DEFAULT_VERIFIER =
   SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER;
 @Override
 public boolean verify(String hostname, SSLSession session)
 {
  // The default is read on every call, so a verifier installed later through
  // HttpsURLConnection.setDefaultHostnameVerifier takes effect here too.
  HostnameVerifier hv =
    HttpsURLConnection.getDefaultHostnameVerifier();
  return hv.verify(hostname, session);
 }

 // checks the connected socket's session against the platform default verifier
 @Override
 public void verify(String host, SSLSocket socket) throws IOException {
    if (!verify(host, socket.getSession())) {
        throw new SSLException("Hostname " + host + " not verified");
    }
 }

 @Override
 public void verify(String host, X509Certificate certificate) throws SSLException {
  DEFAULT_VERIFIER.verify(host, certificate);
 }

 @Override
 public void verify(String host, String[] commonNames, String[] subjectAlts)
    throws SSLException {
  DEFAULT_VERIFIER.verify(host, commonNames, subjectAlts);
 }
}
