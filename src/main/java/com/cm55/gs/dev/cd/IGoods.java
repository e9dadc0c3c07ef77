package com.cm55.gs.dev.cd;

/**
 * カスタマディスプレイに表示する商品
 */
public interface IGoods {
  /** 読み。表示器は漢字を表示しないため読みを表示する */
  String getYomi();
}
