/*
 * Holds an element's text as the config name Defconfig matches.
 */
package test.browser;

import org.jdom.Element;

public class Active {
	String content = "";
	
	public Active(Element elemActive) {
		content = elemActive.getText();
	}
	
	public String getName() { return content; }
}
