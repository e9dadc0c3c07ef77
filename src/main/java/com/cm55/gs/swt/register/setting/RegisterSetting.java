/*
 * Register settings kept as one serializable object through Prefs. load reads it with a session,
 * and getSound turns the stored soundId into a RegisterSound through a session.
 */
package com.cm55.gs.swt.register.setting;

import java.io.Serializable;

import com.cm55.gs.db.Prefs;
import com.cm55.gs.db.register.RegisterSound;
import com.cm55.gs.orm.DbSession;

/**
 * レジの設定。設定（Prefs）として保持する。
 */
public class RegisterSetting implements Serializable {
  private static final long serialVersionUID = 1L;

  /** 鳴らす音（{@link RegisterSound}）のID。nullなら鳴らさない */
  public Long soundId;

  public static RegisterSetting load(DbSession session) {
    return Prefs.get(session, RegisterSetting.class, true);
  }

  /** 鳴らす音。無ければnull */
  public RegisterSound getSound(DbSession session) {
    return session.getById(soundId);
  }
}
