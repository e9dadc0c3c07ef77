/*
 * Rewrites every non-null location phone number, keeping its first digit and every non-digit
 * character and replacing the other digits with random ones; rows are updated while the query is
 * still being read, and one commit follows at the end.
 */
package com.cm55.gs.setup;

import java.util.Random;

import com.cm55.gs.orm.DbSession;
import com.cm55.gs.orm.QueryResult;
import com.cm55.util.Criteria;

/**
 * 電話番号のスクランブル化。先頭の数字と区切りはそのままに、他の数字を乱数にする。
 */
public class PhoneNumberNormalizer {

  private DbSession session;
  private Random random = new Random();

  public PhoneNumberNormalizer(DbSession session) {
    this.session = session;
  }

  public void execute(Criteria progRoot) {
    if (progRoot == null) progRoot = new Criteria();
    QueryResult qr = session.query("select loc_phone, f_id from br_location where loc_phone is not null");
    try {
      while (qr.next()) {
        // There is no known total, so progress is reported as activity once per row.
        progRoot.activity();
        session.execute("update br_location set loc_phone=? where f_id=?", scramble(qr.getString(0)), qr.getObject(1));
      }
    } finally {
      qr.close();
    }
    session.commit(null);
    progRoot.done();
  }

  private String scramble(String phone) {
    StringBuilder buf = new StringBuilder();
    boolean first = true;
    for (char c: phone.toCharArray()) {
      // Example: 03-1234-5678 keeps the 0 and the hyphens and could become 07-4821-0396; the first
      // digit is still found after leading non-digits such as a parenthesis.
      if (Character.isDigit(c) && !first) c = (char)('0' + random.nextInt(10));
      if (Character.isDigit(c)) first = false;
      buf.append(c);
    }
    return buf.toString();
  }
}
