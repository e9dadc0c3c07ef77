/*
 * Drives the realization of a LayoutItem tree and holds the current target object that named
 * fields and handlers bind to. bind sets the outermost target and fills the ViewHolder. Nested
 * PanelItems swap the target for their owner while their subtree is realized and restore it
 * afterwards, so children must be realized through this binder for binding to reach the right
 * object.
 */
package com.cm55.ui;

import java.lang.reflect.Field;
import java.util.function.Consumer;

import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

import com.cm55.util.Notifier;

/**
 * 配置要素をSWTのコントロールに実体化し、名前のあるウィジェットを対象オブジェクトの同名のpublicフィールドに、
 * ボタン等のハンドラを対象オブジェクトの同名のメソッド（引数はイベント一つか無し、可視性は問わない）に結びつける。
 * 対象は{@link PanelItem}の中ではその所有者になる。
 */
public class PanelBinder {

  private Object target;

  /** holderの要素をparentの中に実体化する。targetは最も外側の対象 */
  public void bind(Composite parent, Object target, ViewHolder holder) {
    this.target = target;
    // A parent without a layout gets FillLayout, so the single root control fills it.
    if (parent.getLayout() == null) parent.setLayout(new FillLayout());
    holder.control = holder.item.realize(parent, this);
  }

  /** 子要素を実体化する */
  public Control realize(LayoutItem item, Composite parent) {
    return item.realize(parent, this);
  }

  /** 対象をownerにして子要素を実体化する */
  Control realize(Object owner, LayoutItem item, Composite parent) {
    // The previous target is restored in finally, so an exception in a nested panel does not leave
    // later siblings bound to the wrong owner.
    Object saved = target;
    target = owner;
    try {
      return item.realize(parent, this);
    } finally {
      target = saved;
    }
  }

  /** 今の対象オブジェクト */
  Object target() {
    return target;
  }

  /** nameがnullでなければ、対象の同名のpublicフィールドにvalueを設定する */
  public void bindField(String name, Object value) {
    if (name == null) return;
    try {
      // getField finds only public fields, inherited ones included. A missing field becomes an
      // IllegalStateException whose message is the class name, a dot and the field name.
      Field field = target.getClass().getField(name);
      field.setAccessible(true);
      field.set(target, value);
    } catch (ReflectiveOperationException ex) {
      throw new IllegalStateException(target.getClass().getName() + "." + name, ex);
    }
  }

  /** 対象のhandlerという名前のメソッドを、eventClassのイベントで呼ぶもの。handlerがnullならnull */
  public Consumer<Object> handler(String handler, Class<?> eventClass) {
    if (handler == null) return null;
    Notifier notifier = new Notifier();
    // The Notifier is tied to the target current at this call, so a handler looked up inside a
    // PanelItem reaches that owner even when it fires after binding has finished.
    notifier.addListener(eventClass, target, handler);
    return notifier::dispatch;
  }
}
