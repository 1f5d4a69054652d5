// Stand-in for the showcase hint library that the decompiler left as c.a.a.a.b_2 (no real name exists in the
// code, so the callers' names are kept): b_2 is the hint shown over a target view, a_2 its builder, c_2 the
// message gravity, b_3 the dismiss type and d the listener called with the target view when the hint is dismissed.
package c.a.a.a;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

public class b_2 extends FrameLayout {

    public enum c_2 {center}

    public enum b_3 {outside}

    public interface d {
        void a(View view);
    }

    private final View target;
    private final d listener;
    private final TextView message;

    private b_2(Context context, View target, String text, c_2 gravity, d listener) {
        super(context);
        this.target = target;
        this.listener = listener;
        setBackgroundColor(0x99000000);
        message = new TextView(context);
        message.setText(text);
        message.setTextColor(Color.BLACK);
        message.setBackgroundColor(Color.WHITE);
        message.setPadding(24, 24, 24, 24);
        // Touches on the message keep the hint; a touch outside it dismisses the hint.
        message.setClickable(true);
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                gravity == c_2.center ? Gravity.CENTER_HORIZONTAL : Gravity.START);
        addView(message, params);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    // Shows the hint over the activity, with the message just below the target view.
    public void b() {
        ViewGroup decor = (ViewGroup) ((Activity) getContext()).getWindow().getDecorView();
        if (target != null) {
            int[] location = new int[2];
            target.getLocationInWindow(location);
            message.setTranslationY(location[1] + target.getHeight());
        }
        decor.addView(this, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
    }

    private void dismiss() {
        ((ViewGroup) getParent()).removeView(this);
        if (listener != null) {
            listener.a(target);
        }
    }

    public static class a_2 {

        private final Context context;
        private String text;
        private c_2 gravity;
        private View target;
        private d listener;

        public a_2(Context context) {
            this.context = context;
        }

        public a_2 a(String text) {
            this.text = text;
            return this;
        }

        public a_2 a(c_2 gravity) {
            this.gravity = gravity;
            return this;
        }

        public a_2 a(b_3 dismissType) {
            return this;
        }

        public a_2 a(View target) {
            this.target = target;
            return this;
        }

        public a_2 a(d listener) {
            this.listener = listener;
            return this;
        }

        public b_2 a() {
            return new b_2(context, target, text, gravity, listener);
        }
    }
}
