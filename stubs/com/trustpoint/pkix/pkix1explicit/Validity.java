// Stand-in for the toolkit's Validity: UTCTime up to 2049, GeneralizedTime after, as RFC 5280 says.
package com.trustpoint.pkix.pkix1explicit;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.TimeZone;

import com.trustpoint.asn.AsnSequence;
import com.trustpoint.asn.AsnString;

public class Validity extends AsnSequence {
  public Validity() {
  }

  public Validity(Calendar notBefore, Calendar notAfter) {
    super(time(notBefore), time(notAfter));
  }

  private static SimpleDateFormat format(String pattern) {
    SimpleDateFormat format = new SimpleDateFormat(pattern);
    format.setTimeZone(TimeZone.getTimeZone("UTC"));
    return format;
  }

  private static AsnString time(Calendar calendar) {
    int year = calendar.get(Calendar.YEAR);
    return year >= 1950 && year < 2050 ? new AsnString(0x17, format("yyMMddHHmmss'Z'").format(calendar.getTime()))
        : new AsnString(0x18, format("yyyyMMddHHmmss'Z'").format(calendar.getTime()));
  }

  private Calendar calendar(int index) {
    String time = ((AsnString) getValue(index)).getValue();
    if (time.length() < 15) {
      time = (time.compareTo("50") < 0 ? "20" : "19") + time;
    }
    Calendar calendar = Calendar.getInstance();
    try {
      calendar.setTime(format("yyyyMMddHHmmss").parse(time.substring(0, 14)));
    } catch (ParseException e) {
      throw new IllegalArgumentException("Invalid time " + time);
    }
    return calendar;
  }

  public Calendar getStart() {
    return calendar(0);
  }

  public Calendar getExpiration() {
    return calendar(1);
  }
}
