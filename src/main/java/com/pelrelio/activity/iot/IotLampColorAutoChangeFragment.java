/*
 * Lets the user edit four HSV colours for the lamp's colour-change curve, and reports each
 * confirmed set to the hosting activity. A DataHolder in the arguments supplies the starting
 * colours. onIdle builds an AutoChangeControlView, wires its palette picker, loads the colours and
 * runs a first sync. Touching the palette rewrites the hue and saturation of the selected swatch
 * in place and triggers sendColors. sendColors asks the host's isCurveValid off the main thread,
 * and on success redraws the swatches and calls onCurveChanged. Tapping a swatch only changes
 * which colour the palette edits.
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
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pelrelio.R;
import com.pelrelio.base.BaseFragment;
import com.nordaren.utils.ToastHelper;

import java.io.Serializable;

public class IotLampColorAutoChangeFragment extends BaseFragment {
    private final static String ARG_DATA = "arg_data";
    private final static String ARG_IS_INIT = "arg_is_init";

    public static class DataHolder implements Serializable {
        /**
         * Each row is an HSV triple {hue, saturation, value}; sendColors and setSwatchColors only
         * accept arrays with at least four rows.
         */
        public float[][] mColors;

        public DataHolder(float[][] colors) {
            mColors = colors;
        }
    }

    public CurveListener host;

    public DataHolder dataHolder;

    /**
     * When true, the next syncColors call sends nothing and only clears the flag, so the colours
     * the fragment was created with are not sent straight back.
     */
    public boolean isInit = false;

    public AutoChangeControlView autoChangeView;

    public static IotLampColorAutoChangeFragment newInstance(DataHolder dataHolder, boolean init) {
        IotLampColorAutoChangeFragment fragment = new IotLampColorAutoChangeFragment();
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
        return inflater.inflate(R.layout.iot_lamp_color_auto_change, container,
                false);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            // Each time the fragment is shown again, the current swatch colours are sent again,
            // unless the init skip is still pending.
            syncColors();
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onIdle() {
        View contentView = getView();
        autoChangeView = new AutoChangeControlView();
        autoChangeView.bindViews(contentView);
        // Must follow bindViews, which supplies the container, palette, picker and swatch views.
        setupPicker();
        // The holder's array is kept by reference, so later palette edits write straight into
        // dataHolder.mColors.
        autoChangeView.setSwatchColors(dataHolder.mColors);
        syncColors();
    }

    public void setupPicker() {
        // Only palette moves made by the user reach this listener, because the inner listener in
        // initControls filters on byUser.
        autoChangeView.initControls(null, new JoystickController.PositionListener() {
            @Override
            public void onPositionChanged(float[] position, boolean byUser) {
                onColorChanged();
            }
        });
    }

    public void onColorChanged() {
        sendColors(autoChangeView.getSwatchColors());
    }

    /**
     * With fewer than four colours isCurveValid is never called, so success stays false and the
     * failure toast shows. The finally block dismisses the loading indicator in every case.
     */
    public void sendColors(final float[][] colors) {
        new AsyncTask<Void, Void, Void>() {
            public boolean success = false;

            @Override
            public void onPreExecute() {
                activity.showLoading();
            }

            @Override
            public Void doInBackground(Void... params) {
                if (colors != null && colors.length >= 4) {
                    success = host.isCurveValid(colors);
                }
                return null;
            }

            @Override
            public void onPostExecute(Void result) {
                try {
                    if (success) {
                        autoChangeView.setSwatchColors(colors);
                        host.onCurveChanged(colors);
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

    public void syncColors() {
        if (dataHolder != null) {
            // The first sync after creation with initial state is skipped
            if (!isInit) {
                // Sends the live swatch array, the same object the view keeps editing.
                sendColors(autoChangeView.getSwatchColors());
            } else {
                isInit = false;
            }
        }
    }

    /**
     * Keeps the four swatch colours and the selected index; bindViews must run before initControls
     * or setSwatchColors, since both use the swatch views.
     */
    public static class AutoChangeControlView {
        public FrameLayout paletteContainer;
        public ImageView palette;
        public ImageView picker;

        public ImageView swatch0;
        public ImageView swatch1;
        public ImageView swatch2;
        public ImageView swatch3;
        /**
         * Holds the same four views as swatch0..swatch3, so loops and selectedIndex can index
         * them.
         */
        public ImageView[] swatches = new ImageView[4];

        /**
         * Index of the swatch that the palette picker writes into; initControls resets it to 0.
         */
        public int selectedIndex = 0;

        /**
         * Defaults in HSV at full saturation and value, with hues 288, 180, 90 and 10 degrees;
         * used until setSwatchColors replaces them.
         */
        public float[][] swatchColors = {{288f, 1f, 1f}, {180f, 1f, 1f}, {90f, 1f, 1f}, {10f, 1f, 1f}};

        /**
         * Returns the live array, not a copy, so callers share later edits.
         */
        public float[][] getSwatchColors() {
            return swatchColors;
        }

        public void bindViews(View rootView) {
            paletteContainer = (FrameLayout) rootView.findViewById(R.id.vPaletteContainer);
            palette = (ImageView) rootView.findViewById(R.id.ivPalette);
            picker = (ImageView) rootView.findViewById(R.id.ivPicker);

            swatch0 = (ImageView) rootView.findViewById(R.id.ivColor0);
            swatch1 = (ImageView) rootView.findViewById(R.id.ivColor1);
            swatch2 = (ImageView) rootView.findViewById(R.id.ivColor2);
            swatch3 = (ImageView) rootView.findViewById(R.id.ivColor3);
            swatches[0] = swatch0;
            swatches[1] = swatch1;
            swatches[2] = swatch2;
            swatches[3] = swatch3;
        }

        public JoystickController palettePicker;
        public void initControls(float[] coord, JoystickController.PositionListener listener) {
            selectedIndex = 0;
            palettePicker = new JoystickController();
            palettePicker.bindViews(paletteContainer, palette, picker, new JoystickController.PositionListener() {
                @Override
                public void onPositionChanged(float[] position, boolean byUser) {
                    // Only hue and saturation come from the picker, so the swatch's value
                    // component is kept. Because colors is the stored row itself, the edit updates
                    // swatchColors directly.
                    if (position != null && position.length >= 3) {
                        float[] colors = swatchColors[selectedIndex];
                        colors[0] = position[0];
                        colors[1] = position[1];
                        refreshFrom(AutoChangeControlView.this);
                        if (byUser) {
                            listener.onPositionChanged(position, byUser);
                        }
                    }
                }
            });

            for (int i = 0; i < swatches.length; i++) {
                final int n = i;
                // A tap moves the selection and redraws the highlight; it does not notify the
                // fragment, so nothing is sent.
                swatches[i].setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        selectedIndex = n;
                        refreshFrom(AutoChangeControlView.this);
                    }
                });
            }

            // The first redraw is deferred 10 ms on the container's message queue.
            paletteContainer.postDelayed(new Runnable() {
                @Override
                public void run() {
                    refreshFrom(AutoChangeControlView.this);
                }
            }, 10);
        }

        /**
         * Null or shorter arrays are ignored and the previous colours stay.
         */
        public void setSwatchColors(float[][] colors) {
            if (colors != null && colors.length >= 4) {
                swatchColors = colors;
                refreshSwatches();
            }
        }

        /**
         * First gives the selected swatch the selector image and clears the others' images. Then
         * it tints each swatch background with its colour, converted by Color.HSVToColor.
         */
        public final void refreshSwatches() {
            for (int i = 0; i < swatches.length; i++) {
                if (i == selectedIndex) {
                    swatches[i].setImageResource(R.drawable.iot_color_auto_change_selector);
                } else {
                    swatches[i].setImageDrawable(null);
                }

            }
            for (int i = 0; i < swatchColors.length; i++) {
                int color = Color.HSVToColor(swatchColors[i]);

                Drawable drawable = swatches[i].getBackground();
                // SRC makes the filter colour replace the drawable's own colour.
                drawable.setColorFilter(color, PorterDuff.Mode.SRC);
                swatches[i].setBackground(drawable);
            }
        }


        /**
         * Static wrapper that the listeners and the deferred runnable use to redraw the given
         * view.
         */
        public static void refreshFrom(AutoChangeControlView change) {
            change.refreshSwatches();
        }
    }
}
