/*
 * JFace menu manager filled in order from a mixed array: actions are added as actions, and any
 * other entry must be a contribution item such as a separator. getActions reads back only the
 * action entries, in menu order, skipping the rest.
 */
package com.cm55.gs.swt.nodepanel;

import org.eclipse.jface.action.ActionContributionItem;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IContributionItem;
import org.eclipse.jface.action.MenuManager;

/**
 * ツリーのポップアップメニュー。アクションと区切りを順に並べる。
 */
public class NodeMenuManager extends MenuManager {

  public NodeMenuManager(Object[] items) {
    for (Object item: items) {
      if (item instanceof IAction) add((IAction)item);
      else add((IContributionItem)item);
    }
  }

  /** 並べたアクション */
  public IAction[] getActions() {
    return java.util.Arrays.stream(getItems()).filter(i -> i instanceof ActionContributionItem)
      .map(i -> ((ActionContributionItem)i).getAction()).toArray(IAction[]::new);
  }
}
