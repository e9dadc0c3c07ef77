/*
 * Holds the column setting to edit and the candidate columns in final fields. The dialog reads
 * both in open, and it indexes choices by position in its candidate list.
 */
package com.cm55.gs.swt.columns.dialog;

import com.cm55.gs.gui.varcol.VarColArray;
import com.cm55.gs.gui.varcol.VarColumn;

/**
 * 列設定ダイアログの入力。編集する列設定と、選べる列
 */
public class ColumnSettingInput {

  public final VarColArray array;
  public final VarColumn<?, ?>[] choices;

  public ColumnSettingInput(VarColArray array, VarColumn<?, ?>[] choices) {
    this.array = array;
    this.choices = choices;
  }
}
