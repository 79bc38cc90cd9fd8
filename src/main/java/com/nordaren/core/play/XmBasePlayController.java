/*
 * Routes device stream data either to an on-screen decoder or to an application interceptor.
 * attachDisplayView picks the route. With an OnInterceptStream set, a PassThroughDecoder becomes
 * the active decoder and turns each stream callback into audio, video or JPEG objects for the
 * interceptor. Otherwise an XmMediaDecoder is bound to the GL view's render, initialised, started
 * and tied to the surface lifecycle. Stream-count and stream-arrival callbacks from the decoder
 * return to this class and fan out to the registered listeners. Password setup delegates to the
 * subclass's setSecurity.
 */
package com.nordaren.core.play;

import android.graphics.Bitmap;
import android.text.TextUtils;

import app.calviza.util.log.LogUtil;

import com.nordaren.core.model.XmAudioStream;
import com.nordaren.core.model.XmDevice;
import com.nordaren.core.model.XmJpgStream;
import com.nordaren.core.model.XmSysDataDef;
import com.nordaren.core.model.XmVedioStream;
import com.nordaren.core.sys.PanoramaSource;
import com.nordaren.core.sys.SysBase;
import com.nordaren.core.sys.XmSysManager;
import com.nordaren.core.sysInterface.INordaRenStreamCalculator;
import com.nordaren.core.sysInterface.IXmIntercepter;
import com.nordaren.core.sysInterface.IXmPlayerCtrl;
import com.nordaren.core.sysInterface.IXmSecurityPlayCtrl;
import com.nordaren.core.sysInterface.IXmSystem;
import com.nordaren.core.sysInterface.OnGetDetailStreamListener;
import com.nordaren.core.sysInterface.OnGetStreamListener;
import com.nordaren.core.sysInterface.OnInterceptStream;
import com.nordaren.core.sysInterface.OnJpgDecodedListener;
import com.nordaren.core.sysInterface.OnStreamCountListener;
import com.nordaren.core.view.decoderView.DecoderGlView;
import com.nordaren.core.view.decoderView.IXmGlView;
import com.nordaren.core.view.decoderView.LifeDelegate;
import com.nordaren.core.view.decoderView.XmMediaDecoder;

import java.util.ArrayList;
import java.util.List;

import decoder.StreamInterceptDecoder;
import logging.Logger2;
import app.util.DefaultPasswordUtil;

public abstract class XmBasePlayController extends SysBase implements IXmPlayerCtrl,
	INordaRenStreamCalculator, OnStreamCountListener, OnGetDetailStreamListener,
	OnJpgDecodedListener, IXmIntercepter, IXmSecurityPlayCtrl
{
	/**
	 * Display decoder. attachDisplayView creates it lazily and detachDisplayView sets it to null.
	 * While it is null, the audio switch methods return false and setGlViewEnable does nothing.
	 */
	private XmMediaDecoder						mMediaDecoder;
	private OnGetStreamListener					mGetStreamListener;
	private OnGetDetailStreamListener			mGetDetailStreamLis;
	/**
	 * Used for device lookup in setOwnerAccount. checkPanoEx casts it to PanoramaSource.
	 */
	protected IXmSystem							mSys				= XmSysManager.getInstance();
	/**
	 * Last password built by setOwnerAccount: the shortened, lowercased account followed by the
	 * device uuid in upper case.
	 */
	protected String		mDefaultSetedPsw;
	public abstract boolean setSecurity(final String p0, final String p1, final boolean p2);
	
	/**
	 * Decoder that draws nothing and forwards stream data to mStreamIntercept. Its lifecycle
	 * methods are stubs: init returns true, while startDecode, stopDecode, uninit and pauseDecode
	 * return false.
	 */
	public class PassThroughDecoder implements StreamInterceptDecoder
	{
		@Override
		public boolean pauseDecode(final boolean b) {
			return false;
		}
		
		@Override
		public boolean isReadyToCallback(final int n) {
			// Types 2 and 3, the audio types in onPlayStreamCallback, wait for the interceptor's
			// isAudioReady. Every other type is ready at once, and so is audio when no interceptor
			// is set.
			if (n == 2 || n == 3) {
				if (XmBasePlayController.this.mStreamIntercept != null) {
					return XmBasePlayController.this.mStreamIntercept.isAudioReady();
				}
			}
			else {
				return true;
			}
			return true;
		}
		
		@Override
		public boolean isNeedStreamCallback(final XmSysDataDef.XmPlayStreamInfo xmPlayStreamInfo) {
			return true;
		}
		
		@Override
		public boolean isVedioNeedSoftDecoder(final XmSysDataDef.XmPlayStreamInfo xmPlayStreamInfo) {
			return false;
		}
		
		@Override
		public boolean init() {
			return true;
		}
		
		@Override
		public boolean startDecode() {
			return false;
		}
		
		@Override
		public boolean uninit() {
			return false;
		}
		
		@Override
		public boolean onPlayStreamCallback(final XmSysDataDef.XmPlayStreamInfo xmPlayStreamInfo) {
			final byte[] buff = xmPlayStreamInfo.buff;
			final int buffersize = xmPlayStreamInfo.buffersize;
			// With a byte array but no ByteBuffer, only the first buffersize bytes are kept in a
			// fresh array. This matters because the stream objects below take their length from
			// buff.length. For example, a 4096-byte buff with buffersize 1200 becomes a 1200-byte
			// array.
			if (buffersize > 0 && xmPlayStreamInfo.byteBuffer == null && buff != null) {
				final byte[] array = new byte[buffersize];
				System.arraycopy(buff, 0, array, 0, buffersize);
				xmPlayStreamInfo.buff = array;
			}
			// Frames with encryptType 1 are acknowledged with true but not forwarded.
			if (xmPlayStreamInfo.encryptType == 1) {
				return true;
			}
			if (XmBasePlayController.this.mStreamIntercept == null) {
				return true;
			}
			// Mapping: streamType 3 becomes audio kind 1 and type 2 becomes audio kind 3. Type 0
			// becomes video kind 1 carrying SPS and PPS, type 1 becomes video kind 2 without them,
			// and type 8 becomes a JPEG stream. Any other type is dropped and still returns true.
			if (xmPlayStreamInfo.streamType == 3) {
				final XmAudioStream xmStream = new XmAudioStream(1, xmPlayStreamInfo.buff, 0, xmPlayStreamInfo.buff.length);
				XmBasePlayController.this.mStreamIntercept.onInterceptAudioStream(xmStream);
			}
			else if (xmPlayStreamInfo.streamType == 2) {
				Logger2.d("onIntercept", "===========G711Type===== " + xmPlayStreamInfo.buffersize);
				final XmAudioStream xmStream2 = new XmAudioStream(3, xmPlayStreamInfo.buff, 0, xmPlayStreamInfo.buff.length);
				XmBasePlayController.this.mStreamIntercept.onInterceptAudioStream(xmStream2);
			}
			else if (xmPlayStreamInfo.streamType == 0) {
				final XmVedioStream xmStream3 = new XmVedioStream(1, xmPlayStreamInfo.buff, 0, xmPlayStreamInfo.buff.length);
				xmStream3.setmCenterX(xmPlayStreamInfo.mCenterX);
				xmStream3.setmCenterY(xmPlayStreamInfo.mCenterY);
				xmStream3.setmRadius(xmPlayStreamInfo.mRadius);
				xmStream3.setmTilt(xmPlayStreamInfo.mTilt);
				xmStream3.setmPPSBuffer(xmPlayStreamInfo.pps);
				xmStream3.setmSPSBuffer(xmPlayStreamInfo.sps);
				XmBasePlayController.this.mStreamIntercept.onInterceptVedioStream(xmStream3);
			}
			else if (xmPlayStreamInfo.streamType == 1) {
				final XmVedioStream xmStream4 = new XmVedioStream(2, xmPlayStreamInfo.buff, 0, xmPlayStreamInfo.buff.length);
				xmStream4.setmCenterX(xmPlayStreamInfo.mCenterX);
				xmStream4.setmCenterY(xmPlayStreamInfo.mCenterY);
				xmStream4.setmRadius(xmPlayStreamInfo.mRadius);
				xmStream4.setmTilt(xmPlayStreamInfo.mTilt);
				XmBasePlayController.this.mStreamIntercept.onInterceptVedioStream(xmStream4);
			}
			else if (xmPlayStreamInfo.streamType == 8) {
				final XmJpgStream xmPicStream;
				// Category 4 carries the JPEG bytes in memory. Otherwise only jpgFilename is
				// passed, with null data and zero length.
				if (xmPlayStreamInfo.streamCategory == 4) {
					xmPicStream = new XmJpgStream(1, "", xmPlayStreamInfo.buff, 0, xmPlayStreamInfo.buff.length);
				}
				else {
					xmPicStream = new XmJpgStream(2, xmPlayStreamInfo.jpgFilename, null, 0, 0);
				}
				XmBasePlayController.this.mStreamIntercept.onInterceptJpgStream(xmPicStream);
			}
			return true;
		}
		
		@Override
		public boolean stopDecode() {
			return false;
		}
		
	}
	
	public XmMediaDecoder getMediaDecoder() {
		return this.mMediaDecoder;
	}
	
	/**
	 * Starts at 0 and is the value getId returns.
	 */
	private long mSourceHandle = 0L;
	/**
	 * Shared body of both public overloads. A non-zero n selects a camera; otherwise a non-empty s
	 * selects a file; otherwise neither is called. The interceptor route returns true once the
	 * pass-through decoder is activated. The display route returns false for a null view, and true
	 * only if render registration, init and startDecode all succeed.
	 */
	private boolean attachDisplayView(final IXmGlView xmGlView, final XmMediaDecoder.DecoderType decoderType, final int n, final String s) {
        // Same monitor as the synchronized public methods, so attach, detach and interceptor
        // changes cannot interleave. The inner block re-enters the lock it already holds.
        synchronized (this) {
            boolean b = false;
            synchronized (this) {
                final boolean b2 = this.mStreamIntercept == null;
                final boolean b3 = true;
                final boolean b4 = true;
                if (!b2) {
                    if (this.mInterceptDecoder == null) {
                        this.mInterceptDecoder = new PassThroughDecoder();
                    }
                    // On this route the view, decoderType, camera and file arguments are ignored.
                    XmSysManager.getDecoderViewInstance().setActiveDecoder(this.mInterceptDecoder);
                    this.mInterceptDecoder.init();
                    this.mInterceptDecoder.startDecode();
                    b = true;
                }
                else {
                    if (xmGlView == null) {
                        return false;
                    }
                    // The decoder is reused across attaches until detachDisplayView clears it.
                    if (this.mMediaDecoder == null) {
                        this.mMediaDecoder = new XmMediaDecoder();
                    }
                    final DecoderGlView renderHoler = xmGlView.getRenderHoler();
                    this.mMediaDecoder.setOnJpgDecodedListener(this);
                    this.mMediaDecoder.setOnGetDetailStreamListener(this);
                    // The render is prepared, the decoder made active and the render's time
                    // drawing cleared before the render is registered as target.
                    renderHoler.initRenderBeforePlay();
                    XmSysManager.getDecoderViewInstance().setActiveDecoder(this.mMediaDecoder);
                    renderHoler.getRender().clearTimeDraw();
                    Logger2.d("LifeDele", "---attachDisplayView---glview " + xmGlView.hashCode() + " mediadecode" + this.mMediaDecoder.hashCode() + " render " + renderHoler.getRender().hashCode());
                    this.mLogger.log("--attachDisplayView--");
                    final boolean p3 = this.mMediaDecoder.registerRenderTarget(renderHoler.getRender(), decoderType);
                    this.mMediaDecoder.setRenderEnabled(true);
                    if (n != 0) {
                        this.mMediaDecoder.selectCamera(n);
                    }
                    else if (!TextUtils.isEmpty(s)) {
                        this.mMediaDecoder.selectFile(s);
                    }
                    this.mLogger.log("--attachDisplayView--1");
                    boolean b5 = b4;
                    // The checks short-circuit: the decoders init only if the render registered, and
                    // start only if they initialised.
                    if (!p3 || !this.mMediaDecoder.init()) {
                        b5 = false;
                    }
                    this.mLogger.log("--attachDisplayView--2");
                    boolean a = b3;
                    if (!b5 || !this.mMediaDecoder.startDecode()) {
                        a = false;
                    }
                    this.mLogger.log("--attachDisplayView init decoder over--");
                    // The delegate is bound to the current decoder. Each callback acts only if the
                    // object passed is still mMediaDecoder, so after a detach (field null) or a
                    // re-attach with a new decoder, an old delegate does nothing.
                    renderHoler.setLifeDelegate(new LifeDelegate() {
                        @Override
                        public void onDestroy(final Object o) {
                            Logger2.d("LifeDele", "---surface delegate onDestoryed---" + (o == XmBasePlayController.this.mMediaDecoder));
                            if (o == XmBasePlayController.this.mMediaDecoder && XmBasePlayController.this.mMediaDecoder != null) {
                                XmBasePlayController.this.mMediaDecoder.uninit();
                            }
                        }

                        @Override
                        public void onResume(final Object o) {
                            Logger2.d("LifeDele", "---surface delegate onResume---" + (o == XmBasePlayController.this.mMediaDecoder));
                            if (o == XmBasePlayController.this.mMediaDecoder && XmBasePlayController.this.mMediaDecoder != null) {
                                XmBasePlayController.this.mMediaDecoder.pauseDecode(false);
                            }
                        }

                        @Override
                        public void onPause(final Object o) {
                            Logger2.d("LifeDele", "---surface delegate onPause---" + (o == XmBasePlayController.this.mMediaDecoder));
                            if (o == XmBasePlayController.this.mMediaDecoder && XmBasePlayController.this.mMediaDecoder != null) {
                                XmBasePlayController.this.mMediaDecoder.pauseDecode(true);
                            }
                        }
                    }, this.mMediaDecoder);
                    // Byte counts from the decoder come back through onStreamCount and go on to
                    // mCountlistener.
                    if (this.mMediaDecoder != null) {
                        this.mMediaDecoder.setOnStreamCountListener(this);
                    }
                    b = a;
                }
            }
            return b;
        }
	}
	
	public synchronized boolean attachDisplayView(final IXmGlView xmGlView, final XmMediaDecoder.DecoderType decoderType, final int n) {
		return this.attachDisplayView(xmGlView, decoderType, n, "");
	}
	
	public synchronized boolean attachDisplayView(final IXmGlView xmGlView, final XmMediaDecoder.DecoderType decoderType, final String s) {
		return this.attachDisplayView(xmGlView, decoderType, 0, s);
	}
	
	/**
	 * Stops the pass-through decoder but keeps it for reuse. The display decoder is unregistered
	 * from its render and dropped, so the next display attach creates a new one. Always returns
	 * true.
	 */
	public synchronized boolean detachDisplayView() {
		this.mLogger.log("--detachDisplayView--");
		if (this.mInterceptDecoder != null) {
			this.mInterceptDecoder.stopDecode();
			this.mInterceptDecoder.uninit();
		}
		if (this.mMediaDecoder != null) {
			this.mMediaDecoder.unregisterRenderTarget();
		}
		if (this.mMediaDecoder != null) {
			this.mMediaDecoder.setOnJpgDecodedListener(null);
		}
		this.mMediaDecoder = null;
		this.mLogger.log("--detachDisplayView over--");
		return true;
	}
	
	/**
	 * The decoder always reports to this controller, which forwards to the stored listener.
	 * Replacing the outer listener therefore needs no change on the decoder side.
	 */
	@Override
	public void setOnGetDetailStreamListener(final OnGetDetailStreamListener mGetDetailStreamLis) {
		if (this.mMediaDecoder != null) {
			this.mMediaDecoder.setOnGetDetailStreamListener(this);
		}
		this.mGetDetailStreamLis = mGetDetailStreamLis;
	}
	
	/**
	 * Registers this controller as the decoder's detail listener. onGetStream then reaches both
	 * mGetStreamListener and mGetDetailStreamLis.
	 */
	@Override
	public void setOnGetStreamListener(final OnGetStreamListener mGetStreamListener) {
		if (this.mMediaDecoder != null) {
			this.mMediaDecoder.setOnGetDetailStreamListener(this);
		}
		this.mGetStreamListener = mGetStreamListener;
	}
	
	@Override
	public void onGetDetailStream(final int n, final int n2, final int n3) {
		if (this.mGetDetailStreamLis != null) {
			this.mGetDetailStreamLis.onGetDetailStream(n, n2, n3);
		}
	}
	
	/**
	 * One stream-arrival event is delivered to both stored listeners, whichever are set.
	 */
	@Override
	public void onGetStream() {
		if (this.mGetStreamListener != null) {
			this.mGetStreamListener.onGetStream();
		}
		if (this.mGetDetailStreamLis != null) {
			this.mGetDetailStreamLis.onGetStream();
		}
	}
	
	public long getId() {
		return this.mSourceHandle;
	}
	
	/**
	 * Listeners for stream counts. Null is ignored on register, and a duplicate registration
	 * receives each count once per entry.
	 */
	private List<OnStreamCountListener> mCountlistener;
	
	public XmBasePlayController() {
		this.mCountlistener = new ArrayList<OnStreamCountListener>();
	}
	
	@Override
	public void registerOnStreamCountListener(final OnStreamCountListener onStreamCountListener) {
		if (onStreamCountListener != null) {
			this.mCountlistener.add(onStreamCountListener);
		}
	}
	
	@Override
	public void unregisterOnStreamCountListener(final OnStreamCountListener onStreamCountListener) {
		if (onStreamCountListener != null) {
			this.mCountlistener.remove(onStreamCountListener);
		}
	}
	
	/**
	 * Relays each count from the decoder to every registered listener, in registration order.
	 */
	@Override
	public void onStreamCount(final int out, final int inByte) {
		for (final OnStreamCountListener onStreamCountListener : this.mCountlistener) {
			onStreamCountListener.onStreamCount(out, inByte);
		}
	}
	
	/**
	 * Sets a plain password with an empty second argument and the flag false.
	 */
	@Override
	public boolean setSecurityPsw(final String s) {
		return this.setSecurity(s, "", false);
	}
	
	/**
	 * The account is lowercased and cut to six characters, then the device uuid is appended in
	 * upper case if the device is found. For example, "JohnSmith" with uuid "ab12" gives
	 * "johnsmAB12". The default password is built from the same six characters and the device,
	 * which may be null. Both go to setSecurity with the flag true.
	 */
	@Override
	public boolean setOwnerAccount(final int n, final String s) {
		final XmDevice xmFindDevice = this.mSys.xmFindDevice(n);
		final int length = s.length();
		String lowerCase = s.toLowerCase();
		if (length > 6) {
			lowerCase = lowerCase.substring(0, 6);
		}
		if (xmFindDevice != null) {
			this.mDefaultSetedPsw = lowerCase + xmFindDevice.getmUuid().toUpperCase();
		}
		else {
			this.mDefaultSetedPsw = lowerCase;
		}
		LogUtil.i("==setOwnerAccount== ");
		final String buildDefaultPswByCameraId = DefaultPasswordUtil.buildDefaultPswByCameraId(lowerCase, xmFindDevice);
		return this.setSecurity(this.mDefaultSetedPsw, buildDefaultPswByCameraId, true);
	}
	
	@Override
	public void onJpgDecoded(final Bitmap bitmap) {
	}
	
	/**
	 * Returns false when no display decoder is attached; otherwise returns the decoder's result.
	 */
	@Override
	public boolean openPlayAudio() {
		return this.mMediaDecoder != null && this.mMediaDecoder.setAudioDecodeSwitch(true);
	}
	
	@Override
	public boolean closePlayAudio() {
		return this.mMediaDecoder != null && this.mMediaDecoder.setAudioDecodeSwitch(false);
	}
	
	@Override
	public boolean isPlayAudioOpen() {
		return this.mMediaDecoder != null && this.mMediaDecoder.isAudioDecodeSwtiched();
	}

	/**
	 * Pauses or resumes drawing without detaching the decoder.
	 */
	public synchronized void setGlViewEnable(final boolean b) {
		if (this.mMediaDecoder != null) {
            this.mMediaDecoder.setRenderEnabled(b);
		}
	}

	/**
	 * When non-null at attach time, attachDisplayView takes the pass-through route instead of
	 * drawing.
	 */
	private OnInterceptStream mStreamIntercept;
	/**
	 * Created on the first attach with an interceptor and reused after that.
	 */
	private StreamInterceptDecoder mInterceptDecoder = null;

	/**
	 * Detaches any display decoder, then activates the existing pass-through decoder, which is
	 * null if none has been created yet. Only attachDisplayView creates and starts it. Passing
	 * null makes the next attach take the display route.
	 */
	@Override
	public void setOnInterceptStream(final OnInterceptStream mStreamIntercept) {
        synchronized (this) {
            if (this.mMediaDecoder != null) {
                this.detachDisplayView();
            }
            this.mStreamIntercept = mStreamIntercept;
            XmSysManager.getDecoderViewInstance().setActiveDecoder(this.mInterceptDecoder);
        }
	}
	
	/**
	 * The cast throws ClassCastException if mSys is not a PanoramaSource; the null check only
	 * covers a null reference.
	 */
	public void checkPanoEx() {
		final PanoramaSource panoramaSource = (PanoramaSource)this.mSys;
		if (panoramaSource != null) {
			panoramaSource.getPanoramas();
		}
	}
}
