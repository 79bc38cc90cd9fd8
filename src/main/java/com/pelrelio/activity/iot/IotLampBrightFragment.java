/*
 * Lets the user set a lamp's colour temperature and brightness, and reports each confirmed change
 * to the hosting activity. The arguments carry a DataHolder with the starting kelvin and
 * brightness, plus an init flag. onIdle builds a BrightnessControlView over the inflated layout,
 * loads those values and runs a first sync. User edits reach onBrightnessChanged through the
 * Refreshable callback. sendLampState then checks the pair with the host's isRangeValid off the
 * main thread, and on success redraws the view and calls onRangeChanged. The view keeps kelvin and
 * brightness as its own state and redraws the halo, lamp tint, slider and seek bar from them on
 * every refresh.
 */
package com.pelrelio.activity.iot;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import android.animation.ArgbEvaluator;
import com.pelrelio.R;
import com.pelrelio.base.BaseFragment;
import com.pelrelio.myutil.ActivityStack;
import com.nordaren.utils.ToastHelper;
import graphics.HaloDrawableFactory;

import java.io.Serializable;

public class IotLampBrightFragment extends BaseFragment {

    /**
     * Bundle keys shared by newInstance and onCreate, so both sides must use the same strings.
     */
    private final static String ARG_DATA = "arg_data";
    private final static String ARG_IS_INIT = "arg_is_init";
    /**
     * Starting values read back from the arguments; syncLampState does nothing while this is null.
     */
    public DataHolder dataHolder;
    /**
     * When true, the next syncLampState call sends nothing and only clears the flag, so the state
     * the fragment was created with is not sent straight back to the host.
     */
    public boolean isInit = false;

    /**
     * Assigned in onAttach; if the activity is not a CurveListener, the cast exception is
     * swallowed and host stays null.
     */
    public CurveListener host;

    /**
     * Serializable so it can travel in the arguments Bundle through putSerializable.
     */
    public static class DataHolder implements Serializable {
        public int mKelvin;
        public int mBrightness;

        public DataHolder(int kelvin, int brightness) {
            mKelvin = kelvin;
            mBrightness = brightness;
        }
    }

    /**
     * Puts the holder and flag in the arguments, where onCreate reads them back, also after the
     * fragment is recreated.
     */
    public static IotLampBrightFragment newInstance(DataHolder dataHolder, boolean init) {
        IotLampBrightFragment fragment = new IotLampBrightFragment();
        Bundle args = new Bundle();
        args.putSerializable(ARG_DATA, dataHolder);
        args.putBoolean(ARG_IS_INIT, init);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(@NonNull Activity activity) {
        super.onAttach(activity);
        try {
            host = (CurveListener) activity;
        } catch (Exception e) {
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments the fields keep their defaults: a null holder and isInit false.
        if (getArguments() != null) {
            Bundle args = getArguments();
            dataHolder = (DataHolder) args.getSerializable(ARG_DATA);
            isInit = args.getBoolean(ARG_IS_INIT);
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.iot_lamp_bright_control, container,
                false);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Each time the fragment is shown again, the current view values are sent again, unless
        // the init skip is still pending.
        if (!hidden) {
            syncLampState();
        }

    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    /**
     * Created in onIdle and null before it.
     */
    public BrightnessControlView brightnessView;

    @Override
    public void onIdle() {
        View contentView = getView();

        // Order matters: bindViews looks up the views that init configures, and init creates the
        // tempSlider that setValues' refresh drives.
        brightnessView = new BrightnessControlView();
        brightnessView.bindViews(contentView);

        // The 50 is only provisional, because setValues overwrites it straight away with the
        // holder's brightness.
        brightnessView.init(50, new Refreshable() {
            @Override
            public void refresh() {
                onBrightnessChanged();
            }
        });
        brightnessView.setValues(dataHolder.mKelvin, dataHolder.mBrightness);

        // With isInit true this first call only clears the flag; otherwise the loaded values go to
        // the host at once.
        syncLampState();
    }

    public void onBrightnessChanged() {
        sendLampState(brightnessView.getKelvin(), brightnessView.getBrightness());
    }

    /**
     * AsyncTask flow: the loading indicator is shown on the main thread, isRangeValid runs on a
     * background thread, and the result is handled back on the main thread. The view and
     * onRangeChanged are only touched after validation succeeds, and the finally block dismisses
     * the loading indicator even when that step throws.
     */
    public void sendLampState(final int T, final int brightness) {
        new AsyncTask<Void, Void, Void>() {
            // Written in doInBackground and read in onPostExecute, which AsyncTask runs after it.
            public boolean success = false;

            @Override
            public void onPreExecute() {
                activity.showLoading();
            }

            @Override
            public Void doInBackground(Void... params) {
                success = host.isRangeValid(T, brightness);
                return null;
            }

            @Override
            public void onPostExecute(Void result) {
                try {
                    if (success) {
                        brightnessView.setValues(T, brightness);
                        host.onRangeChanged(T, brightness);
                        ToastHelper.showShortResource(activity, R.string.iot_set_success);
                    } else {
                        ToastHelper.showShortResource(activity, R.string.set_fail);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    activity.dismissLoading();
                }
            }

        }.execute();
    }

    public void syncLampState() {
        if (dataHolder != null) {
            // The first sync after creation with initial state is skipped
            if (!isInit) {
                sendLampState(brightnessView.getKelvin(), brightnessView.getBrightness());
            } else {
                isInit = false;
            }
        }
    }

    /**
     * Holds kelvin and brightness and mirrors them onto the views; bindViews and then init must
     * run before setValues or refreshViews.
     */
    public static class BrightnessControlView {
        public Refreshable listener;
        public ImageView haloImage;
        public ImageView lampImage;
        public LinearLayout tempContainer;
        public ImageView tempImage;
        public ImageView tempPicker;
        public SliderController tempSlider;
        public SeekBar brightSeekBar;
        /**
         * Both the seek bar maximum and the brightness that gives a fully opaque halo.
         */
        public final float maxBrightness = 80f;
        public int brightness = 0;
        public int kelvin = 6500;
        public float minKelvin = 2000f;
        public float maxKelvin = 8000f;
        public int warmColor = 0;
        public int coolColor = 0;
        /**
         * In dp until bindViews scales it to pixels.
         */
        public float haloRadius = 150f;

        public int getBrightness() {
            return brightness;
        }

        public int getKelvin() {
            return kelvin;
        }

        /**
         * Maps a temperature onto a warm, white, cool scale and clamps outside
         * minKelvin..maxKelvin. With 2000–8000 K, half is 5000 and delta is 3000. So 3500 K gives
         * p = 0.5, halfway from warmColor to white, and 6500 K gives p = 0.5, halfway from white
         * to coolColor.
         */
        public final int kelvinToColor(int t) {
            float half = (minKelvin + maxKelvin) / 2;
            float delta = (maxKelvin - minKelvin) / 2;
            ArgbEvaluator evaluator = new ArgbEvaluator();
            if (t < minKelvin) {
                return warmColor;
            } else if (t < half) {
                float p = (t - minKelvin) / delta;
                return (Integer) evaluator.evaluate(p, warmColor, Color.WHITE);
            } else if (t < maxKelvin) {
                float p = (t - half) / delta;
                return (Integer) evaluator.evaluate(p, Color.WHITE, coolColor);
            } else {
                return coolColor;
            }
        }

        /**
         * Linear position of t in the kelvin range, clamped to 0..1; for example 6500 K gives 4500
         * / 6000 = 0.75.
         */
        public final float kelvinToFraction(int t) {
            if (t < minKelvin) {
                return 0f;
            } else if (t < maxKelvin) {
                return (t - minKelvin) / (maxKelvin - minKelvin);
            } else {
                return 1f;
            }
        }

        public void bindViews(View rootView) {
            lampImage = rootView.findViewById(R.id.vLamp);
            haloImage = rootView.findViewById(R.id.vHalo);
            tempContainer = rootView.findViewById(R.id.vTempContainer);
            tempImage = rootView.findViewById(R.id.ivTempImage);
            tempPicker = rootView.findViewById(R.id.ivTempPicker);
            brightSeekBar = rootView.findViewById(R.id.vSeekBright);
            // Converts dp to pixels with the top activity's density, for example 150 × 3.0 = 450
            // px. The multiplication is in place, so a second bindViews call would scale it again.
            haloRadius *= ActivityStack.getInstance().getTopActivity().getResources().getDisplayMetrics().density;
        }

        public void init(int brightness, Refreshable listener) {
            this.brightness = brightness;
            this.listener = listener;

            brightSeekBar.setMax((int) maxBrightness);
            // Until init sets these, both colours are 0, so kelvinToColor has nothing to blend.
            warmColor = Color.parseColor("#ffc987");
            coolColor = Color.parseColor("#cfdaff");
            tempSlider = new SliderController();
            tempSlider.bind(tempContainer, tempImage, tempPicker, new SliderController.SlideListener() {
                @Override
                public void onSlide(float proportion, boolean byUser) {
                    // Inverse of kelvinToFraction: proportion 0.75 gives (int)(2000 + 6000 × 0.75)
                    // = 6500 K.
                    kelvin = (int) (minKelvin + (maxKelvin - minKelvin) * proportion);
                    refreshViews();
                    // Only user slides notify the fragment, so slider updates made by refreshViews
                    // do not send the state again.
                    if (byUser) {
                        BrightnessControlView.this.listener.refresh();
                    }
                }
            });
            // The same three stops as kelvinToColor, so the slider gradient matches the lamp tint.
            int[] colors = {warmColor, Color.WHITE, coolColor};
            tempSlider.setGradientColors(colors);
            brightSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    // Ignoring non-user changes stops refreshViews' own setProgress from feeding
                    // back into the state.
                    if (fromUser) {
                        BrightnessControlView.this.brightness = progress;
                        refreshViews();
                    }
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {

                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                    // The host is notified once, when the touch ends, rather than on every
                    // progress step.
                    BrightnessControlView.this.listener.refresh();
                }
            });
            // Runs one more refresh 50 ms later on the lamp view's message queue.
            lampImage.postDelayed(new Runnable() {
                @Override
                public void run() {
                    refreshViews();
                }
            }, 50);
        }

        public void setValues(int kelvin, int brightness) {
            this.kelvin = kelvin;
            this.brightness = brightness;
            refreshViews();
        }

        public void refreshViews() {
            // Scales brightness 0..80 to a halo alpha of 0..255; brightness 50 gives 12750 / 80 =
            // 159.375, truncated to 159.
            Drawable haloDrawable = HaloDrawableFactory.create(haloRadius, (int) (brightness * 255 / maxBrightness));
            haloImage.setImageDrawable(haloDrawable);

            int color = kelvinToColor(kelvin);
            Drawable drawable = lampImage.getBackground();
            // SRC_IN fills the background drawable's opaque pixels with the temperature colour,
            // tinting the lamp shape.
            drawable.setColorFilter(color, PorterDuff.Mode.SRC_IN);
            lampImage.setBackground(drawable);

            tempSlider.setProgress(kelvinToFraction(kelvin));

            brightSeekBar.setProgress(brightness);
        }
    }
}
