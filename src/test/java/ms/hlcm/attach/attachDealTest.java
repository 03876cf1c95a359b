/*
 * Exercises attachDeal end to end against a local file server thread and a local SOAP index
 * service, each on an ephemeral loopback port, using folders under a JUnit temporary root. Before
 * each test both servers start and deal is pointed at them; after it, closing the file server's
 * socket ends its accept loop and the index server is stopped. request builds a message naming one
 * file in the temporary root, and the tests check the received bytes, the stored index and the
 * return codes in replies.
 */
package ms.hlcm.attach;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.file.Files;

import org.apache.axis.transport.http.SimpleAxisServer;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import stubs.fileServer;
import stubs.indexService;

public class attachDealTest {
  @Rule
  public TemporaryFolder tmp = new TemporaryFolder();
  ServerSocket files;
  SimpleAxisServer index;
  File received;
  File indexes;
  File sent;
  String dir;
  attachDeal deal = new attachDeal();

  static ServerSocket loopback() throws Exception {
    return new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
  }

  /**
   * Binds an ephemeral port and closes it at once, giving a port with no listener, so connecting
   * to it is refused.
   */
  static int freePort() throws Exception {
    try (ServerSocket free = loopback()) {
      return free.getLocalPort();
    }
  }

  @Before
  public void startStandIns() throws Exception {
    files = loopback();
    received = tmp.newFolder("received");
    // serve loops on accept and never returns normally, so it needs its own thread.
    new Thread(() -> {
      try {
        fileServer.serve(files, received);
      }
      catch (Exception e) {
        // files 已关闭
      }
    }).start();
    ServerSocket indexSocket = loopback();
    indexes = tmp.newFolder("indexes");
    // true runs the index server as a daemon, so its thread does not keep the JVM running.
    index = indexService.start(indexSocket, indexes, true);
    deal.setIp("127.0.0.1");
    deal.setPort(files.getLocalPort());
    deal.setUrl("http://127.0.0.1:" + indexSocket.getLocalPort() + "/axis/services/index");
    deal.setOperName("uploadIndex");
    sent = tmp.newFile("附件.bin");
    // Five bytes, including a zero and a value above 127; waitFor is given this length.
    Files.write(sent.toPath(), new byte[] {1, 2, 3, 0, (byte) 200});
    // dir ends in a slash and is used both as FileDir in the request and as the directory argument
    // to uploadFile.
    dir = tmp.getRoot() + "/";
  }

  @After
  public void stopStandIns() throws Exception {
    files.close();
    index.stop();
  }

  String request(String name) {
    return bizPubTest.REQUEST.replace("<TranFile/>",
        "<TranFile><File><FileDir>" + dir + "</FileDir><FileName>" + name + "</FileName></File></TranFile>");
  }

  String upload(String name, int port) throws Exception {
    return deal.uploadFile(request(name), dir, name, "127.0.0.1", port);
  }

  /** 等待文件服务器写完收到的文件 */
  static byte[] waitFor(File f, int length) throws Exception {
    // Polls up to 100 times at 50 ms, about five seconds, since the server thread writes the file
    // asynchronously; a file still missing after that makes readAllBytes throw.
    for (int i = 0; i < 100 && f.length() < length; i++) {
      Thread.sleep(50);
    }
    return Files.readAllBytes(f.toPath());
  }

  @Test
  public void attachmentAndIndexAreUploaded() throws Exception {
    String xml = request(sent.getName());
    String reply = deal.attachUpload(xml);
    assertArrayEquals(Files.readAllBytes(sent.toPath()), waitFor(new File(received, sent.getName()), 5));
    File[] kept = indexes.listFiles();
    assertEquals(1, kept.length);
    assertEquals(xml, new String(Files.readAllBytes(kept[0].toPath()), "UTF-8"));
    // 000000 and the stored index's file name both come from the index service's reply, so finding
    // them shows attachUpload passed that reply back.
    assertTrue(reply.contains("<Return_Code>000000<") && reply.contains(kept[0].getName()));
  }

  @Test
  public void badRequestOrFailedStepIsReported() throws Exception {
    // Unparsable XML and a request with an empty TranFile both give 000001, a named file that does
    // not exist gives 000015, and none of the three stores an index.
    assertTrue(deal.attachUpload("not xml").contains("<Return_Code>000001<"));
    assertTrue(deal.attachUpload(bizPubTest.REQUEST).contains("<Return_Code>000001<"));
    assertTrue(deal.attachUpload(request("none.bin")).contains("<Return_Code>000015<"));
    assertEquals(0, indexes.listFiles().length);
    // With no listener at the URL the SOAP call fails, which uploadIndex reports as 000013.
    deal.setUrl("http://127.0.0.1:" + freePort() + "/axis/services/index");
    assertTrue(deal.uploadIndex(bizPubTest.REQUEST).contains("<Return_Code>000013<"));
  }

  @Test
  public void fileIsSent() throws Exception {
    // On success uploadFile returns this literal string; its failures return XML replies instead,
    // as the next test shows.
    assertEquals("ture", upload(sent.getName(), files.getLocalPort()));
    assertArrayEquals(Files.readAllBytes(sent.toPath()), waitFor(new File(received, sent.getName()), 5));
  }

  @Test
  public void fileErrorsCarryTheirCodes() throws Exception {
    // A refused connection gives 000014, a missing file 000015, and a name that is a directory
    // (the received folder inside dir) 000016.
    assertTrue(upload(sent.getName(), freePort()).contains("<Return_Code>000014<"));
    assertTrue(upload("none.bin", files.getLocalPort()).contains("<Return_Code>000015<"));
    assertTrue(upload("received", files.getLocalPort()).contains("<Return_Code>000016<"));
  }
}
