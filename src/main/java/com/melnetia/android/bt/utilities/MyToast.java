/*
 * Builds a Toast from the app's own R.layout.toast layout rather than the default one, putting the
 * text into its R.id.message view.
 */
package com.melnetia.android.bt.utilities;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.melnetia.android.bt.R;

/**
 * A toast drawn with the app's own toast layout.
 */
public class MyToast {
    public static Toast makeText(Context context, CharSequence text, int duration) {
        View view = LayoutInflater.from(context).inflate(R.layout.toast, null);
        ((TextView) view.findViewById(R.id.message)).setText(text);
        // The caller must still call show(); the duration passes through unchanged, normally
        // Toast.LENGTH_SHORT or LENGTH_LONG.
        Toast toast = new Toast(context);
        toast.setView(view);
        toast.setDuration(duration);
        return toast;
    }
}
