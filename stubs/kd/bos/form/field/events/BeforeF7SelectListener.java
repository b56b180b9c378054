// Stand-in for the host platform.
package kd.bos.form.field.events;
public interface BeforeF7SelectListener { void beforeF7Select(BeforeF7SelectEvent e); }
