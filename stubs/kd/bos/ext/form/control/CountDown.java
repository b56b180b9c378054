// Stand-in for the host platform.
package kd.bos.ext.form.control;
import java.util.*;
import kd.bos.ext.form.control.events.*;
import kd.bos.form.control.Control;
public class CountDown extends Control {
	private List<CountDownListener> ls = new ArrayList<>();
	private int duration;
	private String state = "";
	public CountDown(String key) { super(key); }
	public void setDuration(int seconds) { duration = seconds; }
	public int getDuration() { return duration; }
	public String getState() { return state; }
	/**
	 * Only records the state in this stub, whereas the platform starts the countdown on the
	 * client.
	 */
	public void start() { state = "started"; }
	public void addCountDownListener(CountDownListener l) { ls.add(l); }
	public void end() {
		state = "ended";
		CountDownEvent e = new CountDownEvent(this);
		ls.forEach(l -> l.onCountDownEnd(e));
	}
}
