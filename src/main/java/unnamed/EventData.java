/*
 * Mutable event payload that carries a source, plus a result and an extra value that can be set
 * after construction.
 */
package unnamed;

public class EventData {
	private Object source;
	private Object result;
	private Object extra;
	public EventData(Object source) {
		super();
		String marker = PathSelectionPanel.getMarker();
		this.source = source;
		// Each construction increments the shared Counter only while PathSelectionPanel reports no
		// marker.
		if(marker==null) {
			Counter.setCount(Counter.getCount()+1);
			}
	}
	public Object getSource() {
		return source;
	}
	public Object getResult() {
		return result;
	}
	public Object getExtra() {
		return extra;
	}
	public void setResult(Object result) {
		this.result = result;
	}
	public void setExtra(Object extra) {
		this.extra = extra;
	}

}
