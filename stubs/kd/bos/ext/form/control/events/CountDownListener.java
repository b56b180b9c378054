// Stand-in for the host platform.
package kd.bos.ext.form.control.events;
public interface CountDownListener { default void onCountDownEnd(CountDownEvent e) {} }
