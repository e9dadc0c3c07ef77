/*
 * Runs the command-line entry point against a seeded in-memory H2 database and checks the result.
 * "setup" anonymises people, groups, addresses, the region tree, company data, banks and mail
 * data, while "reset-terminals" folds every terminal into the first. Each test seeds records,
 * commits, calls main with the command, then reads the data back through the same open session. A
 * final test checks NameYomi.split, which pairs the parts of a name with the parts of its reading.
 */
package com.cm55.gs.setup;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import com.cm55.gs.Main;
import com.cm55.gs.db.Prefs;
import com.cm55.gs.db.Trace;
import com.cm55.gs.db.bank.SourceBank;
import com.cm55.gs.db.br.ClassTree;
import com.cm55.gs.db.br.Group;
import com.cm55.gs.db.br.Location;
import com.cm55.gs.db.br.MailAddress;
import com.cm55.gs.db.br.Person;
import com.cm55.gs.db.br.PersonMail;
import com.cm55.gs.db.counting.RegiReport;
import com.cm55.gs.db.counting.SalesTerminalSum;
import com.cm55.gs.db.customer.InvoicePreview;
import com.cm55.gs.db.misc.CompanyData;
import com.cm55.gs.db.register.CashBalance;
import com.cm55.gs.db.server.Terminal;
import com.cm55.gs.db.server.TerminalPref;
import com.cm55.gs.db.supplier.Supplier;
import com.cm55.gs.dev.rp.ReceiptHeadFoot;
import com.cm55.gs.orm.Database;
import com.cm55.gs.orm.DbRecord;
import com.cm55.gs.orm.DbSession;
import com.cm55.gs.orm.RecordStore;
import com.cm55.util.Pair;

class SetupTest {

  /**
   * DB_CLOSE_DELAY=-1 keeps the named in-memory database alive between connections, so Main
   * reaches the data seeded here through the same URL.
   */
  String url = "jdbc:h2:mem:setup" + System.nanoTime() + ";DB_CLOSE_DELAY=-1";
  DbSession session = new Database(url).openSession();

  @AfterEach
  void close() {
    session.close();
  }

  @SuppressWarnings("unchecked")
  <T extends DbRecord> T add(Class<T> cls, java.util.function.Consumer<T> init) {
    T rec = ((RecordStore<T>)session.getStore(cls)).create();
    init.accept(rec);
    rec.write(null);
    return rec;
  }

  <T extends DbRecord> T[] all(Class<T> cls) {
    RecordStore<T> store = session.getStore(cls);
    return store.findAll(null);
  }

  long count(String table) {
    return session.selectValues(Long.class, "select count(*) from " + table)[0];
  }

  /** Main with the database of this test; returns what it printed */
  String main(String command) {
    PrintStream out = System.out;
    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    // Main finds the database through the gs.db system property. Standard output is captured with
    // autoflush, and both the property and the output are restored in finally even if Main throws.
    System.setProperty("gs.db", url);
    System.setOut(new PrintStream(bytes, true));
    try {
      Main.main(new String[] { command });
    } finally {
      System.setOut(out);
      System.clearProperty("gs.db");
    }
    return bytes.toString();
  }

  @Test
  void setupAnonymisesTheDatabase() {
    String[][] persons = {
      { "山田　太郎", "ヤマダ　タロウ" }, { "佐藤 花子", "サトウ ハナコ" }, { "鈴木 一郎", "すずき いちろう" },
      { "株式会社見本商会", "カブシキガイシャミホンショウカイ" }, { "田中(旧姓)", "タナカ" }, { "高橋 次郎", null } };
    // Six people are seeded: three with a two-part name and reading (one reading in hiragana),
    // then a company name, one name with parentheses and one with no reading.
    for (String[] p: persons) add(Person.class, r -> { r.psn_name = p[0]; r.setYomi(p[1]); });
    add(Group.class, r -> r.grp_name = "見本商事");
    add(Group.class, r -> r.grp_name = "青葉商事");
    Location tokyo = add(Location.class, r -> { r.loc_address1 = "東京都千代田区見本町1-2-3"; r.loc_zip_code = "100-0001"; r.loc_phone = "03-1234-5678"; });
    Location kyoto = add(Location.class, r -> r.loc_address1 = "京都府京都市中京区");
    add(Location.class, r -> r.loc_address1 = "三重県四日市市見本町一丁目2番");
    ClassTree tree = session.<ClassTree.Manager>getStore(ClassTree.class).get(ClassTree.REGION);
    for (String name: new String[] { "鹿児島県", "日置市伊集院", "見本小学校区" })
      tree.getRoot().getChildren().add(new ClassTree.Node(name));
    tree.write(null);
    add(SourceBank.class, r -> r.bnk_name = "見本銀行 1234567");
    add(SourceBank.class, r -> r.bnk_name = "見本信金 7654321");
    add(Supplier.class, r -> { r.sup_customer_id = 1L; r.sup_order_mail_enabled = true; r.sup_notify_mail_format = "PDF"; });
    MailAddress mail = add(MailAddress.class, r -> r.mad_address = "taro@example.com");
    add(PersonMail.class, r -> { r.pml_person_id = all(Person.class)[0].f_id; r.pml_mail_id = mail.f_id; });
    add(InvoicePreview.class, r -> r.ivp_customer_id = 1L);
    Prefs.put(session, new Prefs.RootConfig());
    session.commit(null);

    String printed = main("setup");

    // each titled step is printed with the progress so far; 8 steps, the last starts at 7/8
    assertTrue(printed.contains("[  0%] グループ名称ジェネレータ"), printed);
    assertTrue(printed.contains("個人名称 / インデックス作成"), printed);
    assertTrue(printed.contains("[ 87%] メールアドレス削除"), printed);

    // split names are redistributed part by part, each part keeping its reading; others are generated
    Set<String> families = new HashSet<>(), givens = new HashSet<>(), names = new HashSet<>();
    List<String> originals = new ArrayList<>();
    for (String[] p: persons) originals.add(p[0]);
    Person[] after = all(Person.class);
    // The loop relies on records coming back in creation order: the first three are the split
    // names and the rest are names that cannot be split.
    for (int i = 0; i < after.length; i++) {
      Person p = after[i];
      names.add(p.psn_name);
      // Every person ends up with exactly two search-index texts.
      assertTrue(session.selectValues(String.class, "select six_text from br_search_index where six_record_id=" + p.f_id + " order by six_text")
          .length == 2);
      if (i >= 3) {
        assertFalse(originals.contains(p.psn_name));
        assertTrue(p.psn_yomi.matches("[ァ-ヶ]+"), p.psn_yomi);
        continue;
      }
      Pair<NameYomi, NameYomi> pair = NameYomi.split(p.psn_name, p.psn_yomi);
      families.add(pair.first.toString());
      givens.add(pair.second.toString());
    }
    // Parts may land on other persons, but as a set they are the original parts, with the hiragana
    // reading converted to katakana.
    assertEquals(Set.of("NameYomi 山田:ヤマダ", "NameYomi 佐藤:サトウ", "NameYomi 鈴木:スズキ"), families);
    assertEquals(Set.of("NameYomi 太郎:タロウ", "NameYomi 花子:ハナコ", "NameYomi 一郎:イチロウ"), givens);
    for (Group g: all(Group.class)) {
      // Group names are new and differ from every person name and from each other. Each has
      // exactly one search-index row with that text.
      assertTrue(names.add(g.grp_name), g.grp_name);
      assertFalse(Arrays.asList("見本商事", "青葉商事").contains(g.grp_name));
      assertArrayEquals(new String[] { g.grp_name }, session.selectValues(String.class,
          "select six_text from br_search_index where six_text='" + g.grp_name + "'"));
    }

    // stems labelled, suffixes, unmatched suffix characters and the numeric tail kept, zip digits randomised
    Location[] locs = all(Location.class);
    assertTrue(locs[0].loc_address1.matches("[A-Z]+都[A-Z]+区[A-Z]+町1-2-3"), locs[0].loc_address1);
    assertTrue(locs[0].loc_zip_code.matches("\\d{3}-\\d{4}"));
    assertTrue(locs[0].loc_phone.matches("0\\d-\\d{4}-\\d{4}"));
    // The backreference shows that the stem 京 gets the same label both times it occurs; a missing
    // zip code stays null.
    assertTrue(locs[1].loc_address1.matches("([A-Z]+)都府\\1都市[A-Z]+区"), locs[1].loc_address1);
    assertNull(locs[1].loc_zip_code);
    // a kanji numeral in a place name is converted with it; the tail starts after the last suffix
    assertTrue(locs[2].loc_address1.matches("[A-Z]+県[A-Z]+市市[A-Z]+町一丁目2番"), locs[2].loc_address1);

    List<String> regions = new ArrayList<>();
    ClassTree.Node root = session.<ClassTree.Manager>getStore(ClassTree.class).get(ClassTree.REGION).getRoot();
    for (ClassTree.Node n: root.getChildren()) regions.add(n.getName());
    assertEquals("地域分類", root.getName());
    // The region root keeps its name and its child order; the expected children are A県, 本社 and
    // B小学校区.
    assertEquals(List.of("A県", "本社", "B小学校区"), regions);

    CompanyData company = CompanyData.load(session);
    assertEquals("有限会社サンプルシステム", company.name);
    assertEquals("東京都千代田区見本町1-2-3", company.address);
    // The company logo is replaced; only its first byte is checked.
    assertEquals((byte)0x89, company.logoImage[0]);
    assertTrue(Prefs.get(session, ReceiptHeadFoot.class, false).head.contains("有限会社サンプルシステム"));
    // The RootConfig preference seeded above is removed.
    assertNull(Prefs.get(session, Prefs.RootConfig.class, false));
    // Source bank names become numbered placeholders in record order.
    assertEquals(List.of("銀行名・口座番号(1)", "銀行名・口座番号(2)"),
        Arrays.stream(all(SourceBank.class)).map(b -> b.bnk_name).toList());

    // Invoice previews, mail addresses and person-mail links are emptied, and supplier mail
    // ordering is switched off.
    assertEquals(0, count("gs_invoice_preview"));
    assertEquals(0, count("br_mail_address"));
    assertEquals(0, count("br_person_mail"));
    Supplier sup = all(Supplier.class)[0];
    assertFalse(sup.sup_order_mail_enabled);
    assertNull(sup.sup_notify_mail_format);
  }

  @Test
  void resetTerminalsFoldsAllIntoTheFirst() {
    Terminal[] t = new Terminal[3];
    // Seeds terminals レジ0 to レジ2, cash balances for the first two, preferences for the first and
    // last, one report, one sales sum and three traces, one of them without a terminal.
    for (int i = 0; i < 3; i++) { int n = i; t[i] = add(Terminal.class, r -> r.trm_name = "レジ" + n); }
    for (Terminal term: new Terminal[] { t[0], t[1] }) add(CashBalance.class, r -> { r.rgb_terminal_id = term.f_id; r.rgb_method_id = 1L; });
    for (Terminal term: new Terminal[] { t[0], t[2] }) add(TerminalPref.class, r -> r.tpf_terminal_id = term.f_id);
    add(RegiReport.class, r -> r.rrp_terminal_id = t[1].f_id);
    add(SalesTerminalSum.class, r -> r.sts_terminal_id = t[0].f_id);
    for (Terminal term: new Terminal[] { t[1], t[2], null }) add(Trace.class, r -> r.trc_terminal_id = term == null ? null : term.f_id);
    session.commit(null);

    main("reset-terminals");

    Terminal[] left = all(Terminal.class);
    assertEquals(1, left.length);
    assertEquals(t[0].f_id, left[0].f_id);
    assertEquals("デフォルト", left[0].trm_name);
    // Only one balance row and one preference row remain, both on the first terminal.
    assertArrayEquals(new Long[] { t[0].f_id }, session.selectValues(Long.class, "select rgb_terminal_id from gs_regi_balance"));
    assertArrayEquals(new Long[] { t[0].f_id }, session.selectValues(Long.class, "select tpf_terminal_id from gs_term_pref"));
    // Reports and sales sums are deleted even when they belonged to the first terminal.
    assertEquals(0, count("gs_regi_report") + count("gs_sales_terminal_sum"));
    // Traces are re-pointed to the first terminal, and a null terminal stays null.
    assertEquals(Arrays.asList(t[0].f_id, t[0].f_id, null), Arrays.stream(all(Trace.class)).map(r -> r.trc_terminal_id).toList());
  }

  @Test
  void nameYomiSplitsTwoShortPartsOnly() {
    // Outer spaces are trimmed, and a full-width space separates parts just like a half-width one.
    Pair<NameYomi, NameYomi> pair = NameYomi.split(" 山田　太郎 ", "ヤマダ タロウ");
    assertEquals(new NameYomi("山田", "ヤマダ"), pair.first);
    assertEquals(new NameYomi("太郎", "タロウ"), pair.second);
    // A three-character family name still splits; the four-character one below does not.
    assertNotNull(NameYomi.split("佐々木 次郎", "ササキ ジロウ"));
    // split returns null for brackets of either width, one or three parts, a reading without a
    // separator, a four-character part, a '|' separator or a null reading.
    assertNull(NameYomi.split("山田(旧) 花子", "ヤマダ ハナコ"));
    assertNull(NameYomi.split("山田 花子（旧）", "ヤマダ ハナコ"));
    assertNull(NameYomi.split("山田", "ヤマダ"));
    assertNull(NameYomi.split("山田 花 子", "ヤマダ ハナ コ"));
    assertNull(NameYomi.split("山田 花子", "ヤマダハナコ"));
    assertNull(NameYomi.split("勅使河原 花子", "テシガワラ ハナコ"));
    assertNull(NameYomi.split("山田|花子", "ヤマダ|ハナコ"));
    assertNull(NameYomi.split("山田 花子", null));
  }
}
