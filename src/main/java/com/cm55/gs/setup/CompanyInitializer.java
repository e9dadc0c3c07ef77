/*
 * Overwrites company-level settings with fixed sample values in six steps, each ending with one
 * increment of a six-slot progress child. The steps are: the company profile and logo, the receipt
 * header and footer, bank account names, in-store JAN prefixes, removal of the root config, and
 * the invoice remarks. All steps go through the one DbSession given to the constructor, and most
 * commit right after writing, so earlier steps stay saved if a later one throws. A failure while
 * loading the logo or saving the profile is rethrown unchecked and stops the remaining steps.
 */
package com.cm55.gs.setup;

import com.cm55.gs.db.Prefs;
import com.cm55.gs.db.bank.SourceBank;
import com.cm55.gs.db.config.InstoreJan;
import com.cm55.gs.db.customer.DebtNotePref;
import com.cm55.gs.db.misc.CompanyData;
import com.cm55.gs.dev.rp.ReceiptHeadFoot;
import com.cm55.gs.orm.DbSession;
import com.cm55.util.Criteria;
import com.cm55.util.IoUtil;
import com.cm55.util.Logger;
import com.cm55.util.LoggerFactory;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URL;

/**
 * <p>
 * 会社に関する情報をセットアップする。
 */
public class CompanyInitializer {

  private static final Logger logger = LoggerFactory.getLogger(CompanyInitializer.class);

  private DbSession session;

  public CompanyInitializer(DbSession session) {
    this.session = session;
  }

  public void execute(Criteria progRoot)  {
    if (progRoot == null) progRoot = new Criteria();

    Criteria counter = progRoot.createChild(null, 6);

    /** 会社情報設定 */
    try {
      // The logo is read from the classpath as raw bytes; if the resource is absent, url is null
      // and the resulting exception is wrapped below like any other.
      URL url = InitialSetup.class.getResource("/com/cm55/gs/scramble/crypto.png");
      InputStream in = url.openStream();
      ByteArrayOutputStream out = new ByteArrayOutputStream();
      IoUtil.copy(in, out);
      in.close();
      out.close();

      CompanyData companyData = CompanyData.load(session);
      companyData.logoImage = out.toByteArray();
      companyData.address = "東京都千代田区見本町1-2-3";
      companyData.phone = "050-0000-0000";
      companyData.fax = "";
      companyData.name = "有限会社サンプルシステム";
      CompanyData.save(session, companyData);
      session.commit(null);
    } catch (Exception ex) {
      throw new RuntimeException(ex);
    }
    counter.inc();

    /** ヘッダフッタ */
    Prefs.Store prefStore = session.getStore(Prefs.class);
    ReceiptHeadFoot setting = prefStore.get(ReceiptHeadFoot.class, true);
    setting.head = "#tall\n#center\n有限会社サンプルシステム\n#normal\n#left\n      東京都千代田区見本町1-2-3\n      TEL:000-000-0000\n      FAX:000-000-0000\n";
    setting.foot = "";
    prefStore.put(ReceiptHeadFoot.class,setting);


    session.commit(null);
    counter.inc();

    /** 銀行名 */
    SourceBank.Store bankStore = session.getStore(SourceBank.class);
    int number = 1;
    // Banks are numbered in the order findAll returns them, so the first gets (1), the second (2),
    // and so on.
    for (SourceBank bank: bankStore.findAll(null)) {
      bank.bnk_name = "銀行名・口座番号("+number+")";
      bank.write(null);
      number++;
    }
    session.commit(null);
    counter.inc();

    /** インストアJANコードの初期設定 **/
    Prefs.Store janPrefStore = session.getStore(Prefs.class);
    InstoreJan jan = janPrefStore.get(InstoreJan.class, true);
    {
      jan.getPrefix1().setText("20");
      jan.getPrefix2().setText("21");
      jan.getFormat().set("");
      jan.getPrefix3().setText("22");
      jan.getPrefix4().setText("");
      jan.setEnabled(false);
    }
    // This step does not commit; its write is committed by the commit that follows the root config
    // removal in the same session.
    janPrefStore.put(InstoreJan.class, jan);
    counter.inc();

    /** root configは消してしまう */
    Prefs.Store rootPrefStore = session.getStore(Prefs.class);
    rootPrefStore.remove(Prefs.RootConfig.class);
    session.commit(null);
    counter.inc();

    /** 顧客請求書の備考 */
    DebtNotePref pref =
        Prefs.get(session, DebtNotePref.class, true);
    pref.remarks = "この請求書は先月末締めで作成されております。今月分の売掛入金は反映されてない場合がありますので悪しからずご了承ください。";
    Prefs.put(session, pref);
    session.commit(null);
    counter.inc();

    progRoot.done();
  }
}
