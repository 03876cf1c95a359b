/*
 * Formats the current moment with a caller-given SimpleDateFormat pattern; "yyyyMMdd" gives eight
 * digits.
 */
package ms.hlcm.attach;

import java.text.SimpleDateFormat;
import java.util.Date;

public class msDate {
  /** 按给定格式返回当前日期/时间 */
  public static String msGetForamtCurDate(String strFormat) {
    return new SimpleDateFormat(strFormat).format(new Date());
  }
}
