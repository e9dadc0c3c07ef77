/*
 * A layout item that creates a Component by reflection, realizes its control, binds the component
 * to the named field and then passes on the optional user data. For a non-static member class, the
 * constructor that takes the enclosing class is called with the binder's target as the outer
 * instance. Any other class needs a no-argument constructor.
 */
package com.cm55.ui;

import java.lang.reflect.Constructor;
import java.lang.reflect.Modifier;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

/**
 * {@link Component}のクラスを指定する要素。その部品を作ってnameのフィールドに設定する。
 * 部品のクラスが内部クラスなら、その外側のインスタンスは対象オブジェクト。データがあれば部品に与える。
 */
public class ComponentRef extends LayoutItem {

  protected final Class<? extends Component> componentClass;

  protected final Object userData;

  public ComponentRef(String name, Class<? extends Component> componentClass) {
    this(name, componentClass, null);
  }

  public ComponentRef(String name, Class<? extends Component> componentClass, Object userData) {
    super(name);
    this.componentClass = componentClass;
    this.userData = userData;
  }

  @Override
  protected Control realize(Composite parent, PanelBinder binder) {
    Component component;
    try {
      if (componentClass.isMemberClass() && !Modifier.isStatic(componentClass.getModifiers())) {
        Constructor<? extends Component> c = componentClass.getDeclaredConstructor(componentClass.getEnclosingClass());
        // setAccessible lets private or package-private constructors be called.
        c.setAccessible(true);
        component = c.newInstance(binder.target());
      } else {
        Constructor<? extends Component> c = componentClass.getDeclaredConstructor();
        c.setAccessible(true);
        component = c.newInstance();
      }
    } catch (ReflectiveOperationException ex) {
      // Reflection failures, such as a missing constructor, become an unchecked exception whose
      // message names the class.
      throw new IllegalStateException(componentClass.getName(), ex);
    }
    Control control = component.create(parent);
    binder.bindField(name, component);
    // User data arrives only after the control exists and the field is bound; a null value is
    // never passed.
    if (userData != null) component.setUserData(userData);
    return control;
  }
}
