/*
 * Plays MIDI resources named by number through the MMAPI Manager, holding at most one Player at a
 * time. play records the id and loop count and releases any old player. It then builds, realizes,
 * prefetches and starts a new one from the resource named by the id with a .mid suffix, and
 * applies the stored volume. Any failure clears the id and the player. Pausing releases the player
 * and makes play only record its arguments.
 */
package unnamed;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;
import javax.microedition.media.control.VolumeControl;

public final class MusicPlayer implements PlayerListener {
   public boolean paused;
   private int volume;
   private static MusicPlayer mp;
   public int musicId;
   public int loopCount;
   private Player player = null;
   private VolumeControl vc = null;

   public MusicPlayer() {
      mp = this;
      this.volume = 100;
      this.musicId = -1;
      this.loopCount = -1;
      this.paused = false;
   }

   /**
    * Each step has its own try so a failing stop or deallocate does not skip close; the fields are
    * cleared either way.
    */
   public final void release() {
      try {
         if (this.player != null) {
            try {
               if (this.player.getState() == Player.STARTED) {
                  this.player.stop();
               }
            } catch (Exception e) {
            }

            try {
               if (this.player.getState() == Player.PREFETCHED) {
                  this.player.deallocate();
               }
            } catch (Exception e) {
            }

            try {
               this.player.close();
            } catch (Exception e) {
            }

            this.player = null;
            this.vc = null;
         }
      } catch (Exception e) {
         this.player = null;
         this.vc = null;
      }

   }

   /**
    * The level is kept so players created later start at it.
    */
   public final void setVolume(int volume) {
      if (volume > 100) {
         volume = 100;
      }

      this.volume = volume;
      if (this.vc != null) {
         this.vc.setLevel(volume);
      }

   }

   public final void play(int musicId, int loopCount) {
      this.musicId = musicId;
      this.loopCount = loopCount;
      // -1 means no music; play(-1, n) only stores the values.
      if (musicId != -1) {
         if (!this.paused) {
            this.release();

            try {
               this.player = Manager.createPlayer(this.getClass().getResourceAsStream("/" + musicId + ".mid"), "audio/midi");
               if (this.player.getState() == Player.UNREALIZED) {
                  this.player.realize();
               }

               if (this.player.getState() == Player.REALIZED) {
                  this.player.prefetch();
               }

               // mp is the last MusicPlayer constructed, not necessarily this one.
               this.player.addPlayerListener(mp);
               this.player.setLoopCount(loopCount);
               this.player.start();
               this.vc = null;
               this.vc = (VolumeControl)this.player.getControl("VolumeControl");
               this.vc.setLevel(this.volume);
            } catch (Exception e) {
               this.reset();
               this.player = null;
            }

         }
      }
   }

   public final void playerUpdate(Player player, String event, Object eventData) {
   }

   /**
    * Unpausing does not restart the music; play must be called again.
    */
   public final void setPaused(boolean paused) {
      this.paused = paused;
      if (this.paused) {
         this.release();
      }

   }

   public final void reset() {
      this.musicId = -1;
      this.loopCount = -1;
      this.release();
   }

   /**
    * True whenever a Player object exists, even after it has stopped playing.
    */
   public final boolean isPlaying() {
      if (this.player != null) {
         return true;
      } else {
         return false;
      }
   }
}
