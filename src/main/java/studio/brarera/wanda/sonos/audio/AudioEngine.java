/*
 * Generates ambient audio in real time: a stereo binaural tone over pink noise, ocean, forest,
 * storm, fire and chant layers, streamed into an AudioTrack. start() builds the track and launches
 * a high-priority thread, and runPlayback fills and writes one buffer per pass for as long as
 * isPlaying holds. The other methods only set target values (applyBioma, setBinauralBand and the
 * setters), which the loop reads on every frame and eases its own local levels towards. Meters and
 * timing flow the other way: the loop publishes the buffer peak and the elapsed seconds through
 * volatile fields. stop() asks for a fade-out, waits for the thread, then stops and releases the
 * track.
 */
package studio.brarera.wanda.sonos.audio;

import android.media.AudioAttributes;
import android.media.AudioFormat;
import android.media.AudioTrack;

import java.util.Arrays;
import java.util.Random;

import unnamed.Bioma;
import unnamed.BrainwaveBand;
import unnamed.CommonUtils;
import unnamed.MathUtils;
import unnamed.TaskRunnable;

/**
 * Synthesizes one mix as 16-bit stereo at 44100 Hz, the binaural tone's right channel offset by
 * the beat, on a dedicated thread. Setters only change targets, and the playback thread glides
 * towards them frame by frame.
 */
public final class AudioEngine {
   /**
    * Peak absolute left-channel sample of the last buffer, in 0..1; it is written by the playback
    * thread and read by other threads.
    */
   private volatile float amplitudeAvg;
   private AudioTrack audioTrack;
   /**
    * Seconds since start(), updated by the playback thread after each buffer and used there for
    * the slow noise drift.
    */
   private volatile float elapsedSeconds;
   /**
    * Gain from 0 to 1 applied to every sample; each frame moves it 5e-05 towards its goal, so a
    * full fade takes 20000 frames, about 0.45 s at 44100 Hz.
    */
   private float fadeEnvelope;
   private volatile float hapticPulse;
   /**
    * Set by stop() and cleared only by start(); while it is true the loop lowers fadeEnvelope
    * instead of raising it.
    */
   private volatile boolean isFadingOut;
   private boolean isPlaying;
   private Thread playbackThread;
   private long startTimeMs;
   private float volBowls;
   private float volChant;
   private float volFire;
   private float volForest;
   private float volNebula;
   private float volOcean;
   private float volRain;
   private float volStorm;
   private float targetBaseFrequency;
   private float targetBinauralDelta;
   private float masterVol;
   private float volBinaural;
   private float volNoise;
   private Bioma currentBioma;
   private final int sampleRate;
   private final int bufferSize;

   public AudioEngine() {
      this.sampleRate = 44100;
      // The result is in bytes.
      this.bufferSize = AudioTrack.getMinBufferSize(this.sampleRate, AudioFormat.CHANNEL_OUT_STEREO, AudioFormat.ENCODING_PCM_16BIT);
      // These defaults match runPlayback's starting 180 Hz and 10 Hz, so the tone does not glide
      // when playback first begins.
      this.targetBaseFrequency = 180.0F;
      this.targetBinauralDelta = 10.0F;
      this.masterVol = 0.7F;
      this.volBinaural = 0.5F;
      this.volNoise = 0.2F;
      this.currentBioma = Bioma.BOSQUE;
   }

   // synthesis loop run on the playback thread until playback stops
   public static void runPlayback(AudioEngine engine) {
      // Divides the byte count by two to get the number of 16-bit samples; left and right
      // alternate, so each frame uses two of them.
      int bufferLength = engine.bufferSize / 2;
      short[] buffer = new short[bufferLength];
      Random random = new Random();
      float baseFrequency = 180.0F;
      float binauralDelta = 10.0F;
      double leftPhase = 0.0;
      double rightPhase = 0.0;
      double oceanPhase = 0.0;
      double chantPhase = 0.0;
      float binauralLevel = 0.0F;
      float noiseLevel = 0.0F;
      float rainLevel = 0.0F;
      float oceanLevel = 0.0F;
      float forestLevel = 0.0F;
      float stormLevel = 0.0F;
      float fireLevel = 0.0F;
      float chantLevel = 0.0F;
      double pinkState0 = 0.0;
      double pinkState1 = 0.0;
      double pinkState2 = 0.0;

      while (engine.isPlaying) {
         double dt = 1.0 / engine.sampleRate;
         // Slow wobble of ±0.05 with a period of 2π/0.1, about 63 s, added to the noise, rain,
         // ocean and forest targets before they are clamped to 0..1.
         float drift = (float) Math.sin(engine.elapsedSeconds * 0.1) * 0.05F;
         int lastIndex = CommonUtils.lastStepElement(0, bufferLength - 1, 2);
         float peak;
         // A negative lastIndex leaves the buffer untouched and reports a peak of 0.
         if (lastIndex >= 0) {
            int index = 0;
            peak = 0.0F;

            while (true) {
               boolean fadingOut = engine.isFadingOut;
               float envelope = engine.fadeEnvelope;
               if (fadingOut) {
                  // On fade-out, reaching zero ends playback from inside the thread, so stop()'s
                  // join can return before its timeout.
                  engine.fadeEnvelope = envelope - 5e-05F;
                  if (engine.fadeEnvelope <= 0.0F) {
                     engine.fadeEnvelope = 0.0F;
                     engine.isPlaying = false;
                     // Silences the rest of the buffer, which still holds the previous one's samples.
                     Arrays.fill(buffer, index, bufferLength, (short) 0);
                     break;
                  }
               } else {
                  if (envelope < 1.0F) {
                     engine.fadeEnvelope = envelope + 5e-05F;
                  }

                  if (engine.fadeEnvelope > 1.0F) {
                     engine.fadeEnvelope = 1.0F;
                  }
               }

               // glide each layer level towards its target
               binauralLevel = (engine.volBinaural - binauralLevel) * 0.0001F + binauralLevel;
               noiseLevel = (MathUtils.clampFloat(engine.volNoise + drift, 0.0F, 1.0F) - noiseLevel) * 0.0001F + noiseLevel;
               rainLevel = (MathUtils.clampFloat(engine.volRain + drift, 0.0F, 1.0F) - rainLevel) * 0.0001F + rainLevel;
               oceanLevel = (MathUtils.clampFloat(engine.volOcean + drift, 0.0F, 1.0F) - oceanLevel) * 0.0001F + oceanLevel;
               forestLevel = (MathUtils.clampFloat(engine.volForest + drift, 0.0F, 1.0F) - forestLevel) * 0.0001F + forestLevel;
               stormLevel = (engine.volStorm - stormLevel) * 0.0001F + stormLevel;
               fireLevel = (engine.volFire - fireLevel) * 0.0001F + fireLevel;
               chantLevel = (engine.volChant - chantLevel) * 0.0001F + chantLevel;
               // Frequencies ease twice as slowly, 5e-05 of the gap per frame, so a band or bioma
               // change slides the pitch over roughly half a second.
               baseFrequency = (engine.targetBaseFrequency - baseFrequency) * 5e-05F + baseFrequency;
               binauralDelta = (engine.targetBinauralDelta - binauralDelta) * 5e-05F + binauralDelta;
               // Phases are kept in cycles and wrapped at 1. At 180 Hz each frame adds 180/44100 ≈
               // 0.00408, and the right side runs at base + delta, for example 190 Hz, giving a 10
               // Hz beat.
               leftPhase = baseFrequency * dt + leftPhase;
               rightPhase = (baseFrequency + binauralDelta) * dt + rightPhase;
               if (leftPhase > 1.0) {
                  leftPhase -= 1.0;
               }

               if (rightPhase > 1.0) {
                  rightPhase -= 1.0;
               }

               double binauralTone = Math.sin(leftPhase * 6.283185307179586) * binauralLevel;
               double binauralToneRight = Math.sin(rightPhase * 6.283185307179586) * binauralLevel;
               double white = random.nextDouble() * 2.0 - 1.0;
               // pink noise from filtered white noise
               pinkState0 = 0.0555179 * white + pinkState0 * 0.99886;
               pinkState1 = 0.0750759 * white + pinkState1 * 0.99332;
               pinkState2 = 0.153852 * white + pinkState2 * 0.969;
               double pink = (white * 0.5362 + (pinkState0 + pinkState1 + pinkState2)) * 0.11;
               double noise = noiseLevel * pink;
               // A 0.2 Hz cycle, one swell every 5 s, swings the ocean gain between 0.2 and 1.0
               // through sin·0.4 + 0.6.
               oceanPhase = dt * 0.2 + oceanPhase;
               if (oceanPhase > 1.0) {
                  oceanPhase -= 1.0;
               }

               double ocean = (Math.sin(oceanPhase * 6.283185307179586) * 0.4 + 0.6) * pink * oceanLevel;
               double chirp;
               // The chance per frame is 0.0003, about 13 chirps a second at 44100 Hz, and only
               // when the forest level is above 0.01.
               if (forestLevel > 0.01F && random.nextDouble() > 0.9997) {
                  double chirpTone = Math.sin(1500.0 * leftPhase);
                  chirp = Math.exp(-leftPhase * 5.0) * chirpTone * 0.4;
               } else {
                  chirp = 0.0;
               }

               double forest = pink * 0.2 * forestLevel + chirp;
               double thunder;
               // The chance per frame is 0.0001, about 4.4 single-sample hits a second; fire below
               // fires at 1%, about 441 a second.
               if (stormLevel > 0.01F && random.nextDouble() > 0.9999) {
                  thunder = random.nextDouble() * 0.8 * stormLevel;
               } else {
                  thunder = 0.0;
               }

               double crackle;
               if (fireLevel > 0.01F && random.nextDouble() > 0.99) {
                  crackle = random.nextDouble() * 0.3 * fireLevel;
               } else {
                  crackle = 0.0;
               }

               chantPhase = 60.0 * dt + chantPhase;
               if (chantPhase > 1.0) {
                  chantPhase -= 1.0;
               }

               double chantAngle = 6.283185307179586 * chantPhase;
               double chantTone = Math.sin(chantAngle);
               // The ambience is the same in both channels. The chant adds a 60 Hz sine and a
               // half-angle term, scaled by 0.3 and the chant level.
               double ambience = noise + ocean + forest + thunder + crackle
                     + (Math.sin(chantAngle * 0.5) * 0.5 + chantTone) * 0.3 * chantLevel;
               // Master volume and the fade apply after mixing, and the clamp to ±1 keeps the
               // 16-bit conversion in range; for example 0.5 becomes 16383.
               double sample = MathUtils.clampDouble((binauralTone + ambience)
                     * engine.masterVol * engine.fadeEnvelope, -1.0, 1.0);
               double sampleRight = MathUtils.clampDouble((binauralToneRight + ambience)
                     * engine.masterVol * engine.fadeEnvelope, -1.0, 1.0);
               if (Math.abs(sample) > peak) {
                  peak = Math.abs((float) sample);
               }

               short pcm = (short) (int) (sample * 32767.0);
               // Left then right in the interleaved frame; only the binaural tone differs.
               buffer[index] = pcm;
               buffer[index + 1] = (short) (int) (sampleRight * 32767.0);
               if (index == lastIndex) {
                  break;
               }

               index += 2;
            }
         } else {
            peak = 0.0F;
         }

         engine.amplitudeAvg = peak;
         // Elapsed time comes from the wall clock, not from the number of samples written.
         engine.elapsedSeconds = (System.currentTimeMillis() - engine.startTimeMs) / 1000.0F;
         AudioTrack track = engine.audioTrack;
         if (track != null) {
            // In stream mode write blocks until the track accepts the data, which paces this loop
            // to the playback rate.
            track.write(buffer, 0, bufferLength);
         }
      }
   }

   /**
    * Sets targets only, and the playback loop glides to them. Rain is on for TORMENTA or RIO,
    * forest for BOSQUE or HUMEDAL, ocean for COSTA and storm for TORMENTA, while noise is 0.6 for
    * TDAH and 0.15 otherwise; fire and chant keep their current values.
    */
   public final void applyBioma(Bioma bioma) {
      this.currentBioma = bioma;
      this.targetBaseFrequency = bioma.baseFrequency;
      this.targetBinauralDelta = bioma.binauralDelta;
      this.volBinaural = 0.5F;
      this.volNoise = bioma == Bioma.TDAH ? 0.6F : 0.15F;
      this.volRain = bioma != Bioma.TORMENTA && bioma != Bioma.RIO ? 0.0F : 0.5F;
      this.volOcean = bioma == Bioma.COSTA ? 0.6F : 0.0F;
      this.volForest = bioma != Bioma.BOSQUE && bioma != Bioma.HUMEDAL ? 0.0F : 0.5F;
      this.volStorm = bioma != Bioma.TORMENTA ? 0.0F : 0.6F;
   }

   public final float getAmplitudeAvg() {
      return this.amplitudeAvg;
   }

   public final Bioma getCurrentBioma() {
      return this.currentBioma;
   }

   public final float getElapsedSeconds() {
      return this.elapsedSeconds;
   }

   public final float getHapticPulse() {
      return this.hapticPulse;
   }

   public final float getMasterVol() {
      return this.masterVol;
   }

   public final float getTargetBaseFrequency() {
      return this.targetBaseFrequency;
   }

   public final float getTargetBinauralDelta() {
      return this.targetBinauralDelta;
   }

   /**
    * Reads the same masterVol field as getMasterVol, and setTargetMasterVol writes it too, so the
    * master volume does not glide.
    */
   public final float getTargetMasterVol() {
      return this.masterVol;
   }

   public final float getVolBinaural() {
      return this.volBinaural;
   }

   public final float getVolBowls() {
      return this.volBowls;
   }

   public final float getVolChant() {
      return this.volChant;
   }

   public final float getVolFire() {
      return this.volFire;
   }

   public final float getVolForest() {
      return this.volForest;
   }

   public final float getVolNebula() {
      return this.volNebula;
   }

   public final float getVolNoise() {
      return this.volNoise;
   }

   public final float getVolOcean() {
      return this.volOcean;
   }

   public final float getVolRain() {
      return this.volRain;
   }

   public final float getVolStorm() {
      return this.volStorm;
   }

   public final boolean isPlayingNow() {
      return this.isPlaying;
   }

   public final void setAmplitudeAvg(float amplitudeAvg) {
      this.amplitudeAvg = amplitudeAvg;
   }

   /**
    * Resets the carrier to 180 Hz and takes only the beat offset from the band.
    */
   public final void setBinauralBand(BrainwaveBand band) {
      this.targetBaseFrequency = 180.0F;
      this.targetBinauralDelta = band.deltaFrequency;
   }

   public final void setCurrentBioma(Bioma currentBioma) {
      this.currentBioma = currentBioma;
   }

   public final void setElapsedSeconds(float elapsedSeconds) {
      this.elapsedSeconds = elapsedSeconds;
   }

   public final void setHapticPulse(float hapticPulse) {
      this.hapticPulse = hapticPulse;
   }

   public final void setMasterVol(float masterVol) {
      this.masterVol = masterVol;
   }

   public final void setTargetBaseFrequency(float targetBaseFrequency) {
      this.targetBaseFrequency = targetBaseFrequency;
   }

   public final void setTargetBinauralDelta(float targetBinauralDelta) {
      this.targetBinauralDelta = targetBinauralDelta;
   }

   public final void setTargetMasterVol(float masterVol) {
      this.masterVol = masterVol;
   }

   public final void setVolBinaural(float volBinaural) {
      this.volBinaural = volBinaural;
   }

   public final void setVolBowls(float volBowls) {
      this.volBowls = volBowls;
   }

   public final void setVolChant(float volChant) {
      this.volChant = volChant;
   }

   public final void setVolFire(float volFire) {
      this.volFire = volFire;
   }

   public final void setVolForest(float volForest) {
      this.volForest = volForest;
   }

   public final void setVolNebula(float volNebula) {
      this.volNebula = volNebula;
   }

   public final void setVolNoise(float volNoise) {
      this.volNoise = volNoise;
   }

   public final void setVolOcean(float volOcean) {
      this.volOcean = volOcean;
   }

   public final void setVolRain(float volRain) {
      this.volRain = volRain;
   }

   public final void setVolStorm(float volStorm) {
      this.volStorm = volStorm;
   }

   /**
    * A second call while playing does nothing. Otherwise the envelope starts at 0, so each start
    * fades in.
    */
   public final void start() {
      if (this.isPlaying) {
         return;
      }

      this.isFadingOut = false;
      this.fadeEnvelope = 0.0F;
      // The format matches the buffer size: 16-bit PCM, stereo, 44100 Hz.
      AudioAttributes attributes = (new AudioAttributes.Builder()).setUsage(AudioAttributes.USAGE_MEDIA).setContentType(AudioAttributes.CONTENT_TYPE_MUSIC).build();
      AudioFormat format = (new AudioFormat.Builder()).setEncoding(AudioFormat.ENCODING_PCM_16BIT).setSampleRate(this.sampleRate).setChannelMask(AudioFormat.CHANNEL_OUT_STEREO).build();
      AudioTrack track = (new AudioTrack.Builder()).setAudioAttributes(attributes).setAudioFormat(format).setBufferSizeInBytes(this.bufferSize).setTransferMode(AudioTrack.MODE_STREAM).build();
      this.audioTrack = track;
      if (track != null) {
         track.play();
      }

      // runPlayback's loop exits at once while isPlaying is false, so the flag is set before the
      // thread starts.
      this.isPlaying = true;
      this.startTimeMs = System.currentTimeMillis();
      Thread thread = new Thread(new TaskRunnable(3, this));
      // The highest priority keeps the buffer fed.
      thread.setPriority(Thread.MAX_PRIORITY);
      thread.start();
      this.playbackThread = thread;
   }

   public final void stop() {
      try {
         if (!this.isPlaying) {
            return;
         }

         // let the playback thread fade out before releasing the track
         this.isFadingOut = true;
         Thread thread = this.playbackThread;
         if (thread != null) {
            // Waits up to 2 s. A normal fade takes about 0.45 s plus one buffer; after a timeout,
            // clearing isPlaying below stops the loop at the end of its current buffer.
            thread.join(2000L);
         }

         this.isPlaying = false;
         AudioTrack track = this.audioTrack;
         if (track != null) {
            track.stop();
         }

         // Reads the field again, and it is cleared after release so a later start builds a new
         // track.
         AudioTrack releasedTrack = this.audioTrack;
         if (releasedTrack != null) {
            releasedTrack.release();
         }

         this.audioTrack = null;
      } catch (Throwable error) {
         // Rethrows a checked exception, such as the InterruptedException from join, without
         // wrapping it or declaring it.
         throw sneakyThrow(error);
      }
   }

   private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
      throw (T) thrown;
   }
}
