// Stand-in for the host platform.
package kd.bos.form.control;
import java.util.*;
import kd.bos.form.IFormView;
import kd.bos.form.events.*;
public class EntryGrid extends Control {
	private List<String> cols;
	private IFormView view;
	private List<HyperLinkClickListener> ls = new ArrayList<>();
	private int[] sel = {};
	public EntryGrid(String key, List<String> cols, IFormView view) { super(key); this.cols = cols; this.view = view; }
	public void selectRows(int row) { selectRows(row, true); }
	public void selectRows(int row, boolean focus) { selectRows(row < 0 ? new int[0] : new int[] { row }, focus ? row : -1); }
	public void selectRows(int[] rows, int focus) {
		sel = rows.clone();
		if (focus >= 0) view.getModel().setEntryCurrentRowIndex(getKey(), focus);
	}
	public int[] getSelectRows() { return sel.clone(); }
	public List<Control> getItems() { return cols.stream().map(Control::new).toList(); }
	public void addHyperClickListener(HyperLinkClickListener l) { ls.add(l); }
	public void hyperClick(String field, int row) {
		HyperLinkClickEvent e = new HyperLinkClickEvent(this, field, row);
		ls.forEach(l -> l.hyperLinkClick(e));
	}
}
