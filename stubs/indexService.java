/*
 * Stand-in for the index web service that attachDeal.uploadIndex calls (the real service is
 * outside this project): a SOAP RPC service hosted by Axis 1.4's SimpleAxisServer at
 * http://127.0.0.1:<port>/axis/services/index, operation uploadIndex (one string in, one out).
 * It keeps each index in a folder and answers with the index's TransHead and a Return, code 000000.
 * Usage: indexService <port> <folder>   (listens on loopback until stopped)
 */
package stubs;

import java.io.File;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.file.Files;

import org.apache.axis.configuration.XMLStringProvider;
import org.apache.axis.transport.http.SimpleAxisServer;
import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;

public class indexService {
  static File dir;

  public static void main(String[] args) throws Exception {
    start(new ServerSocket(Integer.parseInt(args[0]), 50, InetAddress.getLoopbackAddress()), new File(args[1]), false);
    System.out.println("索引服务: http://127.0.0.1:" + args[0] + "/axis/services/index");
  }

  public static SimpleAxisServer start(ServerSocket socket, File folder, boolean daemon) throws Exception {
    dir = folder;
    dir.mkdirs();
    SimpleAxisServer server = new SimpleAxisServer();
    server.setMyConfig(new XMLStringProvider(
        "<deployment xmlns='http://xml.apache.org/axis/wsdd/' xmlns:java='http://xml.apache.org/axis/wsdd/providers/java'>"
        + "<transport name='http'><requestFlow><handler type='java:org.apache.axis.handlers.http.URLMapper'/></requestFlow></transport>"
        + "<service name='index' provider='java:RPC'><parameter name='className' value='stubs.indexService'/>"
        + "<parameter name='allowedMethods' value='uploadIndex'/></service></deployment>"));
    server.setServerSocket(socket);
    server.start(daemon);
    return server;
  }

  /** 保存索引, 返回其报文头加 Return */
  public String uploadIndex(String index) throws Exception {
    File kept = File.createTempFile("index", ".xml", dir);
    Files.write(kept.toPath(), index.getBytes("UTF-8"));
    Document reply = DocumentHelper.parseText(index);
    Element root = reply.getRootElement();
    root.remove(root.element("TransBody"));
    Element ret = root.element("TransHead").addElement("Return");
    ret.addElement("Return_Code").setText("000000");
    ret.addElement("Return_Message").setText("索引已保存: " + kept.getName());
    return reply.asXML();
  }
}
