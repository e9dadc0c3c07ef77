/*
 * An abstract factory for a toolkit-neutral tree of items. A concrete factory creates leaf items
 * such as labels, buttons, inputs and lists. It wraps them in containers and layouts that take
 * ItemParent children, and places a finished tree in a Window. It also provides message boxes,
 * image loading, and calls for the event loop and for handing work to the UI thread. Callers build
 * the tree bottom-up, because each container takes children that already exist.
 */
package com.cm55.gui;

/**
 * アイテムを作成するファクトリ。ItemParentとして渡すアイテムは、同じファクトリが作ったものでなければならない。
 */
public abstract class WidgetFactory {

  public abstract void setDefaultSpacing(Spacing spacing);
  public abstract void setDefaultMargin(Margin margin);

  /** itemを内容とするウィンドウを作成する */
  public abstract Window createWindow(String title, ItemParent item);

  /** parentのウィンドウにモーダルなメッセージボックス */
  public abstract void showMessage(ItemParent parent, String message);
  /**
   * Warning and error boxes take the same parent and message as showMessage.
   */
  public abstract void showWarning(ItemParent parent, String message);
  public abstract void showError(ItemParent parent, String message);
  /** OKであればtrue */
  public abstract boolean confirmOkCancel(ItemParent parent, String message);
  /** Yesであればtrue */
  public abstract boolean confirmYesNo(ItemParent parent, String message);

  public abstract Attachment createAttachment(ItemParent parent);

  public abstract LabelItem createLabel(String text);
  public abstract LabelItem createLabel(ImageProvider image);
  public abstract ButtonItem createButton(String caption);
  /** 押されるとlistenerのmethodNameという名前のメソッドがActionEventで呼び出される */
  public abstract ButtonItem createButton(String caption, Object listener, String methodName);
  /** 見出しごとのラジオボタン。選択が変わるとlistenerのmethodNameがActionEventで呼び出される */
  public abstract SelectableGroup createSelectableGroup(String[] captions, Object listener, String methodName);
  public abstract CanvasItem createCanvas();
  public abstract TextItem createText();
  public abstract ListItem createList();
  public abstract ComboItem createCombo();
  public abstract TableView createTable();
  public abstract Checkable createCheckBox(String caption);
  public abstract TextInput createTextInput();

  /**
   * Wrappers that take a single item: a titled group around it, and a scrolling pane around it.
   */
  public abstract Labelled createGroup(String title, ItemParent item);
  public abstract ScrollItem createScroll(ItemParent item);
  /** 引数はnullでもよい */
  public abstract LayoutItem createBorderLayout(ItemParent top, ItemParent left, ItemParent center, ItemParent right, ItemParent bottom);
  /**
   * Three-slot versions of the border layout, one along each axis.
   */
  public abstract LayoutItem createHorizontalLayout(ItemParent left, ItemParent center, ItemParent right);
  public abstract LayoutItem createVerticalLayout(ItemParent top, ItemParent center, ItemParent bottom);
  public abstract RowItem createRow(ItemParent... items);
  public abstract GridItem createGrid(ItemParent... items);

  /**
   * Nine alignment wrappers, one for each cell of a three-by-three grid of top, center or bottom
   * by left, center or right; each wraps one item.
   */
  public abstract AlignItem createTopAlign(ItemParent item);
  public abstract AlignItem createTopLeftAlign(ItemParent item);
  public abstract AlignItem createTopRightAlign(ItemParent item);
  public abstract AlignItem createCenterAlign(ItemParent item);
  public abstract AlignItem createLeftAlign(ItemParent item);
  public abstract AlignItem createRightAlign(ItemParent item);
  public abstract AlignItem createBottomAlign(ItemParent item);
  public abstract AlignItem createBottomLeftAlign(ItemParent item);
  public abstract AlignItem createBottomRightAlign(ItemParent item);

  public abstract TabItem createTabs(ItemParent... items);
  public abstract RadioGroupItem createRadioGroup(ItemParent... items);

  /** 画像データ（PNG等）から */
  public abstract ImageProvider createImage(byte[] bytes);

  public abstract void invokeAndWait(Runnable r);
  public abstract void invokeLater(Runnable r);
  /** イベントループを実行する */
  public abstract void runEventLoop();
}
