/*
 * Fills the choice combo with the SourceBanks that the session's store returns from findAll, each
 * labelled by bnk_name. Each selection becomes a BankEvent that carries the bank, or null for
 * 指定無し.
 */
package com.cm55.gs.swt.bank;

import com.cm55.gs.db.bank.SourceBank;
import com.cm55.gs.swt.choice.ChoicePanel;

/**
 * 金融機関の選択。選択されると{@link BankEvent}を通知する。
 */
public class BankPanel extends ChoicePanel {

  /** 金融機関が選択された */
  public static class BankEvent extends ChoiceEvent {
    public BankEvent(SourceBank bank) {
      super(bank);
    }
  }

  public BankPanel() {
    // A null title leaves the combo without a labelled frame.
    super(null);
  }

  @Override
  protected void setup() {
    super.setup();
    // Runs after super.setup has hooked the combo's selection listener. The labels array is built
    // in the same order as banks, because ChoicePanel maps entry i+1 to banks[i].
    SourceBank[] banks = session.<SourceBank.Store>getStore(SourceBank.class).findAll(null);
    String[] labels = new String[banks.length];
    for (int i = 0; i < banks.length; i++) labels[i] = banks[i].bnk_name;
    setChoices(banks, labels);
  }

  /** 選択された金融機関。無ければnull */
  public SourceBank getBank() {
    return (SourceBank)getSelected();
  }

  /** 選択する。nullなら指定無し */
  public void setBank(SourceBank bank) {
    setSelected(bank);
  }

  @Override
  protected void selected() {
    // Replaces the generic ChoiceEvent with a BankEvent. BankEvent extends ChoiceEvent, so its
    // selected field holds the bank.
    fireEvent(new BankEvent(getBank()));
  }
}
