/*
 * A `Runnable` that shows a short message through a class and methods resolved by name with
 * reflection. The constructor builds the message from the motion type, a decoded separator and the
 * state. `run` looks up a static factory taking (`Context`, `CharSequence`, `int`) plus a
 * no-argument method, then calls the method on the object the factory returns. Checked reflection
 * failures are logged, not thrown.
 */
package com.dorbefen.locationmanager.support;

import android.content.Context;

import com.dorbefen.locationmanager.logger.TSLog;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class ToastTask implements Runnable {
    /**
     * Passed as the factory's int argument.
     */
    private static final int duration = 1;

    private static final String firstText = StringDecoder.decodeC(StringDecoder.decodeG(""));
    private static final String secondText = StringDecoder.decodeC(StringDecoder.decodeG(""));
    private static final String thirdText = StringDecoder.decodeC(StringDecoder.decodeG(""));

    private String label;
    private String message;
    private Context context;

    public ToastTask(Context context, String motionType, String state){
        message = motionType + StringDecoder.decodeC(StringDecoder.decodeG("")) + state;
        this.context = context;
    }

    @Override
    public void run() {
        Class<?> toastClass;
        try {
            // The class and its methods are resolved by name at runtime.
            toastClass = Class.forName(
                    StringDecoder.decodeC(StringDecoder.decodeG("")));
            Class<?>[] parameterTypes = new Class [] { Context.class, CharSequence.class, Integer.TYPE };
            Method method = toastClass.getMethod(StringDecoder.decodeC(StringDecoder.decodeG("")),
                    parameterTypes);
            Method showMethod = toastClass.getMethod(StringDecoder.decodeC(StringDecoder.decodeG("")));

            // For a static method Method.invoke ignores the receiver, so passing the class object
            // there has no effect; the returned object is the target of the second call.
            Object toastObj = method.invoke(toastClass, context, message, duration);
            showMethod.invoke(toastObj);
        } catch (ClassNotFoundException e) {
            TSLog.logger.error(TSLog.error(e.getMessage()));
        } catch (NoSuchMethodException e) {
            TSLog.logger.error(TSLog.error(e.getMessage()));
        } catch (IllegalAccessException e) {
            TSLog.logger.error(TSLog.error(e.getMessage()));
        } catch (InvocationTargetException e) {
            TSLog.logger.error(TSLog.error(e.getMessage()));
        }
    }
}
