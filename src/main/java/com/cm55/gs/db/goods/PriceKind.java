package com.cm55.gs.db.goods;

/**
 * 商品の価格の種類。価格は税別。
 */
public enum PriceKind {
  /** 売価 */
  Selling,
  /** 仕入価 */
  Purchase,
  /** 特価。あれば売価に代わる */
  Special;
}
