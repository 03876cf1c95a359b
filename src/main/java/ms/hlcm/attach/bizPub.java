/*
 * Shared XML helpers for the attachment flow. parseXml turns a request string into a dom4j tree,
 * with external entity and DTD loading switched off where the parser allows it. retMessage builds
 * the GBK-declared reply that every error path returns. It either copies the caller's header up to
 * TransExeTime and appends a Return block, or, when it is told not to or finds no TransExeTime,
 * writes a new header whose fields are empty apart from Return.
 */
package ms.hlcm.attach;

import java.io.StringReader;

import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;
import org.xml.sax.SAXException;

public class bizPub {
public bizPub() {

}

  //------------------------------------------------------------------------------

/** 解析报文, 不加载外部实体 */
static Document parseXml(String text) throws DocumentException {
  SAXReader reader = new SAXReader();
  try {
    reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
    reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
    reader.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
  }
  catch (SAXException e) {
    // 解析器不支持这些特性时沿用其默认设置
  }
  return reader.read(new StringReader(text));
}

public static String retMessage(String strXml, String strRetCode, String strRetMsg, String strTranBody,boolean blnXml) throws
    org.dom4j.DocumentException {
  Document document = org.dom4j.DocumentHelper.createDocument();

  StringBuffer strRet = new StringBuffer();
  // Example: a request whose header ends
  // <TransExeTime>10:00:00</TransExeTime></TransHead><TransBody>..</TransBody></TransData> is cut
  // after </TransExeTime> and closed by hand, so the request body is dropped; this assumes
  // TransExeTime sits directly in TransHead under the root.
  if (blnXml && strXml.indexOf("</TransExeTime>") >= 0) {
    String strOld = strXml.substring(0, strXml.indexOf("</TransExeTime>")) +
        "</TransExeTime>" + "</TransHead>" + "</TransData>";
    try {
      document = parseXml(strOld);
      Element root = document.getRootElement();
      Element head = root.element("TransHead");

      Element eleReturn = head.addElement("Return");
      Element dealDate = eleReturn.addElement("DealDate");
      Element dealTime = eleReturn.addElement("DealTime");
      Element ReturnCode = eleReturn.addElement("Return_Code");
      Element ReturnMessage = eleReturn.addElement("Return_Message");
      dealDate.setText(msDate.msGetForamtCurDate("yyyyMMdd"));
      dealTime.setText(msDate.msGetForamtCurDate("HH:mm:ss"));
      ReturnCode.setText(strRetCode);
      ReturnMessage.setText(strRetMsg);

      document.setXMLEncoding("GBK");
      strRet.delete(0, strRet.length());
      strRet = strRet.append(document.asXML());
    }
    catch (org.dom4j.DocumentException dex) {
      System.out.println("将原始报文头树化");
      throw dex;
    }

    if (strTranBody != null && !strTranBody.equals("")) {
      // A non-empty strTranBody is spliced in as a TransBody element just before the closing root
      // tag of the serialised reply, and its text is inserted unescaped.
      int k = strRet.indexOf("</TransData>");
      strRet = strRet.delete(k, strRet.length());
      strRet = strRet.append("<TransBody>");
      strRet = strRet.append(strTranBody);
      strRet = strRet.append("</TransBody>");
      strRet = strRet.append("</TransData>");
    }
    try {
      System.out.println("返回报文解析...");
      // This reparse only checks that the spliced string is well formed; a failure is logged and
      // the string is still returned.
      document = parseXml(strRet.toString());
      System.out.println("返回报文解析成功.");
    }
    catch (org.dom4j.DocumentException dex) {
      System.out.println(dex.getMessage());
      System.out.println("返回报文解析失败.");
    }
    return strRet.toString();
  }
  else {
    Element root = document.addElement("TransData");
    Element head = root.addElement("TransHead");
    Element SourceClient = head.addElement("SourceClient");
    Element TransSerialNo = head.addElement("TransSerialNo");
    Element TransType = head.addElement("TransType");
    Element TransExeDate = head.addElement("TransExeDate");
    Element TransExeTime = head.addElement("TransExeTime");
    Element eleReturn = head.addElement("Return");
    Element dealDate = eleReturn.addElement("DealDate");
    Element dealTime = eleReturn.addElement("DealTime");
    Element ReturnCode = eleReturn.addElement("Return_Code");
    Element ReturnMessage = eleReturn.addElement("Return_Message");
    dealDate.setText(msDate.msGetForamtCurDate("yyyyMMdd"));
    dealTime.setText(msDate.msGetForamtCurDate("HH:mm:ss"));
    ReturnCode.setText(strRetCode);
    ReturnMessage.setText(strRetMsg);

    document.setXMLEncoding("GBK");
    return document.asXML();

  }
}

}
