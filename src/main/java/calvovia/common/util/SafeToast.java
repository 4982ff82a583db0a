/*
 * Builds toasts with two changes made through reflection: on API 25, the toast's internal handler
 * is wrapped so that exceptions from its messages are swallowed, and the toast window's flags are
 * rewritten. A static block looks up Toast's private mTN field and its mHandler field once, and
 * hook and setToastClickable read them. makeView creates a plain Toast, applies both changes, then
 * sets the duration and view. The SafeToast class itself only guards show().
 */
package calvovia.common.util;

import android.content.Context;
import android.content.res.Resources;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import calvovia.common.R;
import calvovia.common.reflect.JavaReflect;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * 解决Android 7.1.1 Toast显示多次可能导致App闪退的问题
 */
public final class SafeToast extends Toast {
    private static Field sField_TN;
    private static Field sField_TN_Handler;

    static {
        // On later versions, or if a lookup fails, the fields stay null; hook and the pre-24
        // branch of setToastClickable then fail inside their own try blocks and change nothing.
        if (Build.VERSION.SDK_INT <= 25) {
            try {
                sField_TN = Toast.class.getDeclaredField("mTN");
                sField_TN.setAccessible(true);
                sField_TN_Handler = sField_TN.getType().getDeclaredField("mHandler");
                sField_TN_Handler.setAccessible(true);
            } catch (Exception e) {
            }
        }
    }

    public SafeToast(Context context) {
        super(context);
    }

    private static void hook(Toast toast) {
        if (Build.VERSION.SDK_INT == 25) {
            try {
                Object tn = sField_TN.get(toast);
                Handler preHandler = (Handler) sField_TN_Handler.get(tn);
                // The wrapper is created on the calling thread, so it binds to that thread's
                // Looper. On a thread without a Looper the Handler constructor throws; the
                // exception is swallowed, and the toast keeps its original handler.
                sField_TN_Handler.set(tn, new SafelyHandlerWrapper(preHandler));
            } catch (Exception e) {
            }
        }
    }

    @Override
    public void show() {
        try {
            super.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @SuppressWarnings("unused")
    public static Toast makeText(@NonNull Context context, CharSequence text, int duration) {
        // The root of the inflated layout must be a TextView, or this cast fails.
        TextView textView = (TextView) View.inflate(context, R.layout.custom_toast_text, null);
        textView.setText(text);
        textView.setBackgroundResource(R.drawable.custom_toast_bg);
        return makeView(context, textView, duration);
    }

    @SuppressWarnings("unused")
    public static Toast makeText(@NonNull Context context, int resId, int duration) throws Resources.NotFoundException {
        return makeText(context, context.getResources().getText(resId), duration);
    }

    public static Toast makeView(Context context, View view, int duration) {
        Toast toast = new Toast(context);
        hook(toast);
        setToastClickable(toast);
        toast.setDuration(duration);
        toast.setView(view);
        return toast;
    }

    //通过反射修改Toast窗口的flags
    private static void setToastClickable(Toast toast) {
        try {
            if (Build.VERSION.SDK_INT < 24) {
                Field field = JavaReflect.ofDeclaredField(sField_TN.getType(), "mParams");
                field.setAccessible(true);
                Object obj = sField_TN.get(toast);
                WindowManager.LayoutParams params = (WindowManager.LayoutParams) field.get(obj);
                // Assigning replaces all of the window's flags with these two, so every other
                // flag, such as FLAG_NOT_TOUCHABLE, is cleared.
                params.flags =
                        WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
            } else {
                Method method = JavaReflect.ofDeclaredMethod(toast.getClass(), "getWindowParams");
                method.setAccessible(true);
                WindowManager.LayoutParams params = (WindowManager.LayoutParams) method.invoke(toast);
                params.flags =
                        WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static class SafelyHandlerWrapper extends Handler {
        private Handler impl;

        public SafelyHandlerWrapper(Handler impl) {
            this.impl = impl;
        }

        @Override
        public void dispatchMessage(Message msg) {
            // super.dispatchMessage either runs the message's Runnable or calls handleMessage,
            // which passes the message to the original handler; any exception from either is
            // dropped.
            try {
                super.dispatchMessage(msg);
            } catch (Exception e) {
            }
        }

        @Override
        public void handleMessage(Message msg) {
            impl.handleMessage(msg); //需要委托给原Handler执行
        }
    }
}
