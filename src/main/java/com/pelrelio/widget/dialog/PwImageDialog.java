/*
 * Shows a centred, fixed-width dialog with an image loaded from a local file, plus cancel and OK
 * buttons. The constructor sizes the window to 80% of the screen width and keeps that width in
 * imageWidth. bindViews looks up the views and wires both buttons to run the optional listener and
 * then dismiss. onCreate reads the file's pixel size and sizes the image view to keep its aspect
 * ratio before passing the file to the image loader. setImagePath must be called before the dialog
 * is created, because onCreate builds a File from imagePath.
 */
package com.pelrelio.widget.dialog;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.pelrelio.R;
import com.pelrelio.myutil.picasso.Picasso;

import java.io.File;
import java.util.Objects;

public class PwImageDialog extends PwDialog{

    public ImageViews views;

    public DialogCancelListener cancelListener;

    public DialogOkListener okListener;

    public String imagePath;
    public int imageWidth;

    public PwImageDialog(Context context) {
        super(context, R.style.PwDialog, R.layout.dialog_cloud_image);

        Window dialogWindow = getWindow();

        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        dialogWindow.setGravity(Gravity.CENTER);

        // 依据屏幕大小，设置对话框宽度
        imageWidth = (int) (context.getApplicationContext().getResources().getDisplayMetrics().widthPixels * 0.8);
        // The same width is kept in imageWidth so onCreate can scale the image to fill the dialog
        // exactly; on a 1080-pixel-wide screen both are 864.
        lp.width = imageWidth;
        // -2 is WRAP_CONTENT, so the height follows the scaled image and the buttons.
        lp.height = -2;
        dialogWindow.setAttributes(lp);
        setCanceledOnTouchOutside(false);
    }
    @Override
    public void bindViews() {
        views = new ImageViews(getWindow().getDecorView());

        views.cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (cancelListener != null) {
                    cancelListener.onClick();
                }
                dismiss();
            }
        });

        views.okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (okListener != null) {
                    okListener.onClick();
                }
                dismiss();
            }
        });
    }
    public void setImagePath(String path){
        imagePath = path;
    }

    public void setCancelListener(DialogCancelListener cancelListener) {
        this.cancelListener = cancelListener;
    }

    public void setOkListener(DialogOkListener okListener) {
        this.okListener = okListener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        File file = new File(imagePath);
        if (file.exists()){
            BitmapFactory.Options options = new BitmapFactory.Options();
            // Only the bounds are decoded: outWidth and outHeight are filled without allocating
            // pixel memory, and the returned bitmap is null and ignored.
            options.inJustDecodeBounds =true;
            BitmapFactory.decodeFile(imagePath,options);

            // The scale keeps the aspect ratio: a 1200x900 image in an 864-pixel dialog gives
            // 0.72, so the view becomes 864x648.
            float imageScale = imageWidth *1.0f/options.outWidth;
            LinearLayout.LayoutParams imageParams = new LinearLayout.LayoutParams(imageWidth, (int) (options.outHeight* imageScale));
            views.imageView.setLayoutParams(imageParams);
            Objects.toString(Uri.fromFile(file));
            Objects.toString(Uri.parse(imagePath));
            Picasso.t(getContext(), Bitmap.Config.RGB_565).l(file).d(views.imageView);
        }
    }

    public static class ImageViews {
        public ImageView imageView;
        public Button cancelButton;
        public Button okButton;

        public ImageViews(View view) {
            imageView = view.findViewById(R.id.cloud_image_iv);
            cancelButton = view.findViewById(R.id.vCancel);
            okButton = view.findViewById(R.id.vOk);
        }
    }


}
