package com.cm55.b.swt;

import org.eclipse.swt.widgets.Control;

/**
 * コントロールが固定である指定を行うセマンティクスをもつ抽象クラス。
 */
public abstract class TypedControl<T extends Control> extends WidgetBase<T> {


}
