/*
 * A single stream helper. transferTo keeps reading until the input reaches end of stream and
 * passes on an IOException from either side.
 */
package com.cm55.util;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 入出力のユーティリティ
 */
public class IoUtil {

  /** inの終わりまでをoutに書き込む。どちらも閉じない */
  public static void copy(InputStream in, OutputStream out) throws IOException {
    in.transferTo(out);
  }
}
