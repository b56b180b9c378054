// Stand-in for the host platform.
package kd.bos.form.events;
public interface HyperLinkClickListener { void hyperLinkClick(HyperLinkClickEvent e); }
