// Stand-in for the host platform.
package kd.bos.form;
public enum MessageTypes { Default }
