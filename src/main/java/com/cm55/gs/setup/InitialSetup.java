/*
 * Runs the setup passes in a fixed order over one DbSession, giving each its own one-unit child of
 * an eight-slot progress node; the eight slots match the eight passes started here. The name
 * generator is built first because the person and group passes both receive the same instance, so
 * the names they generate come from one shared source.
 */
package com.cm55.gs.setup;

import com.cm55.gs.orm.DbSession;
import com.cm55.util.Criteria;
import com.cm55.util.Logger;
import com.cm55.util.LoggerFactory;

/**
 * 初期設定プログラム
 *
 *
 */
public class InitialSetup {

  private static final Logger logger = LoggerFactory.getLogger(InitialSetup.class);

  private DbSession session;

  public InitialSetup(DbSession session) {
    this.session = session;
  }

  public void execute(Criteria progRoot)  {
    // A null progRoot is replaced with a local Criteria, so the passes can always create progress
    // children.
    if (progRoot == null) progRoot = new Criteria();

    Criteria progArray = progRoot.createChild(null, 8);

    // 名称ジェネレータ。個人名称とグループ名称の変換で共有する。
    CompanyNameGenerator companyNameGenerator = new CompanyNameGenerator(session,
        progArray.createChild("グループ名称ジェネレータ", 1));

    // 会社に関する情報をセットアップする。
    new CompanyInitializer(session).execute(progArray.createChild("一般名称等",1));

    // 個人名称を変更
    new PersonNameNormalizer(session,companyNameGenerator).execute(progArray.createChild("個人名称",1));

    // グループ名称を変更
    new GroupNameNormalizer(session,companyNameGenerator).execute(progArray.createChild("グループ名称",1));

    // 住所をアノニマイズ化する
    new AddressAnonymizer(session).execute(progArray.createChild("住所",1));

    // 電話番号の正規化
    new PhoneNumberNormalizer(session).execute(progArray.createChild("電話番号",1));

    // 顧客請求書のプレビューを削除する。
    new InvoicePreviewReset(session).execute(progArray.createChild("顧客請求書プレビュー削除",1));

    // メールアドレスを削除する。
    new MailAddressReset(session).resetMailAddresses(progArray.createChild("メールアドレス削除",1));

    progRoot.done();
  }
}
