/*
 * Sends one local file over a clientSocket connection and reports the outcome as an int: 1 when
 * the connection fails, 2 when the file is missing, 3 on any transfer exception, and 0 on success.
 * clientOper opens the connection first, and sendFile then closes it on each path it takes.
 */
package ms.hlcm.attach;

import java.io.File;
import java.io.FileInputStream;

public class client {
public clientSocket cs = null;
public String sendMessage = "Windwos";
public client() {
}
public int clientOper(String strDir, String strFile,String strIp,int intPort){
  if(!createConnection(strIp,intPort)){
     return 1;
  }
  return sendFile(strDir,strFile);
}

private boolean createConnection(String strIp,int intPort){
  System.out.println("IP is "+strIp+"  port is "+intPort);
  cs = new clientSocket(strIp, intPort);
  try {
    //建立socket连接
    if(cs.CreateConnection().equals("false")){
      System.out.print("连接服务器失败!\n");
      return false;
    }else{
      System.out.print("连接服务器成功!\n");
    }
  }
  catch (Exception e) {
    System.out.print("连接服务器失败!\n");
    return false;
  }
  return true;
}

private boolean shutDownConnection(){
    try{
      cs.shutDownConnection();
      System.out.print("断开服务器成功!\n");
    }
    catch (Exception e) {
      System.out.print("断开服务器失败!\n");
      return false;
    }
    return true;
}
private int sendFile( String strDir, String strFile) {
  // No separator is added, so strDir must already end with one.
  String filePath = strDir + strFile;
  File fi = new File(filePath);
  java.io.DataInputStream fis = null;
  try {
    System.out.println("文件长度:" + (int) fi.length());

    if (fi.exists()) {
      fis = new java.io.DataInputStream(new java.io.
          BufferedInputStream(new FileInputStream(filePath)));
      java.io.DataOutputStream ps = new java.io.DataOutputStream(cs.socket.
          getOutputStream());
      // The stream sends the file name, then its length as a long, then the raw bytes in chunks of
      // up to 8192.
      ps.writeUTF(fi.getName());
      ps.flush();
      ps.writeLong(fi.length());
      ps.flush();
      int bufferSize = 8192;
      byte[] buf = new byte[bufferSize];
      int read = 0;
      while (true) {
        if (fis != null) read = fis.read(buf);
        if (read == -1) {
          break;
        }
        ps.write(buf, 0, read);
      }
      ps.flush();
      fis.close();
      shutDownConnection();
      System.out.println("文件传输完成");
    }
    else {
      System.out.println("文件不存在.");
      shutDownConnection();
      return 2;
    }
  }
  catch (Exception ex) {
    System.out.println("文件传输存在异常.");
    try {
      if (fis != null) fis.close();
    }
    catch (Exception e) {
    }
    shutDownConnection();
    return 3;

  }
  return 0;
}
}
