/*
 * Lists the register's functions, each with a fixed caption for display; KeyDefinitions binds keys
 * to these constants and compares them by identity.
 */
package com.cm55.gs.swt.register;

/**
 * レジの機能。キー（{@link KeyDefinitions}）に割り当てられ、ボタンには{@link #caption}を表示する。
 */
public enum RegisterFunction {
  /**
   * In DialogFrame, ENTER and ENTER2 both confirm; by default they differ only in their key, Enter
   * or keypad Enter.
   */
  ENTER("確定"),
  ENTER2("確定２"),
  ESCAPE("取消"),
  MANKEN("万券"),
  NEXT_LINE("次行"),
  PREVIOUS_LINE("前行"),
  SELECT_CASHDESK_1("レジ１"),
  SELECT_CASHDESK_2("レジ２"),
  SELECT_CASHDESK_3("レジ３"),
  SELECT_CASHDESK_4("レジ４"),
  DELETE_ONE_ITEM("一行削除"),
  DELETE_ALL_ITEMS("全削除"),
  ENSURE_SUBTOTAL("小計"),
  /**
   * MULTIPLY has no key in the default KeyDefinitions, because the keypad multiply key goes to
   * ITEM_COUNT_INPUT.
   */
  MULTIPLY("乗算"),
  ITEM_COUNT_1("数量１"),
  ITEM_COUNT_2("数量２"),
  ITEM_COUNT_3("数量３"),
  ITEM_COUNT_4("数量４"),
  ITEM_COUNT_INPUT("数量"),
  SUSPEND_SESSION("保留"),
  CUSTOMER_SELECT("顧客"),
  CUSTOMER_HISTORY("顧客履歴"),
  USE_POINTS("ポイント"),
  RECEIVE_BY_METHOD("支払方法"),
  CHANGE_DISCOUNT_PRICE("値引"),
  CHANGE_DISCOUNT_RATE("割引"),
  SUBTOTAL_DISCOUNT_PRICE("小計値引"),
  SUBTOTAL_DISCOUNT_RATE("小計割引"),
  TAX_DISCOUNT("税値引"),
  SUBTOTAL_TAX_DISCOUNT("小計税値引"),
  CHANGE_ITEM_PRICE("単価変更"),
  CREDIT_SALE("掛売"),
  TOGGLE_RETURN_MODE("返品"),
  GOODS_SELECT("商品検索"),
  GOODS_INFO("商品情報"),
  CHANGE_ALL_METHOD("全状態"),
  AKNOWREDGMENT("領収書"),
  PRINT_RECEIPT("再発行"),
  OPEN_DRAWER("ドロア"),
  HELP("ヘルプ");

  /** ボタンの表示 */
  public final String caption;

  RegisterFunction(String caption) {
    this.caption = caption;
  }
}
