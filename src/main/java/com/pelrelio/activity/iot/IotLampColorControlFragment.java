/*
 * Lets the user pick one lamp colour as HSV and reports each confirmed colour to the hosting
 * activity. Hue and saturation come from a palette, with separate saturation and brightness
 * sliders. The arguments carry a DataHolder with the starting HSV triple and an init flag. onIdle
 * builds a ColorControlView, wires its controls, loads the colour and runs a first sync. User
 * moves on any control update the shared hsv array and call onColorChanged through the
 * Refreshable. sendColor then checks the triple with the host's isPointValid off the main thread,
 * and on success redraws and calls onPointSelected.
 */
package com.pelrelio.activity.iot;

import android.app.Activity;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pelrelio.R;
import com.pelrelio.base.BaseFragment;
import com.nordaren.utils.ToastHelper;

import java.io.Serializable;

public class IotLampColorControlFragment extends BaseFragment {
    private final static String ARG_DATA = "arg_data";
    private final static String ARG_IS_INIT = "arg_is_init";

    public static class DataHolder implements Serializable {
        /**
         * HSV triple {hue, saturation, value}; setHsv ignores it if it has fewer than three
         * entries.
         */
        public float[] mColors;

        public DataHolder(float[] colors) {
            mColors = colors;
        }
    }

    public CurveListener host;

    public DataHolder dataHolder;

    /**
     * When true, the next syncColor call sends nothing and only clears the flag, so the starting
     * colour is not sent straight back to the host.
     */
    public boolean isInit = false;

    public ColorControlView colorView;

    public static IotLampColorControlFragment newInstance(DataHolder dataHolder, boolean init) {
        IotLampColorControlFragment fragment = new IotLampColorControlFragment();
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
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            Bundle args = getArguments();
            dataHolder = (DataHolder) args.getSerializable(ARG_DATA);
            isInit = args.getBoolean(ARG_IS_INIT);
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.iot_lamp_color_control, container,
                false);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            // Each time the fragment is shown again, the current colour is sent again, unless the
            // init skip is still pending.
            syncColor();
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onIdle() {
        View contentView = getView();
        colorView = new ColorControlView();
        colorView.bindViews(contentView);
        // Creates the picker and sliders that setHsv's refreshViews drives, so it must come before
        // setHsv.
        setupPicker();
        // Keeps the holder's array by reference, so control edits then write into
        // dataHolder.mColors.
        colorView.setHsv(dataHolder.mColors);
        syncColor();
    }

    public void setupPicker() {
        // With a null start colour, initControls falls back to {288, 1, 1} until setHsv replaces
        // it.
        colorView.initControls(null, new Refreshable() {
            @Override
            public void refresh() {
                onColorChanged();
            }
        });
    }

    public void onColorChanged() {
        sendColor(colorView.getHsv());
    }

    /**
     * The loading indicator is shown on the main thread and isPointValid runs in the background.
     * On success the view is redrawn and onPointSelected is called; the finally block always
     * dismisses the indicator.
     */
    public void sendColor(final float[] hsv) {
        new AsyncTask<Void, Void, Void>() {
            // Defaults to false; written in doInBackground and read in onPostExecute, which
            // AsyncTask runs after it.
            public boolean success;

            @Override
            public void onPreExecute() {
                activity.showLoading();
            }

            @Override
            public Void doInBackground(Void... params) {
                success = host.isPointValid(hsv);
                return null;
            }

            @Override
            public void onPostExecute(Void result) {
                try {
                    if (success) {
                        colorView.setHsv(hsv);
                        host.onPointSelected(hsv);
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

    public void syncColor() {
        if (dataHolder != null) {
            // The first sync after creation with initial state is skipped
            if (!isInit) {
                // Sends the live hsv array that the controls keep editing.
                sendColor(colorView.getHsv());
            } else {
                isInit = false;
            }
        }
    }

    /**
     * Holds one HSV array shared by the palette and both sliders. Each control writes its own
     * component into it, and every refresh redraws all controls from it.
     */
    public static class ColorControlView {
        public Refreshable listener;

        public LinearLayout saturationContainer;
        public LinearLayout brightnessContainer;

        public FrameLayout paletteContainer;
        public ImageView picker;
        public ImageView palette;
        public ImageView saturationImage;
        public ImageView saturationPicker;

        public ImageView brightnessImage;
        public ImageView brightnessPicker;

        public float[] hsv;

        public float[] getHsv() {
            return hsv;
        }

        public void bindViews(View rootView) {
            paletteContainer = (FrameLayout) rootView.findViewById(R.id.vPaletteContainer);
            palette = (ImageView) rootView.findViewById(R.id.ivPalette);
            picker = (ImageView) rootView.findViewById(R.id.ivPicker);

            saturationContainer = (LinearLayout) rootView.findViewById(R.id.vSaturationContainer);
            saturationImage = (ImageView) rootView.findViewById(R.id.ivSaturationImage);
            saturationPicker = (ImageView) rootView.findViewById(R.id.ivSaturationPicker);

            brightnessContainer = (LinearLayout) rootView.findViewById(R.id.vBrightnessContainer);
            brightnessImage = (ImageView) rootView.findViewById(R.id.ivBrightnessImage);
            brightnessPicker = (ImageView) rootView.findViewById(R.id.ivBrightnessPicker);
        }

        public JoystickController palettePicker;
        public SliderController saturationSlider;
        public SliderController brightnessSlider;

        public void initControls(float[] hsv, Refreshable listener) {
            this.hsv = hsv;
            this.listener = listener;
            // A null or short array is replaced by hue 288° at full saturation and value.
            if (hsv == null || hsv.length < 3) {
                this.hsv = new float[]{288, 1, 1};
            }

            palettePicker = new JoystickController();
            saturationSlider = new SliderController();
            brightnessSlider = new SliderController();
            palettePicker.bindViews(paletteContainer, palette, picker, new JoystickController.PositionListener() {
                @Override
                public void onPositionChanged(float[] position, boolean byUser) {
                    if (position != null && position.length >= 3) {
                        // Palette positions carry hue in [0] and saturation in [1]; brightness in
                        // hsv[2] is left unchanged.
                        ColorControlView.this.hsv[0] = position[0];
                        ColorControlView.this.hsv[1] = position[1];
                        refreshFrom(ColorControlView.this);
                        if (byUser) {
                            listener.refresh();
                        }
                    }
                }
            });
            saturationSlider.bind(saturationContainer, saturationImage, saturationPicker, new SliderController.SlideListener() {
                @Override
                public void onSlide(float proportion, boolean byUser) {
                    // Proportion runs opposite to saturation: 0.25 gives saturation 0.75, and
                    // refreshViews maps back with 1 − hsv[1].
                    ColorControlView.this.hsv[1] = 1f - proportion;
                    refreshFrom(ColorControlView.this);
                    if (byUser) {
                        listener.refresh();
                    }
                }
            });
            brightnessSlider.bind(brightnessContainer, brightnessImage, brightnessPicker, new SliderController.SlideListener() {
                @Override
                public void onSlide(float proportion, boolean byUser) {
                    // Also inverted: proportion 0 gives full value 1, and proportion 1 gives value
                    // 0, which is black.
                    ColorControlView.this.hsv[2] = 1f - proportion;
                    refreshFrom(ColorControlView.this);
                    if (byUser) {
                        listener.refresh();
                    }
                }
            });


            // The first redraw is deferred 10 ms on the container's message queue.
            paletteContainer.postDelayed(new Runnable() {
                @Override
                public void run() {
                    refreshFrom(ColorControlView.this);
                }
            }, 10);
        }

        /**
         * Null or short arrays are ignored; otherwise the array is kept by reference and redrawn.
         */
        public void setHsv(float[] hsv) {
            if (hsv != null && hsv.length >= 3) {
                this.hsv = hsv;
                refreshViews();
            }
        }

        /**
         * Needs initControls to have run, because it drives palettePicker and both sliders. Each
         * slider gradient starts at the pure hue and ends at white for saturation or black for
         * brightness, matching the inverted progress. For example, hue 120 gives a gradient from
         * green to white on the saturation slider.
         */
        public final void refreshViews() {
            if (hsv != null && hsv.length >= 3) {
                palettePicker.setValue(hsv);
                float h = hsv[0];
                saturationSlider.setGradientColors(new int[]{Color.HSVToColor(new float[]{h, 1, 1}), Color.WHITE});
                saturationSlider.setProgress(1f - hsv[1]);

                brightnessSlider.setGradientColors(new int[]{Color.HSVToColor(new float[]{h, 1, 1}), Color.BLACK});
                brightnessSlider.setProgress(1f - hsv[2]);
            }
        }

        /**
         * Static wrapper that the listeners and the deferred runnable use to redraw the given
         * view.
         */
        public static void refreshFrom(ColorControlView color) {
            color.refreshViews();
        }
    }
}
