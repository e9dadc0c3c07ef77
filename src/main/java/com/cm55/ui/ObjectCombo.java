/*
 * Keeps the object array beside the combo's labels so the selected index maps straight back to an
 * object. Labels come from toString, so a null element throws NullPointerException.
 */
package com.cm55.ui;

/**
 * オブジェクトを選ぶコンボボックス。表示はそのtoString。
 */
public class ObjectCombo<T> extends ComboBox {

  private T[] objects;

  public void setObjects(T[] objects) {
    this.objects = objects;
    String[] labels = new String[objects.length];
    for (int i = 0; i < objects.length; i++) labels[i] = objects[i].toString();
    setItems(labels);
  }

  /** 選択されたオブジェクト。無ければnull */
  public T getSelectedObject() {
    int index = getSelectionIndex();
    return index < 0 ? null : objects[index];
  }
}
