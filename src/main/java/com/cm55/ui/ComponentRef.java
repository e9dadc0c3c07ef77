package com.cm55.ui;

import java.lang.reflect.Constructor;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

/**
 * {@link Component}のクラスを指定する要素。その部品を作ってnameのフィールドに設定する。
 */
public class ComponentRef extends LayoutItem {

  protected final Class<? extends Component> componentClass;

  public ComponentRef(String name, Class<? extends Component> componentClass) {
    super(name);
    this.componentClass = componentClass;
  }

  @Override
  protected Control realize(Composite parent, PanelBinder binder) {
    Component component;
    try {
      Constructor<? extends Component> c = componentClass.getDeclaredConstructor();
      c.setAccessible(true);
      component = c.newInstance();
    } catch (ReflectiveOperationException ex) {
      throw new IllegalStateException(componentClass.getName(), ex);
    }
    Control control = component.create(parent);
    binder.bindField(name, component);
    return control;
  }
}
