/*
 * Builds an Apache DefaultHttpClient whose https scheme on port 443 uses the library's default SSL
 * socket factory with CustomHostnameVerifier attached, so this client's HTTPS hostname checks go
 * through that class.
 */
package com.bravaro.onevpnfresh.GerneralClasses;

import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;

public class CustomHttpClient extends DefaultHttpClient
{

 public CustomHttpClient()
 {
  super();

  SSLSocketFactory sf = SSLSocketFactory.getSocketFactory();
  sf.setHostnameVerifier(new CustomHostnameVerifier());
  Scheme https= new Scheme("https", sf, 443);
  // Registering under the name "https" replaces any scheme of that name already in this client's
  // registry.
  getConnectionManager().getSchemeRegistry().register(https);
 }


}
