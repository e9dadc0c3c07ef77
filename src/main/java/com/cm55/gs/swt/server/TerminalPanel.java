/*
 * Fills a ChoicePanel with the terminals returned by findAll(null), labelling each choice with its
 * trm_name in the same order as the terminals array.
 */
package com.cm55.gs.swt.server;

import com.cm55.gs.db.server.Terminal;
import com.cm55.gs.swt.choice.ChoicePanel;

/**
 * 端末の選択
 */
public class TerminalPanel extends ChoicePanel {

  public TerminalPanel(String title) {
    super(title);
  }

  @Override
  protected void setup() {
    // The parent's setup runs first, before the choices are set.
    super.setup();
    Terminal[] terminals = session.<Terminal.Store>getStore(Terminal.class).findAll(null);
    String[] labels = new String[terminals.length];
    for (int i = 0; i < terminals.length; i++) labels[i] = terminals[i].trm_name;
    setChoices(terminals, labels);
  }
}
