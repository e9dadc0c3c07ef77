/*
 * Plays audio bytes through a Java Sound clip and returns at once, closing the clip from a
 * listener when playback stops; every failure is ignored.
 */
package com.cm55.gs.sound;

import java.io.ByteArrayInputStream;

import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.Clip;
import javax.sound.sampled.LineEvent;

/**
 * 音声データ（WAV等、javax.soundの読める形式）を鳴らす。鳴り終わるのを待たない。
 */
public class SoundPlayer {

  /** dataを鳴らす。nullや空なら何もしない。鳴らせない（音声装置が無い等）時も何もしない */
  public static void play(byte[] data) {
    if (data == null || data.length == 0) return;
    try (AudioInputStream in = AudioSystem.getAudioInputStream(new ByteArrayInputStream(data))) {
      Clip clip = AudioSystem.getClip();
      // Closing on STOP frees the audio line once playback ends, since play itself returns without
      // waiting.
      clip.addLineListener(e -> {
        if (e.getType() == LineEvent.Type.STOP) clip.close();
      });
      // A Clip loads all of its audio on open, so the stream may close when the try block ends
      // while playback goes on.
      clip.open(in);
      clip.start();
    } catch (Exception e) {
      // 音は補助的なもの。鳴らせなくてもレジの操作は続ける
    }
  }
}
