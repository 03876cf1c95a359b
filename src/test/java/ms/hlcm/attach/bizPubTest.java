/*
 * Tests bizPub.retMessage, whose XML reply is read back through bizPub.parseXml. With a parsable
 * request the reply keeps its serial number, drops unknown head fields such as Extra, adds a
 * Return with the given code and message, and places the given body in TransBody. With unparsable
 * input it still builds a head, with empty fields, a Return and an eight-character DealDate, and
 * declares GBK encoding.
 */
package ms.hlcm.attach;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.dom4j.Element;
import org.junit.Test;

public class bizPubTest {
  /**
   * Carries a serial number of 42 and an Extra field that replies must drop; attachDealTest swaps
   * the empty TranFile for a File entry.
   */
  static final String REQUEST = "<TransData><TransHead><SourceClient>c1</SourceClient>"
      + "<TransSerialNo>42</TransSerialNo><TransType>up</TransType><TransExeDate>20261216</TransExeDate>"
      + "<TransExeTime>10:00:00</TransExeTime><Extra>x</Extra></TransHead>"
      + "<TransBody><TranFile/></TransBody></TransData>";

  @Test
  public void replyKeepsHeadAndCarriesReturnAndBody() throws Exception {
    Element root = bizPub.parseXml(bizPub.retMessage(REQUEST, "000099", "msg", "<Info>b</Info>", true)).getRootElement();
    Element head = root.element("TransHead");
    assertEquals("42", head.elementText("TransSerialNo"));
    assertNull(head.element("Extra"));
    assertEquals("000099", head.element("Return").elementText("Return_Code"));
    assertEquals("msg", head.element("Return").elementText("Return_Message"));
    assertEquals("b", root.element("TransBody").elementText("Info"));
  }

  @Test
  public void replyWithoutRequestHasFreshHead() throws Exception {
    String reply = bizPub.retMessage("not xml", "000001", "bad", "", false);
    Element head = bizPub.parseXml(reply).getRootElement().element("TransHead");
    assertEquals("", head.elementText("TransSerialNo"));
    assertEquals("000001", head.element("Return").elementText("Return_Code"));
    assertEquals(8, head.element("Return").elementText("DealDate").length());
    assertTrue(reply.contains("encoding=\"GBK\""));
  }
}
