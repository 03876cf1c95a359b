package ms.hlcm.attach;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import stubs.fileServer;

public class uploadFileTest {
  @Rule
  public TemporaryFolder tmp = new TemporaryFolder();
  ServerSocket server;
  File received;
  File sent;

  @Before
  public void startFileServer() throws Exception {
    server = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
    received = tmp.newFolder("received");
    new Thread(() -> {
      try {
        fileServer.serve(server, received);
      }
      catch (Exception e) {
        // server 已关闭
      }
    }).start();
    sent = tmp.newFile("附件.bin");
    Files.write(sent.toPath(), new byte[] {1, 2, 3, 0, (byte) 200});
  }

  @After
  public void stopFileServer() throws Exception {
    server.close();
  }

  String upload(String dir, String name, int port) throws Exception {
    return new attachDeal().uploadFile(bizPubTest.REQUEST, dir, name, "127.0.0.1", port);
  }

  /** 等待文件服务器写完收到的文件 */
  static byte[] waitFor(File f, int length) throws Exception {
    for (int i = 0; i < 100 && f.length() < length; i++) {
      Thread.sleep(50);
    }
    return Files.readAllBytes(f.toPath());
  }

  @Test
  public void fileIsSent() throws Exception {
    assertEquals("ture", upload(tmp.getRoot() + "/", sent.getName(), server.getLocalPort()));
    assertArrayEquals(Files.readAllBytes(sent.toPath()), waitFor(new File(received, sent.getName()), 5));
  }

  @Test
  public void errorsCarryTheirCodes() throws Exception {
    String dir = tmp.getRoot() + "/";
    ServerSocket free = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
    free.close();
    assertTrue(upload(dir, sent.getName(), free.getLocalPort()).contains("<Return_Code>000014<"));
    assertTrue(upload(dir, "none.bin", server.getLocalPort()).contains("<Return_Code>000015<"));
    assertTrue(upload(dir, "received", server.getLocalPort()).contains("<Return_Code>000016<"));
  }
}
