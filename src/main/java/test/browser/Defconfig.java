/*
 * Names a group of active config names. The group counts as selected when any of its names is in
 * the config include list, and as excluded when any is in the exclude list.
 */
package test.browser;

import java.util.Vector;

import org.jdom.Element;

public class Defconfig {
	String name = null;
	BrowserOptions options;
	Vector<Active> active = new Vector<Active>();
	
	public Defconfig(Element elemDefconfig, BrowserOptions options) {
		this.options = options;
		
		name = elemDefconfig.getAttributeValue("name");
		
		for (Object eltActive : elemDefconfig.getChildren("active"))
			active.add(new Active((Element)eltActive));
	}
	
	/**
	 * With no active entries, both checks return false.
	 */
	boolean isActive() {
		for (Active active : this.active) {
			if (options.mustExecConfig(active.getName())) {
				return true;
			}
		}
		
		return false;
	}
	
	boolean isInactive() {
		for (Active active : this.active) {
			if (options.mustExcludeConfig(active.getName())) {
				return true;
			}
		}
		
		return false;
	}
	
	public String getName() { return name; }
}
