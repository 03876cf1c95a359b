/*
 * 调用示例: 设置文件服务器与索引服务, 上传请求报文中的附件并打印应答.
 * Usage: attachExample <ip> <port> <url> <operName> <request.xml>
 */
package example;

import java.nio.file.Files;
import java.nio.file.Paths;

import ms.hlcm.attach.attachDeal;

public class attachExample {
  public static void main(String[] args) throws Exception {
    attachDeal deal = new attachDeal();
    deal.setIp(args[0]);
    // The port must be a decimal integer, or parseInt throws and main stops before any connection
    // is tried.
    deal.setPort(Integer.parseInt(args[1]));
    deal.setUrl(args[2]);
    deal.setOperName(args[3]);
    // The request file is decoded as UTF-8 and passed whole to attachUpload, whose XML reply with
    // its return code is printed.
    System.out.println(deal.attachUpload(new String(Files.readAllBytes(Paths.get(args[4])), "UTF-8")));
  }
}
