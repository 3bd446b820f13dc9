/*
 * Dialog that lets the user pick a star rating, shows a matching image with a pop-in animation,
 * and reacts to two buttons. The rating listener stores the latest value in userRate, and the rate
 * button reads it. At 5 or more the rate button shows a short toast and keeps the dialog open.
 * Below 5 it dismisses the dialog. The later button always dismisses.
 */
package com.welnorex.uaevpnfree;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatButton;

public class RateUsDialog extends Dialog {

    /**
     * Starts at 0, so pressing rate before touching the bar dismisses the dialog.
     */
    private float userRate = 0;

    public RateUsDialog(@NonNull Context context) {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.customdialog);



        AppCompatButton rateBtn = findViewById(R.id.rateNowBtn);
        AppCompatButton laterBtn = findViewById(R.id.laterBtn);
        RatingBar ratingBar = findViewById(R.id.ratingBar);
        ImageView image = findViewById(R.id.ratingImage);



        rateBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A full rating keeps the dialog open and only shows a toast.
                if (userRate>=5){
                   Toast.makeText(getContext(),"ds",Toast.LENGTH_SHORT).show();
                } else {
                    dismiss();
                }
            }
        });

        laterBtn.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view){
                dismiss();
            }
        });

        ratingBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
            @Override
            public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
                // Each rating maps to the first threshold it does not exceed. For example, 3.5
                // fails "<= 3" and passes "<= 4", so it gets four_star, and 0 gets one_star. A
                // value above 5 keeps the previous image but still animates.
                if (rating <= 1) {
                    image.setImageResource(R.drawable.one_star);
                } else if (rating <= 2) {
                    image.setImageResource(R.drawable.two_star);
                } else if (rating <= 3) {
                    image.setImageResource(R.drawable.three_star);
                } else if (rating <= 4) {
                    image.setImageResource(R.drawable.four_star);
                } else if (rating <= 5) {
                    image.setImageResource(R.drawable.five_star);
                }
                animateImage(image);
                // fromUser is not checked, so programmatic rating changes also update userRate.
                userRate = rating;
            }
        });
    }

    private void animateImage(ImageView image){
        // Grows the image from zero to full size around its centre over 200 ms. setFillAfter keeps
        // the final frame.
        ScaleAnimation scaleAnimation = new ScaleAnimation(0f, 1f, 0f, 1f,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        scaleAnimation.setFillAfter(true);
        scaleAnimation.setDuration(200);
        image.startAnimation(scaleAnimation);
    }
}
