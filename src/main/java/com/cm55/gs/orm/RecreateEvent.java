package com.cm55.gs.orm;

/**
 * キャッシュしているレコードが書き換えられたので、表示を作り直すべきことの通知
 */
public class RecreateEvent {
}
