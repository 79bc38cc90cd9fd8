/*
 * Builds the content of a banner ad from a MilavexAdUnit. createAdView returns an auto-playing
 * video player for video ads and a center-cropped image in every other case, and falls back to the
 * image when the video URL is empty or setup throws. Images come from getImageUrl, which prefers
 * the image URL and then the video thumbnail. Taps on the action and close buttons go to listeners
 * that are read at tap time. For video, a listener reports start, end and quarter-progress events
 * through the ad unit's session manager, using a duration captured when playback starts.
 */
package com.milavex.sdk;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.milavex.sdk.api.AdError;
import com.milavex.sdk.base.models.MilavexAdUnit;

/**
 * AdBannerView - Base class for banner ad views
 */
public class AdBannerView extends FrameLayout {

    /**
     * May be null: getImageUrl, createAdView and getActionText all return a fallback result in
     * that case.
     */
    protected final MilavexAdUnit adUnit;
    /**
     * Read only by addCloseButton; when false, that method adds nothing.
     */
    protected final boolean showCloseButton;

    /**
     * Null until addCloseButton runs with showCloseButton true, and replaced on each such call.
     */
    protected ImageView closeButton;
    /**
     * Read when a tap happens, not when the handler is bound, so it may be set before or after
     * bindClickListener; when null, taps do nothing.
     */
    protected ClickListener clickListener;
    protected CloseListener closeListener;

    public interface ClickListener {
        void onClick2();
    }

    public interface CloseListener {
        void onClose();
    }

    public AdBannerView(Context context, MilavexAdUnit adUnit, boolean showCloseButton, BannerSize bannerSize) {
        super(context);
        this.adUnit = adUnit;
        this.showCloseButton = showCloseButton;
        if (bannerSize == null) {
            bannerSize =  BannerSize.SIZE_320_50;
        }
        // Runs last in the constructor, after adUnit and showCloseButton are assigned, so an
        // override can read them, but a subclass's own field initializers have not run yet at this
        // point.
        init();
    }

    /**
     * Initialize the view. Override in subclasses.
     */
    public void init() {
        // Base implementation - subclasses should override
    }

    public Button createButton() {
        return  new Button(getContext());
    }

    /**
     * Create a static image view for the banner.
     * Subclasses can override for custom layouts.
     */
    public ImageView createImageView(int width, int height) {
        ImageView imageView = new ImageView(getContext());
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        
        // Load image URL
        String imageUrl = getImageUrl();
        // With no URL the view is returned with no image rather than hidden.
        if (!TextUtils.isEmpty(imageUrl)) {
            ImageLoader.with(getContext())
                .load(imageUrl)
                .into(imageView);
        }
        
        return imageView;
    }

    /**
     * Create a video view for the banner, falling back to an image on failure.
     */
    private View createVideoView(int width, int height) {
        try {
            VideoPlayerView videoPlayer = new VideoPlayerView(getContext());
            videoPlayer.configure(true, isVideoEnabled());
            String videoUrl = adUnit.getVideo_url();
            String title = adUnit.getTitle();
            // A null or empty URL switches to the image before any cover or listener is set up.
            if (TextUtils.isEmpty(videoUrl)) {
                AdLog.warn("BannerView Video URL is empty, fallback to image");
                return createFallbackImage(width, height);
            }
            // 如果提供了封面/占位图，则优先加载；否则不显示任何占位内容
            try {
                // Cover-loading failures are swallowed here, so they cannot reach the outer catch
                // and replace the whole video with the image.
                String coverOrFallback = getImageUrl();
                if (!TextUtils.isEmpty(coverOrFallback) && videoPlayer.getCoverView() != null) {
                    ImageLoader.with(getContext())
                            .load(coverOrFallback)
                            .into(videoPlayer.getCoverView());
                }
            } catch (Throwable ignore) {
            }

            // 挂接视频埋点：开始/完成 + 1/4、2/4、3/4 进度
            attachVideoTracking(videoPlayer);

            // The tracking listener is installed above, before the source and autoplay are set, so
            // it is in place before playback can begin.
            videoPlayer.setVideo(videoUrl, title);
            videoPlayer.setAutoPlay(true);
            
            return videoPlayer;
        } catch (Exception e) {
            // Only Exception is caught, so an Error thrown during setup propagates to the caller.
            AdLog.error("BannerView Failed to create video view, fallback to image",e);
            return createFallbackImage(width, height);
        }
    }

    /**
     * Set in onVideoStart and stays 0 until then, which blocks all progress milestones; it is
     * shared by every player this view creates.
     */
    private int videoDuration;

    private boolean isVideoEnabled() {
        return true;
    }



    /**
     * A null unit or any non-video unit yields the image view; only isVideoAd leads to the player.
     */
    public View createAdView(int width, int height) {
        if (adUnit == null) {
            return createFallbackImage(width, height);
        }
        if(adUnit.isVideoAd()){
            return createVideoView(width, height);
        }else if (adUnit.isImageAd()){
            return createFallbackImage(width,height);
        }
        return createFallbackImage(width,height);
    }

    /**
     * Create fallback image view when video fails
     */
    private ImageView createFallbackImage(int width, int height) {
        ImageView imageView = new ImageView(getContext());
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        
        String imageUrl = getImageUrl();
        if (!TextUtils.isEmpty(imageUrl)) {
            ImageLoader.with(getContext())
                .load(imageUrl)
                .into(imageView);
        }
        
        return imageView;
    }

    /**
     * Get the action button text
     */
    public String getActionText() {
        // A null unit or a false downloadInteractionType yields the open label; only a true flag
        // selects the download label.
        return adUnit!=null && adUnit.downloadInteractionType()? "立即下载" : "立即打开";
    }



    /**
     * Bind click listener to elements
     */
    public void bindClickListener(View container, Button actionButton) {
        // Only the action button receives the handler.
        actionButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clickListener != null) {
                    clickListener.onClick2();
                }
            }
        });
        
    }



    /**
     * Style the action button. Override in subclasses.
     */
    public void styleButton(Button button) {
        // Base implementation - subclasses should override
    }

    /**
     * Load blurred background image
     */
    public void loadBlurredBackground(ImageView imageView) {
        try {
            String imageUrl = getImageUrl();
            if (!TextUtils.isEmpty(imageUrl) && imageView != null) {
                ImageLoader.with(getContext())
                    .load(imageUrl, new ImageLoader.BitmapCallback() {
                        @Override
                        public void onBitmapLoaded(Bitmap bitmap) {
                            try {
                                // Create blur effect
                                Bitmap blurredBitmap = BlurUtils.blur(getContext(), bitmap, 20f);
                                imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                                imageView.setImageBitmap(blurredBitmap);
                                imageView.setAlpha(0.6f); // Semi-transparent background
                            } catch (Throwable t) {
                                // Fallback to original image if blur fails
                                imageView.setImageBitmap(bitmap);
                                imageView.setAlpha(0.6f);
                            }
                        }

                        @Override
                        public void onLoadFailed(Exception exception) {
                            // Keep background transparent
                        }
                    });
            }
        } catch (Throwable t) {
            // Keep background transparent
        }
    }

    /**
     * Get image URL for the ad
     */
    public String getImageUrl() {
        // The order is: image_url if non-empty, then the video thumbnail, then null. For example,
        // a video unit with an empty image_url and a thumbnail returns the thumbnail.
        if (adUnit == null) return null;
        
        // First try image_url
        String imageUrl = adUnit.getImage_url();
        if (!TextUtils.isEmpty(imageUrl)) {
            return imageUrl;
        }
        
        // Then try video_thumb_url for video ads
        String videoThumbUrl = adUnit.getVideoThumbUrl();
        if (!TextUtils.isEmpty(videoThumbUrl)) {
            return videoThumbUrl;
        }
        
        return null;
    }

    /**
     * Add close button to the banner
     */
    public void addCloseButton() {
        // Each call that passes this check adds another close view.
        if (!showCloseButton) {
            return;
        }
        
        closeButton = new ImageView(getContext());
        closeButton.setImageResource(R.drawable.milavex_image_ad_close);
        closeButton.setScaleType(ImageView.ScaleType.CENTER);
        // An alpha of 128 out of 255 gives a roughly half-transparent black backdrop behind the
        // 2dp-padded icon.
        closeButton.setBackgroundColor(Color.argb(128, 0, 0, 0));
        closeButton.setPadding(
            DisplayUtils.dpToPx(2), 
            DisplayUtils.dpToPx(2), 
            DisplayUtils.dpToPx(2), 
            DisplayUtils.dpToPx(2)
        );
        
        int size = DisplayUtils.dpToPx(18);
        LayoutParams closeParams = new LayoutParams(size, size);
        closeParams.gravity = Gravity.LEFT | Gravity.TOP;
        closeParams.setMargins(DisplayUtils.dpToPx(4), DisplayUtils.dpToPx(4), 0, 0);
        // FrameLayout draws later children above earlier ones, so calling this after the ad
        // content is added keeps the 18dp button on top, 4dp in from the top-left corner.
        addView(closeButton, closeParams);
        
        closeButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (closeListener != null) {
                    closeListener.onClose();
                }
            }
        });
    }


    /**
     * Set click listener
     */
    public void setClickListener(ClickListener listener) {
        this.clickListener = listener;
    }

    /**
     * Set close listener
     */
    public void setCloseListener(CloseListener listener) {
        this.closeListener = listener;
    }

    /**
     * Get the underlying ad unit
     */
    public MilavexAdUnit getAdUnit() {
        return adUnit;
    }

    /**
     * The milestone flags belong to this listener instance and are never reset, not even in
     * onVideoRestart, so each milestone is reported at most once per player, while start and end
     * are reported on every callback.
     */
    private void attachVideoTracking(final VideoPlayerView videoPlayer) {
        videoPlayer.setVideoListener(new VideoPlayListener() {
            private boolean reachedQuarter = false;
            private boolean reachedHalf = false;
            private boolean reachedThreeQuarters = false;

            @Override
            public void onVideoLoad() {
            }

            @Override
            public void onVideoError(com.milavex.sdk.api.AdError error) {
            }

            @Override
            public void onVideoStart() {
                // 记录总时长
                videoDuration =(int) videoPlayer.getDuration();
                if (adUnit.getSessionManager() != null) {
                    adUnit.getSessionManager().reportEvent(adUnit, "video_play_start");
                }
            }

            @Override
            public void onVideoResume() {
            }

            @Override
            public void onVideoPause() {
            }

            @Override
            public void onVideoRestart() {
            }

            @Override
            public void onVideoCompleted() {
                if (adUnit.getSessionManager() != null) {
                    adUnit.getSessionManager().reportEvent(adUnit, "video_play_end");
                }
            }

            @Override
            public void onProgressUpdate(long position, long duration) {
                // Progress uses the stored videoDuration, not the duration argument.
                if ( videoDuration > 0   && adUnit != null) {
                    double progress = (float) position / videoDuration;
                    // Only one milestone can fire per update. For example, if the first update
                    // arrives at 16000 out of 20000 (0.8), three-quarters is reported first, then
                    // half and quarter on the next two updates.
                    if (progress >= 0.75 && !reachedThreeQuarters) {
                        // A missing session manager returns without setting the flag, so the
                        // milestone is tried again on the next update.
                        if ( adUnit.getSessionManager() == null) {
                            return;
                        }
                        reachedThreeQuarters = true;
                        adUnit.getSessionManager().reportEvent(adUnit, "play_three_quarters");
                    }else if( 0.5<=progress && !reachedHalf){
                        if ( adUnit.getSessionManager() == null) {
                            return;
                        }

                        reachedHalf = true;
                        adUnit.getSessionManager().reportEvent(adUnit, "play_two_quarters");
                    }else if( 0.25<=progress && !reachedQuarter){
                        if ( adUnit.getSessionManager() == null) {
                            return;
                        }
                        reachedQuarter = true;
                        adUnit.getSessionManager().reportEvent(adUnit, "play_one_quarters");
                    }
                }
            }
        });
    }
}
