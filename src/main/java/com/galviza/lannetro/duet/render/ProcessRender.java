/*
 * Combines two video files, one at mVideoPath and one at mCameraPath, into one output. Both are
 * decoded onto GL textures and drawn together through DuetCombinerRender, and the audio of the
 * video file is written into the same MediaMuxerEngine. startCombine sets everything up; after
 * that, SurfaceTexture frame callbacks drive the work, sharing frame counters, ready flags and one
 * FrameRunnable under the mAsyn lock. Each draw asks the lagging decoder for its next frame, paced
 * by the ratio of the two frame rates. When the camera decoder ends, audio up to that time is
 * muxed, resources are released and the callback receives the output path.
 */
package com.galviza.lannetro.duet.render;

import android.annotation.SuppressLint;
import android.graphics.SurfaceTexture;
import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.util.Log;
import android.view.Surface;

import com.galviza.lannetro.duet.decode.IDecode;
import com.galviza.lannetro.duet.decode.MediaVideoDecode;
import com.galviza.lannetro.duet.encoder.IEncoderCallback;
import com.galviza.lannetro.duet.extractor.MediaExtractorWrapper;
import com.galviza.lannetro.duet.muxer.ICombinerCallback;
import com.galviza.lannetro.duet.muxer.MediaMuxerEngine;
import com.galviza.lannetro.duet.muxer.OnProcess;
import com.galviza.lannetro.duet.utils.OpenGLUtils;

import java.io.IOException;
import java.nio.Buffer;
import java.nio.ByteBuffer;

/**
 * Implements the encoder callbacks with empty or default bodies, and OnProcess so that progress
 * from the camera decoder reaches the caller's ICombinerCallback.
 */
public final class ProcessRender implements IEncoderCallback, OnProcess {
   public static final String TAG = "CombinerMixManager";
   /**
    * 1,048,576 bytes (1 MiB); each audio sample read in muxer is copied into the one buffer of
    * this size made in the constructor.
    */
   private static final int MAX_BUFF_SIZE = 1048576;
   public static final Companion Companion = new Companion();
   private long mLastPts;
   /**
    * Holds System.nanoTime from the start of startCombine. Video frame timestamps get it added in
    * nanoseconds, and audio timestamps get it divided by 1000, so both share one offset.
    */
   private long mStartTime;
   private ICombinerCallback mCombineCallback;
   private String mVideoPath;
   private String mCameraPath;
   /**
    * Picks the output size in startCombine: modes 0 and 1 use mEncoderWidth by mEncoderHeight,
    * mode 2 uses 540 by 960, and any other value leaves the size unset.
    */
   private int mDuetMode;
   /**
    * Stays -1 until addFormat returns the muxer track used for audio samples.
    */
   private int audioTrack;
   /**
    * GL texture ids for the video and camera streams; both stay -1 until startCombine creates the
    * OES textures.
    */
   private int mVid;
   private int mCid;
   private ByteBuffer mBuf;
   private MediaMuxerEngine mMediaMuxer;
   private int mEncoderWidth;
   private int mEncoderHeight;
   private boolean mCombinerDone;
   private Surface mVideoSurface;
   private SurfaceTexture mVideoTexture;
   private SurfaceTexture mCameraTexture;
   private Surface mCameraSurface;
   /**
    * Set once by the matching decoder's end callback and never cleared; once set, no more frames
    * are requested from that decoder.
    */
   private boolean mVideoEnd;
   private boolean mCameraEnd;
   /**
    * Set to true when that stream's SurfaceTexture reports a new frame, and set to false when the
    * next frame is requested from it. A draw needs the other stream's flag to be true, so it waits
    * until both have a frame pending.
    */
   private boolean mIsVideoFrame;
   private boolean mIsCameraFrame;
   /**
    * Volatile because FrameRunnable.run and the frame listeners read it before taking the lock.
    */
   private volatile boolean mDecodeComplete;
   /**
    * Guards the frame counters, the ready flags, the timestamp in FrameRunnable and each draw, so
    * the two frame listeners never draw at the same time.
    */
   private final Object mAsyn;

   @SuppressLint({"Recycle"})
   public final void startCombine(final ICombinerCallback callback) {
      this.mCombineCallback = callback;
      // Taken before any extractor is opened, so every timestamp written in this session uses this
      // one base.
      this.mStartTime = this.getPTSUs();
      String videoPath = this.mVideoPath;
      if (videoPath == null) {
         throw new NullPointerException();
      }

      // Three separate extractors are opened: a video one for each file, and an audio one for the
      // video file only.
      final MediaExtractorWrapper videoExtractor = new MediaExtractorWrapper(videoPath, "video/");
      String cameraPath = this.mCameraPath;
      if (cameraPath == null) {
         throw new NullPointerException();
      }

      final MediaExtractorWrapper cameraExtractor = new MediaExtractorWrapper(cameraPath, "video/");
      MediaExtractorWrapper audioWrapper = null;

      try {
         String audioPath = this.mVideoPath;
         if (audioPath == null) {
            throw new NullPointerException();
         }

         // Audio comes from the video file, not the camera file. If building this extractor
         // throws, the exception is dropped and audioWrapper stays null.
         audioWrapper = new MediaExtractorWrapper(audioPath, "audio/");
      } catch (Exception e) {
      }

      final MediaExtractorWrapper audioExtractor = audioWrapper;
      // Without an audio extractor, the caller gets onFailed and no muxer, textures or decoders
      // are created.
      if (audioWrapper == null) {
         ICombinerCallback combineCallback = this.mCombineCallback;
         if (combineCallback != null) {
            combineCallback.onFailed();
         }

      } else {
         this.mMediaMuxer = new MediaMuxerEngine();
         MediaMuxerEngine muxerEngine = this.mMediaMuxer;
         if (muxerEngine != null) {
            muxerEngine.setFORMAT_COUNT(1);
         }

         final DuetCombinerRender combiner = new DuetCombinerRender();
         muxerEngine = this.mMediaMuxer;
         if (muxerEngine != null) {
            muxerEngine.setFORMAT_COUNT(2);
         }

         muxerEngine = this.mMediaMuxer;
         if (muxerEngine == null) {
            throw new NullPointerException();
         }

         MediaFormat audioFormat = audioExtractor.getMMediaFormat();
         // The track index is kept in a field because the camera end callback uses it later to
         // write audio samples.
         this.audioTrack = muxerEngine.addFormat(audioFormat);
         combiner.setMDuetRenderMode(this.mDuetMode);
         combiner.setMMediaMuxerEngine(this.mMediaMuxer);
         combiner.setMCallback(this);
         // For example, with mode 2 the mix is 540 by 960; with mode 0 it uses the constructor
         // default of 720 by 640.
         switch(this.mDuetMode) {
         case 0:
         case 1:
            combiner.onSizeChange(this.mEncoderWidth, this.mEncoderHeight);
            break;
         case 2:
            combiner.onSizeChange(540, 960);
            break;
         default:
            break;
         }

         // The combiner is set up before it receives the input sizes of the two streams.
         combiner.init();
         combiner.onCameraSize(cameraExtractor.getMWidth(), cameraExtractor.getMHeight());
         combiner.onVideoSize(videoExtractor.getMWidth(), videoExtractor.getMHeight());
         // A frame rate of 0 from the wrapper falls back to getFps, which reads the frame-rate key
         // from the file or else returns 25.
         int mvideofps = videoExtractor.getMFps();
         if (mvideofps == 0) {
            Log.e("CombinerMixManager", "get video Fps = 0");
            String path = this.mVideoPath;
            if (path == null) {
               throw new NullPointerException();
            }

            mvideofps = this.getFps(path);
         }

         int mcamerafps = cameraExtractor.getMFps();
         if (mcamerafps == 0) {
            Log.e("CombinerMixManager", "get camera Fps = 0");
            String path = this.mCameraPath;
            if (path == null) {
               throw new NullPointerException();
            }

            mcamerafps = this.getFps(path);
         }

         // fpsRatio is always at least 1. With video at 30 and camera at 15, rawRatio is 2.0,
         // fpsRatio is 2.0 and the video is faster. With video at 24 and camera at 30, rawRatio is
         // 0.8, fpsRatio is 1.25 and isVideoFpsLarger is false.
         final boolean isVideoFpsLarger = mvideofps > mcamerafps;
         final float rawRatio = (float)mvideofps * 1.0F / (float)mcamerafps;
         final float fpsRatio = rawRatio < 1.0F ? 1.0F / rawRatio : rawRatio;
         Log.i("CombinerMixManager", "startCombine video fps = " + mvideofps + ", camera fps = " + mcamerafps + ", video duration = " + videoExtractor.getMDuration() + ", camera duration = " + cameraExtractor.getMDuration());
         // These are one-element arrays so the anonymous listeners and FrameRunnable can increment
         // counts shared between them; each count is the number of frames that stream has
         // delivered.
         final int[] videoFrame = new int[]{0};
         final int[] cameraFrame = new int[]{0};
         // Each decoder renders into a Surface backed by a SurfaceTexture bound to one of these
         // OES textures. That texture is what the combiner samples when drawing.
         this.mVid = OpenGLUtils.createOESTexture();
         this.mCid = OpenGLUtils.createOESTexture();
         Log.i("CombinerMixManager", "video tid = " + this.mVid + ", camera tid " + this.mCid);
         this.mVideoTexture = new SurfaceTexture(this.mVid);
         this.mVideoSurface = new Surface(this.mVideoTexture);
         this.mCameraTexture = new SurfaceTexture(this.mCid);
         this.mCameraSurface = new Surface(this.mCameraTexture);
         Surface videoSurface = this.mVideoSurface;
         if (videoSurface == null) {
            throw new NullPointerException();
         }

         final MediaVideoDecode videoDecoder = new MediaVideoDecode(videoExtractor, videoSurface);
         Surface cameraSurface = this.mCameraSurface;
         if (cameraSurface == null) {
            throw new NullPointerException();
         }

         final MediaVideoDecode cameraDecoder = new MediaVideoDecode(cameraExtractor, cameraSurface);
         // Only the camera decoder reports progress, and it goes through onProcess to the caller.
         cameraDecoder.setProcessCallback(this);
         videoDecoder.setMIsDelay(false);
         cameraDecoder.setMIsDelay(false);
         videoDecoder.setDecodeCallback((IDecode.IDecodeCallback)(new IDecode.IDecodeCallback() {
            @Override
            public void onDecodeEnd(long presentationTimeUs) {
               Log.i("CombinerMixManager", "onDecodeEnd video");
               // Once video ends, the camera listener draws without waiting for a video frame. The
               // request here keeps the camera stream moving, because video frames no longer
               // trigger draws.
               ProcessRender.this.setMVideoEnd(true);
               if (!ProcessRender.this.getMCameraEnd()) {
                  ProcessRender.this.setMIsCameraFrame(false);
                  cameraDecoder.frameAvailable();
               }

            }

            @Override
            public void onDecodeBack(MediaCodec.BufferInfo bufferInfo, ByteBuffer buffer) {
            }
         }));
         cameraDecoder.setDecodeCallback((IDecode.IDecodeCallback)(new IDecode.IDecodeCallback() {
            @Override
            public void onDecodeEnd(long presentationTimeUs) {
               Log.i("CombinerMixManager", "onDecodeEnd camera " + presentationTimeUs);
               // The camera stream's end is the end of the whole combine, whether or not the video
               // has finished.
               ProcessRender.this.setMCameraEnd(true);
               ProcessRender render = ProcessRender.this;
               MediaExtractorWrapper wrapper = audioExtractor;
               if (wrapper == null) {
                  throw new NullPointerException();
               }

               ByteBuffer buffer = ProcessRender.this.getMBuf();
               MediaMuxerEngine muxerEngine = ProcessRender.this.getMMediaMuxer();
               if (muxerEngine == null) {
                  throw new NullPointerException();
               }

               // Writes audio samples from the start up to the camera's last timestamp, so the
               // audio roughly matches the length of the mixed video; the return value is the last
               // sample time read.
               final long muxedPts = render.muxer(wrapper, buffer, muxerEngine, ProcessRender.this.getAudioTrack(), presentationTimeUs);
               Log.i("CombinerMixManager", "onDecodeEnd camera " + muxedPts);
               // This is set under the frame lock before the decoders and textures are released, so
               // a draw already in progress finishes first and a late frame callback skips drawing.
               synchronized (ProcessRender.this.mAsyn) {
                  ProcessRender.this.mDecodeComplete = true;
               }
               // Teardown order: stop decoders, release extractors and the combiner, stop the
               // muxer, release textures and surfaces, delete GL textures, then report success.
               // Audio was written just before, while the muxer was still running.
               videoDecoder.stop();
               cameraDecoder.stop();
               cameraExtractor.release();
               videoExtractor.release();
               combiner.release();
               muxerEngine = ProcessRender.this.getMMediaMuxer();
               if (muxerEngine != null) {
                  muxerEngine.stop();
               }

               SurfaceTexture texture = ProcessRender.this.getMVideoTexture();
               if (texture != null) {
                  texture.release();
               }

               texture = ProcessRender.this.getMCameraTexture();
               if (texture != null) {
                  texture.release();
               }

               Surface surface = ProcessRender.this.getMVideoSurface();
               if (surface != null) {
                  surface.release();
               }

               surface = ProcessRender.this.getMCameraSurface();
               if (surface != null) {
                  surface.release();
               }

               OpenGLUtils.deleteTexture(ProcessRender.this.getMCid());
               OpenGLUtils.deleteTexture(ProcessRender.this.getMVid());
               Log.i("CombinerMixManager", "onCombinerDone-------->");
               ICombinerCallback combineCallback = ProcessRender.this.mCombineCallback;
               if (combineCallback != null) {
                  // The output path comes from the MediaMuxerEngine companion, not from this
                  // instance.
                  combineCallback.onSuccess(MediaMuxerEngine.Companion.getMPath());
               }

            }

            @Override
            public void onDecodeBack(MediaCodec.BufferInfo bufferInfo, ByteBuffer buffer) {
            }
         }));
         // These are reused on every draw and refilled from each SurfaceTexture before drawing.
         final float[] cameraMatrix = new float[16];
         final float[] videoMatrix = new float[16];

         // Draws the mixed frame, then asks for the next frame from the stream that lags behind
         class FrameRunnable implements Runnable {
            /**
             * Holds the SurfaceTexture timestamp plus mStartTime. Both are in nanoseconds, so the
             * sum is in nanoseconds despite the name.
             */
            private long presentationTimeUs;

            public final long getPresentationTimeUs() {
               return this.presentationTimeUs;
            }

            public final void setPresentationTimeUs(long presentationTimeUs) {
               this.presentationTimeUs = presentationTimeUs;
            }

            @Override
            public void run() {
               // Returns without drawing once the camera end callback has marked the combine
               // complete.
               if (!ProcessRender.this.mDecodeComplete) {
                  Log.i("CombinerMixManager", "OnFrameAvailableListener1");
                  SurfaceTexture texture = ProcessRender.this.getMCameraTexture();
                  if (texture != null) {
                     // Both textures are updated on every draw. The stream with no new frame keeps
                     // its last image, so the slower stream is repeated across frames of the
                     // faster one.
                     texture.updateTexImage();
                  }

                  texture = ProcessRender.this.getMCameraTexture();
                  if (texture != null) {
                     texture.getTransformMatrix(cameraMatrix);
                  }

                  Log.i("CombinerMixManager", "OnFrameAvailableListener2");
                  texture = ProcessRender.this.getMVideoTexture();
                  if (texture != null) {
                     texture.updateTexImage();
                  }

                  texture = ProcessRender.this.getMVideoTexture();
                  if (texture != null) {
                     texture.getTransformMatrix(videoMatrix);
                  }

                  Log.i("CombinerMixManager", "OnFrameAvailableListener3");
                  // Each stream is drawn into its own buffer with its transform matrix, then the
                  // two buffers are mixed into the output frame with the timestamp last stored by
                  // a listener.
                  int cameraBuffer = combiner.drawCameraBuffer(cameraMatrix, ProcessRender.this.getMCid());
                  int videoBuffer = combiner.drawVideoBuffer(videoMatrix, ProcessRender.this.getMVid());
                  combiner.drawMix(cameraBuffer, videoBuffer);
                  combiner.setPresentationTimeUs(this.presentationTimeUs);
                  combiner.swapBuffer();
                  Log.i("CombinerMixManager", "OnFrameAvailableListener4");
                  // Video is requested after every draw while it lasts; camera is requested only
                  // when the video count exceeds camera count times fpsRatio. With a ratio of 2
                  // and one camera frame, camera is next requested at video frame 3.
                  if (isVideoFpsLarger) {
                     if ((videoFrame[0] > cameraFrame[0] * fpsRatio || ProcessRender.this.getMVideoEnd()) && !ProcessRender.this.getMCameraEnd()) {
                        ProcessRender.this.setMIsCameraFrame(false);
                        cameraDecoder.frameAvailable();
                     }

                     Log.i("CombinerMixManager", "OnFrameAvailableListener5");
                     if (!ProcessRender.this.getMVideoEnd()) {
                        ProcessRender.this.setMIsVideoFrame(false);
                        videoDecoder.frameAvailable();
                     }

                     Log.i("CombinerMixManager", "OnFrameAvailableListener6");
                  } else {
                     // This is the mirror case with camera as the faster stream. The video ready
                     // flag stays true until video is requested, so each camera frame draws again
                     // with the last video image.
                     if (cameraFrame[0] > videoFrame[0] * fpsRatio && !ProcessRender.this.getMVideoEnd()) {
                        ProcessRender.this.setMIsVideoFrame(false);
                        videoDecoder.frameAvailable();
                     }

                     Log.i("CombinerMixManager", "OnFrameAvailableListener7");
                     // Camera frames are requested here until the camera decoder ends, which is
                     // what finally ends the combine.
                     if (!ProcessRender.this.getMCameraEnd()) {
                        ProcessRender.this.setMIsCameraFrame(false);
                        cameraDecoder.frameAvailable();
                     }

                     Log.i("CombinerMixManager", "OnFrameAvailableListener8");
                  }

                  Log.i("CombinerMixManager", "mIsCameraFrame = " + ProcessRender.this.getMIsCameraFrame() + ", mIsVideoFrame = " + ProcessRender.this.getMIsVideoFrame());
               }

            }
         }

         final FrameRunnable frameRunnable = new FrameRunnable();
         SurfaceTexture videoTexture = this.mVideoTexture;
         if (videoTexture != null) {
            // Each video frame counts itself, marks video as ready and, when video is the faster
            // stream, sets the output timestamp. It draws only when a camera frame is also
            // pending.
            videoTexture.setOnFrameAvailableListener((SurfaceTexture.OnFrameAvailableListener)(new SurfaceTexture.OnFrameAvailableListener() {
               @Override
               public final void onFrameAvailable(SurfaceTexture surfaceTexture) {
                  StringBuilder builder = new StringBuilder().append("video frame  ");
                  if (surfaceTexture == null) {
                     throw new NullPointerException();
                  }

                  Log.i("CombinerMixManager", builder.append(surfaceTexture.getTimestamp()).append(':').append(videoFrame[0]).toString());
                  synchronized (ProcessRender.this.mAsyn) {
                     videoFrame[0]++;
                     ProcessRender.this.setMIsVideoFrame(true);
                     if (isVideoFpsLarger) {
                        frameRunnable.setPresentationTimeUs(surfaceTexture.getTimestamp() + ProcessRender.this.getMStartTime());
                     }

                     // The draw runs on the listener's thread while holding mAsyn, so the request
                     // for the next frames is made inside the lock.
                     if (ProcessRender.this.getMIsCameraFrame() && !ProcessRender.this.mDecodeComplete) {
                        frameRunnable.run();
                        Log.i("CombinerMixManager", "video frame2 " + frameRunnable.getPresentationTimeUs());
                     }
                  }
               }
            }));
         }

         SurfaceTexture cameraTexture = this.mCameraTexture;
         if (cameraTexture != null) {
            // Each camera frame counts itself and marks camera as ready. It draws when a video
            // frame is pending, or when the video has ended so that camera frames alone drive the
            // output.
            cameraTexture.setOnFrameAvailableListener((SurfaceTexture.OnFrameAvailableListener)(new SurfaceTexture.OnFrameAvailableListener() {
               @Override
               public final void onFrameAvailable(SurfaceTexture surfaceTexture) {
                  StringBuilder builder = new StringBuilder().append("camera frame ");
                  if (surfaceTexture == null) {
                     throw new NullPointerException();
                  }

                  Log.i("CombinerMixManager", builder.append(surfaceTexture.getTimestamp()).append(':').append(cameraFrame[0]).toString());
                  synchronized (ProcessRender.this.mAsyn) {
                     cameraFrame[0]++;
                     ProcessRender.this.setMIsCameraFrame(true);
                     // When the rates are equal, isVideoFpsLarger is false, so the camera
                     // timestamps are used; they are also used once the video has ended.
                     if (!isVideoFpsLarger || ProcessRender.this.getMVideoEnd()) {
                        frameRunnable.setPresentationTimeUs(surfaceTexture.getTimestamp() + ProcessRender.this.getMStartTime());
                     }

                     if ((ProcessRender.this.getMIsVideoFrame() || ProcessRender.this.getMVideoEnd()) && !ProcessRender.this.mDecodeComplete) {
                        frameRunnable.run();
                     }
                  }
               }
            }));
         }

         // Listeners are installed before the decoders start, so no first frame is missed. One
         // frameAvailable per decoder then asks for the first frames, and later requests come only
         // from FrameRunnable and the video end callback.
         videoDecoder.init();
         videoDecoder.start();
         cameraDecoder.init();
         cameraDecoder.start();
         videoDecoder.initOutput();
         cameraDecoder.initOutput();
         videoDecoder.resume();
         cameraDecoder.resume();
         videoDecoder.frameAvailable();
         cameraDecoder.frameAvailable();
      }
   }

   /**
    * Returns the frame rate from the file's metadata, defaulting to 25 when no video track has a
    * frame-rate key.
    */
   private final int getFps(String path) {
      int fps = 25;

      try {
         MediaExtractor extractor = new MediaExtractor();
         extractor.setDataSource(path);
         int trackCount = extractor.getTrackCount();
         fps = 25;

         for(int i = 0; i < trackCount; ++i) {
            MediaFormat trackFormat = extractor.getTrackFormat(i);
            String mime = trackFormat.getString("mime");
            // When several video tracks carry frame-rate, the last one in track order wins.
            if (mime.startsWith("video/") && trackFormat.containsKey("frame-rate")) {
               fps = trackFormat.getInteger("frame-rate");
            }
         }

         extractor.release();
      } catch (IOException e) {
         e.printStackTrace();
         ICombinerCallback combineCallback = this.mCombineCallback;
         if (combineCallback != null) {
            combineCallback.onFailed();
         }
      }

      return fps;
   }

   /**
    * Copies samples from mediaExtractor into the given muxer track until a sample time passes
    * dateline, the extractor runs out, or mCombinerDone is true, then returns the last sample
    * time.
    */
   private final long muxer(MediaExtractorWrapper mediaExtractor, ByteBuffer buffer, MediaMuxerEngine mediaMuxerEngine, int track, long dateline) {
      long pts = 0L;

      // The check runs before each read, so the first sample past dateline is still written. For
      // dateline 1000 with samples at 0, 500, 1000 and 1500, all four are written and 1500 is
      // returned.
      while(!this.mCombinerDone && pts <= dateline) {
         int size = mediaExtractor.readSampleData(buffer);
         // A negative size means the stream is exhausted. The extractor is released here and the
         // loop ends with pts at the last written sample time.
         if (size < 0) {
            mediaExtractor.release();
            break;
         }

         pts = mediaExtractor.getSampleTime();
         MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();
         bufferInfo.offset = 0;
         bufferInfo.size = size;
         // mStartTime is in nanoseconds, so dividing by 1000 gives microseconds. For example, a
         // sample at 40,000 us with mStartTime 5,000,000,000 ns and mLastPts 0 is written at
         // 5,040,000 us.
         bufferInfo.presentationTimeUs = this.mLastPts + pts + this.mStartTime / 1000;
         int sampleFlags = mediaExtractor.getSampleFlags();
         // Only the lowest bit of the extractor's sample flags is carried over; when it is set,
         // the written flags become 1, and otherwise they stay 0.
         if ((sampleFlags & 1) != 0) {
            bufferInfo.flags = 1;
         }

         ((Buffer)buffer).rewind();
         // The buffer is rewound just before this call so the muxer reads the sample from position
         // 0; the same buffer is then refilled by the next read.
         mediaMuxerEngine.writeSampleData(track, buffer, bufferInfo);
         mediaExtractor.advance();
      }

      return pts;
   }

   /**
    * Despite the name, this returns System.nanoTime in nanoseconds; the audio path divides it by
    * 1000.
    */
   private final long getPTSUs() {
      long result = System.nanoTime();
      return result;
   }

   @Override
   public void onEncoderInit(Surface surface) {
   }

   @Override
   public void onEncoderResult(ByteBuffer encoderData) {
   }

   /**
    * Always returns 0.
    */
   @Override
   public long onEncoderProgress(long progress) {
      return 0L;
   }

   @Override
   public void onEncoderStop(long stopDuration) {
   }

   @Override
   public void onEncoderComplete(long pts) {
   }

   @Override
   public void onEncoderFinish(long pts) {
   }

   @Override
   public void onEncoderCancel() {
      // Passes the cancel to the interface's default implementation and does nothing else here.
      IEncoderCallback.DefaultImpls.onEncoderCancel(this);
   }

   public final ByteBuffer getMBuf() {
      return this.mBuf;
   }

   public final void setMBuf(ByteBuffer mBuf) {
      this.mBuf = mBuf;
   }

   public final MediaMuxerEngine getMMediaMuxer() {
      return this.mMediaMuxer;
   }

   public final void setMMediaMuxer(MediaMuxerEngine mMediaMuxer) {
      this.mMediaMuxer = mMediaMuxer;
   }

   public final int getAudioTrack() {
      return this.audioTrack;
   }

   public final void setAudioTrack(int audioTrack) {
      this.audioTrack = audioTrack;
   }

   public final long getMStartTime() {
      return this.mStartTime;
   }

   public final void setMStartTime(long mStartTime) {
      this.mStartTime = mStartTime;
   }

   public final int getMVid() {
      return this.mVid;
   }

   public final void setMVid(int mVid) {
      this.mVid = mVid;
   }

   public final int getMCid() {
      return this.mCid;
   }

   public final void setMCid(int mCid) {
      this.mCid = mCid;
   }

   public final Surface getMVideoSurface() {
      return this.mVideoSurface;
   }

   public final void setMVideoSurface(Surface mVideoSurface) {
      this.mVideoSurface = mVideoSurface;
   }

   public final SurfaceTexture getMVideoTexture() {
      return this.mVideoTexture;
   }

   public final void setMVideoTexture(SurfaceTexture mVideoTexture) {
      this.mVideoTexture = mVideoTexture;
   }

   public final SurfaceTexture getMCameraTexture() {
      return this.mCameraTexture;
   }

   public final void setMCameraTexture(SurfaceTexture mCameraTexture) {
      this.mCameraTexture = mCameraTexture;
   }

   public final Surface getMCameraSurface() {
      return this.mCameraSurface;
   }

   public final void setMCameraSurface(Surface mCameraSurface) {
      this.mCameraSurface = mCameraSurface;
   }

   public final boolean getMVideoEnd() {
      return this.mVideoEnd;
   }

   public final void setMVideoEnd(boolean mVideoEnd) {
      this.mVideoEnd = mVideoEnd;
   }

   public final boolean getMCameraEnd() {
      return this.mCameraEnd;
   }

   public final void setMCameraEnd(boolean mCameraEnd) {
      this.mCameraEnd = mCameraEnd;
   }

   public final boolean getMIsVideoFrame() {
      return this.mIsVideoFrame;
   }

   public final void setMIsVideoFrame(boolean mIsVideoFrame) {
      this.mIsVideoFrame = mIsVideoFrame;
   }

   public final boolean getMIsCameraFrame() {
      return this.mIsCameraFrame;
   }

   public final void setMIsCameraFrame(boolean mIsCameraFrame) {
      this.mIsCameraFrame = mIsCameraFrame;
   }

   /**
    * Throws NullPointerException if no callback is set. It is only wired to the camera decoder,
    * which exists only after startCombine has stored the callback.
    */
   @Override
   public void onProcess(int progress) {
      ICombinerCallback combineCallback = this.mCombineCallback;
      if (combineCallback == null) {
         throw new NullPointerException();
      }

      combineCallback.onProcess(progress);
   }

   /**
    * Only stores the paths and mode and sets defaults: the 1 MiB audio buffer, -1 for the track
    * and texture ids, and a 720 by 640 encoder size. No file is opened until startCombine.
    */
   public ProcessRender(String videoPath, String cameraPath, int duetMode) {
      super();
      this.mVideoPath = videoPath;
      this.mCameraPath = cameraPath;
      this.mDuetMode = duetMode;
      ByteBuffer buffer = ByteBuffer.allocate(MAX_BUFF_SIZE);
      this.mBuf = buffer;
      this.audioTrack = -1;
      this.mVid = -1;
      this.mCid = -1;
      this.mAsyn = new Object();
      this.mEncoderWidth = 720;
      this.mEncoderHeight = 640;
   }

   /**
    * An empty holder with a private constructor; its only instance is the static Companion field.
    */
   public static final class Companion {
      private Companion() {
      }
   }

}
