/*
 * Handles one attachment request: reads a file directory and name from the request XML, sends that
 * file over a socket to Ip and Port, then passes the whole request string to a web service at Url
 * under OperName. Each failed step returns an error reply from bizPub.retMessage at once, so the
 * index call runs only after the file step succeeds. Ip, Port, Url and OperName must be set before
 * attachUpload, since they start as empty strings and 0.
 */
package ms.hlcm.attach;

import javax.xml.namespace.QName;

import org.apache.axis.client.Call;
import org.apache.axis.client.Service;
import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.Element;

public class attachDeal {
  public attachDeal() {
  }

  //------------------------------------------------------------------------------
  String Ip = "";
  int  Port;
  /**
   * Serves both as the SOAP endpoint address and as the namespace of the operation QName in
   * uploadIndex.
   */
  String Url = "";
  String OperName = "";
  public String getUrl(){
    return Url;
  }
  public void setUrl(String url){
    Url = url;
  }
public String getOperName(){
  return OperName;
}
public void setOperName(String operName){
  OperName = operName;
}
  public void setIp(String ip) {
    Ip = ip;
  }
  public String getIp(){
    return Ip;
  }
  public void setPort(int port) {
    Port = port;
  }
  public int getPort(){
    return Port;
  }
//------------------------------------------------------------------------------
public String attachUpload(String strXml) throws Exception {
  String strFileDir = "";
  String strFileName = "";
  try {
    System.out.println("开始解析XML");
    /** 将传递过来的字符串转化成dom数据树 */
    Document document = bizPub.parseXml(strXml);
    Element root = document.getRootElement();
    Element body = root.element("TransBody");
    // Expects the path root/TransBody/TranFile/File, and the root name is not checked; any missing
    // element gives a NullPointerException, which the generic catch below turns into the same
    // parse-failure reply.
    Element FileNodes = body.element("TranFile").element("File");
    strFileDir = FileNodes.element("FileDir").getText();
    strFileName = FileNodes.element("FileName").getText();

  }
  catch (org.dom4j.DocumentException dex) {
    System.out.println("解析Xml 失败");
    // blnXml is false here, so the reply is a fresh skeleton rather than one copied from the
    // unparsable request.
    return bizPub.retMessage(strXml, "000001", "解析Xml失败.", "", false);
  }
  catch (Exception dex) {
    System.out.println("解析Xml 失败");
    return bizPub.retMessage(strXml, "000001", "解析Xml失败.", "", false);
  }

//########################################################################################
   String strRturn = uploadFile(strXml,strFileDir,strFileName,getIp(),getPort());
   // uploadFile returns the literal "ture" only on success and an error reply otherwise, so this
   // comparison and that literal must change together.
   if(!strRturn.equals("ture")){
     System.out.println("文件上传失败...");
     return strRturn;
   }

   return uploadIndex(strXml);
}
//****************************************************************************************
public String uploadFile(String strXml,String strDir, String strFileName,String strIp,int intPort) throws DocumentException{
  System.out.println("开始上传文件...");
  client cli = new client();
  int intRet = cli.clientOper(strDir,strFileName, strIp,intPort);
  if(intRet == 1){
     return bizPub.retMessage(strXml, "000014", "连接服务器失败.", "", true);
  }
  if (intRet == 2) {
    return bizPub.retMessage(strXml, "000015", "上传文件不存在.", "", true);
  }
  if (intRet == 3) {
    return bizPub.retMessage(strXml, "000016", "上传文件产生异常.", "", true);
  }

  return "ture";
}
//****************************************************************************************
public String uploadIndex(String strIndex) throws Exception{
   //初始化方法调用的创建
  try{
    System.out.println(" 收到的Xml "+strIndex);
    String endpoint = getUrl();
    Service service = new Service();
    Call call = (Call)service.createCall();
    call.setOperationName(new QName(endpoint,getOperName()));
    call.setTargetEndpointAddress(new java.net.URL(endpoint));
    return (String)call.invoke(new Object[] {strIndex});
  }
  catch(Exception ex){
    System.out.println(" 索引信息上传失败 ");
    return bizPub.retMessage(strIndex, "000013", "索引信息上传失败.", "", true);
  }

}
}
