/*
 * Stores one serialized settings object per class in a row keyed by class name. The static get and
 * put look up the Store from the session and delegate to it. Store.get reads the bytes back with
 * Java serialization. When asked to, it instead builds a new instance through the public
 * no-argument constructor. Store.put serializes the object into the class's row, creating the row
 * on first use.
 */
package com.cm55.gs.db;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

import com.cm55.gs.orm.Column;
import com.cm55.gs.orm.DbRecord;
import com.cm55.gs.orm.DbSession;
import com.cm55.gs.orm.OrmException;
import com.cm55.gs.orm.RecordStore;
import com.cm55.gs.orm.Table;
import com.cm55.gs.orm.TableMapping;

/**
 * 設定オブジェクト。クラス名をキーに、一つのクラスにつき一つのオブジェクトを直列化して保持する。
 * 設定オブジェクトはSerializableで、引数なしのコンストラクタを持つ。
 */
@Table(name="gs_prefs",store=Prefs.Store.class,prefix="prf",comment="設定")
public class Prefs extends DbRecord {

  @Column(size=200,unique=true,comment="設定クラス名")
  public String prf_class;

  @Column(comment="直列化した設定")
  public byte[] prf_data;

  /** ルート設定 */
  public static class RootConfig implements Serializable {
    private static final long serialVersionUID = 1L;
  }

  /** 設定を得る。無ければ、createなら新たなオブジェクト（書き込まれない）、そうでなければnull */
  public static <T> T get(DbSession session, Class<T> cls, boolean create) {
    Store store = session.getStore(Prefs.class);
    return store.get(cls, create);
  }

  /** 設定を書き込む */
  @SuppressWarnings("unchecked")
  public static <T> void put(DbSession session, T object) {
    Store store = session.getStore(Prefs.class);
    // The key is the runtime class, so an instance of a subclass is stored under the subclass
    // name.
    store.put((Class<T>)object.getClass(), object);
  }

  public static class Store extends RecordStore<Prefs> {
    public Store(DbSession session, TableMapping mapping) {
      super(session, mapping);
    }

    public <T> T get(Class<T> cls, boolean create) {
      Prefs prefs = find(cls);
      if (prefs != null) {
        try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(prefs.prf_data))) {
          // Stream and class-loading failures are wrapped in OrmException carrying the class name.
          return cls.cast(in.readObject());
        } catch (IOException | ClassNotFoundException ex) {
          throw new OrmException(cls.getName(), ex);
        }
      }
      if (!create) return null;
      try {
        // A missing or inaccessible public no-argument constructor surfaces as OrmException.
        return cls.getConstructor().newInstance();
      } catch (ReflectiveOperationException ex) {
        throw new OrmException(cls.getName(), ex);
      }
    }

    public <T> void put(Class<T> cls, T object) {
      Prefs prefs = find(cls);
      // A later put for the same class overwrites the existing row's data instead of adding
      // another row.
      if (prefs == null) {
        prefs = create();
        prefs.prf_class = cls.getName();
      }
      ByteArrayOutputStream bytes = new ByteArrayOutputStream();
      try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
        out.writeObject(object);
      } catch (IOException ex) {
        throw new OrmException(cls.getName(), ex);
      }
      prefs.prf_data = bytes.toByteArray();
      prefs.write(null);
    }

    public void remove(Class<?> cls) {
      session.execute("delete from gs_prefs where prf_class=?", cls.getName());
    }

    private Prefs find(Class<?> cls) {
      Prefs[] found = loadWhere("prf_class=?", cls.getName());
      // Only the first match is used. The unique class column allows at most one.
      return found.length == 0 ? null : found[0];
    }
  }
}
