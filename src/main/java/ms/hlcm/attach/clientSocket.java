/*
 * Keeps a host and port and opens one TCP socket to them on request, exposing it through a public
 * field for callers to use and close.
 */
package ms.hlcm.attach;

import java.net.Socket;

public class clientSocket {
  public Socket socket = null;
  private String ip;
  private int port;

  public clientSocket(String ip, int port) {
    this.ip = ip;
    this.port = port;
  }

  /** 建立到文件服务器的连接, 失败时返回 "false" */
  public String CreateConnection() {
    try {
      socket = new Socket(ip, port);
      return "true";
    }
    catch (Exception e) {
      return "false";
    }
  }

  public void shutDownConnection() throws Exception {
    // The null check lets shutdown run even when no connection was ever opened.
    if (socket != null) {
      socket.close();
    }
  }
}
