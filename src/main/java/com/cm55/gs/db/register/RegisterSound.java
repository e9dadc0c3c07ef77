/*
 * Maps gs_register_sound: named pairs of register sound clips, each stored as a nullable byte
 * array. getData bundles the two current arrays into a Data holder.
 */
package com.cm55.gs.db.register;

import com.cm55.gs.orm.Column;
import com.cm55.gs.orm.DbRecord;
import com.cm55.gs.orm.DbSession;
import com.cm55.gs.orm.RecordStore;
import com.cm55.gs.orm.Table;
import com.cm55.gs.orm.TableMapping;

/**
 * レジの音。バーコード読み取りと商品追加の音声データ。
 */
@Table(name="gs_register_sound",store=RegisterSound.Store.class,prefix="rsd",comment="レジ音")
public class RegisterSound extends DbRecord {

  @Column(size=60,comment="名称")
  public String rsd_name = "";

  @Column(nullable=true,comment="読み取り音")
  public byte[] rsd_read_sound;

  @Column(nullable=true,comment="追加音")
  public byte[] rsd_add_sound;

  /** 音声データ */
  public static class Data {
    private final byte[] readSound;
    private final byte[] addSound;

    /**
     * The constructor is package-private, so code outside this package obtains Data through
     * getData.
     */
    Data(byte[] readSound, byte[] addSound) {
      this.readSound = readSound;
      this.addSound = addSound;
    }

    public byte[] getReadSound() {
      return readSound;
    }

    public byte[] getAddSound() {
      return addSound;
    }
  }

  public Data getData() {
    // The arrays are passed by reference, not copied, so any change made to them through Data also
    // shows in the record's fields.
    return new Data(rsd_read_sound, rsd_add_sound);
  }

  public static class Store extends RecordStore<RegisterSound> {
    public Store(DbSession session, TableMapping mapping) {
      super(session, mapping);
    }
  }
}
