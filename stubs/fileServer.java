/*
 * Stand-in for the file server that client/clientSocket send attachments to (the real server is
 * outside this project). For each connection it reads the file's name (readUTF), its length
 * (readLong) and its bytes, and writes the file under that name into a folder.
 * Usage: fileServer <port> <folder>   (listens on loopback until stopped)
 */
package stubs;

import java.io.*;
import java.net.*;

public class fileServer {
  public static void main(String[] args) throws IOException {
    ServerSocket server = new ServerSocket(Integer.parseInt(args[0]), 50, InetAddress.getLoopbackAddress());
    System.out.println("文件服务器监听端口 " + server.getLocalPort());
    serve(server, new File(args[1]));
  }

  /** 逐个接收文件, 直到 server 关闭 */
  public static void serve(ServerSocket server, File dir) throws IOException {
    dir.mkdirs();
    while (true) {
      Socket s = server.accept();
      try (DataInputStream in = new DataInputStream(new BufferedInputStream(s.getInputStream()))) {
        String name = new File(in.readUTF()).getName();
        long left = in.readLong();
        try (OutputStream out = new FileOutputStream(new File(dir, name))) {
          byte[] buf = new byte[8192];
          while (left > 0) {
            int n = in.read(buf, 0, (int) Math.min(buf.length, left));
            if (n < 0) {
              throw new EOFException();
            }
            out.write(buf, 0, n);
            left -= n;
          }
        }
        System.out.println("收到文件 " + name);
      }
      catch (IOException e) {
        // 连接未发完即关闭 (客户端先连接, 后检查文件是否存在)
        System.out.println("连接关闭, 未收到完整文件");
      }
    }
  }
}
