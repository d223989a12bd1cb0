/*
 * Runs a guide of pages held in a ViewFlipper. onCreate routes taps on the flipper and on the
 * enter button to one click listener. onClick either finishes the activity or moves to the next
 * page. showDots repaints the dot row after each change, matching dots to pages by index, so the
 * i-th dot stands for page i.
 */
package com.melnetia.android.bt.guidance;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ViewFlipper;

import com.melnetia.android.bt.R;

/**
 * The first-run guide: a tap on the pages shows the next one, the dots mark the page shown, and
 * the button closes the guide.
 */
public class SwitchActivity extends Activity implements View.OnClickListener {
    ViewFlipper mViewFlipper;
    LinearLayout mDots;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_guidance);
        mViewFlipper = findViewById(R.id.switchLayoutID);
        mDots = findViewById(R.id.linerLayoutID);
        mViewFlipper.setOnClickListener(this);
        findViewById(R.id.bt_enter).setOnClickListener(this);
        // Called once here so that the first page's dot is already lit before any tap.
        showDots();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bt_enter:
                finish();
                break;
            default:
                // ViewFlipper's showNext wraps from the last page back to the first, so tapping
                // never runs off the end.
                mViewFlipper.showNext();
                showDots();
                break;
        }
    }

    void showDots() {
        // Every child of the dot row must be an ImageView or the cast throws; dot i gets doc_1
        // only when i is the displayed child, so with the third page shown (index 2) the third dot
        // is lit and the rest are dimmed.
        for (int i = 0; i < mDots.getChildCount(); i++) {
            ((ImageView) mDots.getChildAt(i)).setImageResource(
                    i == mViewFlipper.getDisplayedChild() ? R.drawable.doc_1 : R.drawable.doc_0);
        }
    }
}
