/*
 * Socket factory that forwards every createSocket overload to a wrapped factory and passes each
 * new socket through configureSocket. Http installs it over the default SSL socket factory when
 * the proxy protocol is https.
 */
package nu.bi.binuproxy.http;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;

import javax.net.SocketFactory;

public class DelegatingSocketFactory extends SocketFactory {
  
  /**
   * Supplies every socket; it is set once in the constructor.
   */
  public final SocketFactory delegate;
  
  public DelegatingSocketFactory(SocketFactory delegate) {
    super();
    this.delegate = delegate;
  }
  
  @Override
  public Socket createSocket() throws IOException {
    // The unconnected socket is configured before the caller connects it.
    return configureSocket(delegate.createSocket());
  }
  
  @Override
  public Socket createSocket(String host, int port) throws IOException {
    return configureSocket(delegate.createSocket(host, port));
  }
  
  @Override
  public Socket createSocket(String host, int port, InetAddress localHost, int localPort) throws IOException {
    return configureSocket(delegate.createSocket(host, port, localHost, localPort));
  }
  
  @Override
  public Socket createSocket(InetAddress address, int port) throws IOException {
    return configureSocket(delegate.createSocket(address, port));
  }
  
  @Override
  public Socket createSocket(InetAddress address, int port, InetAddress localAddress, int localPort) throws
    IOException {
    return configureSocket(delegate.createSocket(address, port, localAddress, localPort));
  }
  
  /**
   * Hook for subclasses; here the socket is returned unchanged.
   */
  public Socket configureSocket(Socket socket) throws IOException {
    return socket;
  }
}
